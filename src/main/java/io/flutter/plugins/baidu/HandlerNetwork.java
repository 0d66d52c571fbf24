/*
 * Requests a server token over Retrofit and reports the result to one registered CallBack. Each
 * instance builds its own OkHttpClient, with 5-second connect, read and write timeouts, and its
 * own Retrofit instance. getServerToken fills a ServerTokenRequest with a fixed "CONTROL" grant
 * and enqueues it asynchronously. The response handler sends a non-200 status, a body read error
 * or a transport failure to onFail, and the body text to onSuccess.
 */
package io.flutter.plugins.baidu;

import android.util.Log;

import io.flutter.plugins.APaasApiService;
import io.flutter.plugins.ServerTokenRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HandlerNetwork {

    private static final String TAG = HandlerNetwork.class.getSimpleName();


    /**
     * 连接超时时间单位：s
     */
    private static final int TIMEOUT = 5;

    /**
     * 服务器主机地址
     */
    private static final String HOST_URL = "";


    /**
     * This is read when the response arrives, so a listener set after the call is enqueued still
     * receives it. If it is null, results are dropped.
     */
    private CallBack callBack;
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .build();


    private Retrofit mRetrofit = new Retrofit.Builder()
            .baseUrl(HOST_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(mOkHttpClient)
            .build();

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void getServerToken(String uuid, String[] instanceCodes, String onlineTime) {

        try {
            ServerTokenRequest serverTokenRequest = new ServerTokenRequest();
            serverTokenRequest.setInstanceCodes(instanceCodes);
            serverTokenRequest.setUuid(uuid);
            serverTokenRequest.setOnlineTime(onlineTime);
            // Every request asks for control access; the caller cannot choose another grant.
            serverTokenRequest.setGrantControl("CONTROL");

            Call<ResponseBody> call = mRetrofit.create(APaasApiService.class).getServerToken(serverTokenRequest);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only exactly 200 counts as success. For example, a 201 or 204 goes to onFail
                    // with the status reason phrase.
                    if (response.code() != 200) {
                        if (callBack != null) {
                            callBack.onFail(response.message());
                        }
                        return;
                    }
                    String msg = null;
                    try {
                        // If reading the body throws, including when the body is absent, the catch
                        // below reports the exception message through onFail.
                        msg = response.body().string();
                        if (callBack != null) {
                            callBack.onSuccess(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callBack != null) {
                            callBack.onFail(e.getMessage());
                        }
                    }
                    // Only whether text was read is logged, not the token body itself.
                    Log.d(TAG, "getServerToken received: " + (msg != null));
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "getServerToken onFailure failed: " + t.getMessage());
                    if (callBack != null) {
                        callBack.onFail(t.getMessage());
                    }
                }
            });

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public interface CallBack {
        void onSuccess(String data);

        void onFail(String msg);
    }
}
