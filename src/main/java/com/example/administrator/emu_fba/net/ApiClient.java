/*
 * Provides one shared Retrofit instance for the main API, with base address Constants.BASE_URL and
 * a scalars converter. Service methods therefore return the raw body as a String, for
 * DecodeCallback or EncodeCallback to convert. getInstance builds the instance on first use; reset
 * drops it so the next call builds a fresh client.
 */
package com.example.administrator.emu_fba.net;

import com.example.administrator.emu_fba.common.Constants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    private static volatile ApiClient instance;
    private Retrofit retrofit;

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 15 s to connect, 20 s to read and to write, and a retry after a failed connection.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient okHttpClient = builder.build();
        // Proxies from create keep using this Retrofit after reset; only proxies created after the
        // next getInstance use the new one.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(Constants.BASE_URL)
                .client(okHttpClient)
                .build();
    }

    /**
     * Double-checked locking; instance is volatile.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public synchronized static void reset() {
        instance = null;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
