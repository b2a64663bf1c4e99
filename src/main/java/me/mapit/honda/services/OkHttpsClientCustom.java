package me.mapit.honda.services;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The HTTP client behind the Retrofit services: a plain OkHttpClient with 30 second timeouts.
 */
public class OkHttpsClientCustom {

    public static OkHttpClient createClient(Context context) {
        return new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
