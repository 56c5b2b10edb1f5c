/*
 * Sets up a Retrofit client like ApiClient's, with the same timeouts and retry, but for a fixed
 * banner host; AppRepository creates BannerService from it. The instance is built once, on the
 * first getInstance call, and no method here clears it.
 */
package com.example.administrator.emu_fba.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MameApiClient {

    private static volatile MameApiClient instance;
    private Retrofit retrofit;

    private MameApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        // The scalars converter leaves the body as a String, which DecodeCallback casts before
        // decoding.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl("http://www.arcade-banner.example/")
                .client(okHttpClient)
                .build();
    }

    /**
     * Double-checked locking on a volatile field, as in ApiClient.
     */
    public static MameApiClient getInstance() {
        if (instance == null) {
            synchronized (MameApiClient.class) {
                if (instance == null) {
                    instance = new MameApiClient();
                }
            }
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
