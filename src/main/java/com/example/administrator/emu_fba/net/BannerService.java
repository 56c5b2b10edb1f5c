/*
 * Fetches one fixed banner path from MameApiClient's base address, as a String body.
 */
package com.example.administrator.emu_fba.net;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BannerService {

    @GET("xuanchuan/10.jpg")
    Call<String> fetchBanner();
}
