// Stand-in for Fast Android Networking's ANError (library not served by the registry).
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /** errorCode is the HTTP status (0 when no answer came), errorDetail e.g. "connectionError". */
    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(errorDetail + (errorCode != 0 ? " " + errorCode : ""), cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
