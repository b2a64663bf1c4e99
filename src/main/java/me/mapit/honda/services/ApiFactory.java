/*
 * Builds Retrofit implementations of Api, with each getter creating a new Gson, HTTP client and
 * Retrofit on every call and returning the proxy it produces. All three getters parse JSON
 * leniently and read and write java.util.Date fields in the pattern day-month-year, then " - ",
 * then 24-hour hours and minutes. getApi uses 10-second timeouts, getLocalApi points the same
 * setup at a local server, and getApiHttps takes its HTTP client from
 * OkHttpsClientCustom.createClient with the given context.
 */
package me.mapit.honda.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    /**
     * Holds the proxy built by the most recent getter call; each getter rebuilds it before
     * returning it.
     */
    private static Api apiInstance;

    public static Api getApi() {
        apiInstance = null;

        // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted names
        // or single-quoted strings.
        Gson gson = new GsonBuilder()
                .setLenient()
                .setDateFormat("dd-MM-yyyy - HH:mm")
                .create();

        // The connect, read and write limits apply separately, so a slow reply can fail on the
        // read timeout even after a quick connect.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // The base address ends in a slash, so relative paths such as "supervisor/auth" are
        // appended after it, whereas a path with a leading slash would resolve from the host root.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiInstance = retrofit.create(Api.class);
        return apiInstance;
    }

    public static Api getLocalApi() {
        apiInstance = null;

        Gson gson = new GsonBuilder()
                .setLenient()
                .setDateFormat("dd-MM-yyyy - HH:mm")
                .create();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost:9098/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiInstance = retrofit.create(Api.class);
        return apiInstance;
    }

    public static Api getApiHttps(Context context) {
        apiInstance = null;

        Gson gson = new GsonBuilder()
                .setLenient()
                .setDateFormat("dd-MM-yyyy - HH:mm")
                .create();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // The HTTP client here comes from OkHttpsClientCustom.createClient using the context
        // passed in.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example/api/")
                .client(OkHttpsClientCustom.createClient(context))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        apiInstance = retrofit.create(Api.class);

        // Logged under the tag URLAPI on every call, so each rebuild shows up in the log.
        Log.i("URLAPI", "USING: https://api.service.example/api/");

        return apiInstance;
    }
}
