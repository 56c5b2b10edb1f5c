/*
 * Declares four GET endpoints relative to the main API base address. Each takes its query
 * parameters as a string map and yields the raw response body as a String.
 */
package com.example.administrator.emu_fba.net;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * 统计
     * @param params
     */
    @GET("channel/effect")
    Call<String> channelEffect(@QueryMap Map<String,String> params);

    /**
     * 统计上报
     * @param params
     */
    @GET("channel/log")
    Call<String> channelLog(@QueryMap Map<String,String> params);

    /**
     * 检查更新
     * @param params
     */
    @GET("updatedata")
    Call<String> updateData(@QueryMap Map<String,String> params);

    @GET("onepacket")
    Call<String> onePacket(@QueryMap Map<String,String> params);
}
