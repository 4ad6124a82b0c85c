/*
 * Declares a POST to translate/get whose three arguments go into the URL query string rather than
 * a JSON body.
 */
package com.mirero.ecloud.im.net.api;

import com.mirero.ecloud.model.TrasnlateModel;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TranslateApi {

    @POST("translate/get")
    Call<TrasnlateModel> translate(@Query("query") String query, @Query("from") String from, @Query("to") String to);
}
