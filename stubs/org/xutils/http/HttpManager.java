// Stand-in for the HttpManager of xUtils3, which is not published to a registry: sends the requests with OkHttp.
// Callbacks run on the main thread; a non-2xx status is an error.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpManager {
    private final OkHttpClient client = new OkHttpClient();

    public Callback.Cancelable get(RequestParams params, Callback.CommonCallback<String> callback) {
        return request("GET", params, callback);
    }

    public Callback.Cancelable post(RequestParams params, Callback.CommonCallback<String> callback) {
        return request("POST", params, callback);
    }

    /** Blocks until the body arrives; only String results are read. */
    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        return resultType.cast(read(client.newCall(params.build("GET")).execute()));
    }

    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return resultType.cast(read(client.newCall(params.build("POST")).execute()));
    }

    private Callback.Cancelable request(String method, RequestParams params, Callback.CommonCallback<String> callback) {
        client.newCall(params.build(method)).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    deliver(callback, read(response), null);
                } catch (IOException e) {
                    deliver(callback, null, e);
                }
            }
        });
        // The OkHttp call is not kept, so this handle cannot cancel the request and onCancelled is
        // never called, whereas xUtils3's handle cancels it.
        return new Callback.Cancelable() {
        };
    }

    private static String read(Response response) throws IOException {
        try (response) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return response.body().string();
        }
    }

    /** Posts the outcome to the main thread; an exception thrown by onSuccess goes to onError. */
    private static void deliver(Callback.CommonCallback<String> callback, String result, Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                try {
                    callback.onSuccess(result);
                } catch (Throwable e) {
                    callback.onError(e, true);
                }
            } else {
                callback.onError(error, false);
            }
            callback.onFinished();
        });
    }
}
