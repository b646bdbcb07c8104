// Stand-in for Fast Android Networking's ANRequest and its Get/Post builders (library not served by the
// registry). The call runs on OkHttp's own threads; every answer or error is delivered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {

    private final String url;
    private final boolean post;
    private final List<String[]> queryParameters = new ArrayList<>();
    private final List<String[]> bodyParameters = new ArrayList<>();
    private OkHttpClient client;
    private boolean networkOnly;

    private ANRequest(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public static class GetRequestBuilder {
        private final ANRequest request;

        public GetRequestBuilder(String url) {
            request = new ANRequest(url, false);
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            request.queryParameters.add(new String[]{key, value});
            return this;
        }

        /**
         * The priority is ignored in this stub, whereas the library uses it to order queued
         * requests.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public GetRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            request.client = okHttpClient;
            return this;
        }

        public GetRequestBuilder getResponseOnlyFromNetwork() {
            request.networkOnly = true;
            return this;
        }

        public ANRequest build() {
            return request;
        }
    }

    public static class PostRequestBuilder {
        private final ANRequest request;

        public PostRequestBuilder(String url) {
            request = new ANRequest(url, true);
        }

        public PostRequestBuilder addQueryParameter(String key, String value) {
            request.queryParameters.add(new String[]{key, value});
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            request.bodyParameters.add(new String[]{key, value});
            return this;
        }

        /**
         * The priority is ignored here as in the GET builder, while the library orders requests by
         * it.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            request.client = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return request;
        }
    }

    public void getAsString(final StringRequestListener listener) {
        execute(new Answer() {
            @Override
            public Runnable onBody(final String body) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                };
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Answer() {
            @Override
            public Runnable onBody(String body) throws JSONException {
                final JSONObject json = new JSONObject(body);
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                };
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /** Turns a successful body into the main-thread delivery, or refuses it with a JSONException. */
    private interface Answer {
        Runnable onBody(String body) throws JSONException;

        void onError(ANError error);
    }

    private void execute(final Answer answer) {
        Call call;
        try {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (String[] p : queryParameters) {
                httpUrl.addQueryParameter(p[0], p[1]);
            }
            Request.Builder builder = new Request.Builder().url(httpUrl.build());
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (String[] p : bodyParameters) {
                    form.add(p[0], p[1]);
                }
                builder.post(form.build());
            }
            if (networkOnly) {
                builder.cacheControl(CacheControl.FORCE_NETWORK);
            }
            call = client.newCall(builder.build());
        } catch (RuntimeException e) {
            fail(answer, new ANError(0, null, "connectionError", e));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(answer, new ANError(0, null, "connectionError", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    fail(answer, new ANError(code, null, "connectionError", e));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    fail(answer, new ANError(code, body, "responseFromServerError", null));
                    return;
                }
                try {
                    onMain(answer.onBody(body));
                } catch (JSONException e) {
                    fail(answer, new ANError(code, body, "parseError", e));
                }
            }
        });
    }

    private static void fail(final Answer answer, final ANError error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                answer.onError(error);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
