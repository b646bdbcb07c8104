// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking): no pre-AndroidX build of it
// is served by the registry. Covers only what this app calls; requests run on OkHttp 3.12.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;

    /** Makes the default client used by requests that are not given one with setOkHttpClient. */
    public static void initialize(Context context) {
        // The client gets no cache here, while the library's initialize builds one with a disk
        // cache.
        client = new OkHttpClient();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url).setOkHttpClient(client);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url).setOkHttpClient(client);
    }
}
