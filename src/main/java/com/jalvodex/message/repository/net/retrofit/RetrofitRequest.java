/*
 * Builds a Retrofit instance whose OkHttp client runs the given interceptor as an application
 * interceptor, with 30 s connect and 60 s read timeouts and Gson for bodies. Each call creates a
 * new client.
 */
package com.jalvodex.message.repository.net.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitRequest {
    public static final String BASE_URL = "https://portal.example/info/";

    public static Retrofit getRetrofitInstance(Interceptor interceptor) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
