/*
 * Retrofit interface for two update calls: a POST sending a CheckUpdateRequest body to a fixed
 * path resolved against the client's base URL, and a GET of a full download URL whose body is
 * streamed rather than buffered in memory.
 */
package com.dortevex.ota.logic;

import com.dortevex.ota.model.CheckUpdateRequest;
import com.dortevex.ota.model.CheckUpdateResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IOtaNetwork {

    @POST("/v1/display/upgrade/rom/fetch-rom-upgrade")
    Call<CheckUpdateResponse> checkNewVersion(@Body CheckUpdateRequest request);
    
    @Streaming
    @Headers({
            "User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt",
            "Connection: Keep-Alive"
    })
    @GET
    Call<ResponseBody> downloadOtaFileAsync(@Url String downloadUrl);

    
}
