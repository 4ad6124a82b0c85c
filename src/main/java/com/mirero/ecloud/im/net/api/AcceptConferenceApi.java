/*
 * Declares a Retrofit POST that sends a prebuilt JSON body to acceptConference and parses the
 * reply as ConfeResp.
 */
package com.mirero.ecloud.im.net.api;

import com.mirero.ecloud.model.ConfeResp;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AcceptConferenceApi {

    @Headers({"Content-Type: application/json","Accept: application/json"})
    @POST("middleware/conference/acceptConference")
    Call<ConfeResp> acceptConference(@Body RequestBody body);

}
