/*
 * Holds one notification's title, body, read flag and id, all as strings exactly as passed to the
 * constructor, with no setters.
 */
package com.brisato.t_bayarcell.Model;

public class NotificationModel {
    private String title;
    private String body;
    /**
     * The read flag is kept as a string, not a boolean; its values are whatever callers pass in.
     */
    private String read;
    private String notif_id;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getRead() {
        return read;
    }

    public String getNotif_id() {
        return notif_id;
    }

    public NotificationModel(String title, String body, String read, String notif_id) {
        this.title = title;
        this.body = body;
        this.read = read;
        this.notif_id = notif_id;
    }
}
