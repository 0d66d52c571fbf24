/*
 * Declares a Retrofit endpoint that POSTs a ServerTokenRequest as a JSON body to the cloud-phone
 * server-token path and returns the raw, unparsed response body.
 */
package io.flutter.plugins;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APaasApiService {

    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/demo/instance/cloud-phone-server-token")
    Call<ResponseBody> getServerToken(@Body ServerTokenRequest serverTokenRequest);
}
