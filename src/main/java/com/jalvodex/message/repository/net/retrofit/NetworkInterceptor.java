/*
 * OkHttp interceptor. intercept throws NoConnectivityException when ConnectionUtils reports no
 * active network, passes the URL through ServerSetting.apply, proceeds, and then estimates the
 * bytes sent and received. Those counts are added to today's traffic through trafficDao on the
 * disk-IO executor, so the HTTP thread does not wait on the database.
 */
package com.jalvodex.message.repository.net.retrofit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvodex.message.repository.AppExecutors;
import com.jalvodex.message.repository.db.AppDatabase;
import com.jalvodex.message.util.ConnectionUtils;
import com.jalvodex.message.util.DateUtils;
import com.jalvodex.message.util.ServerSetting;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fails fast without a network, sends each request to the configured server, and adds the bytes
 * of every request and response to the day's traffic.
 */
public class NetworkInterceptor implements Interceptor {
    private final Context context;
    private final AppDatabase database;
    private final AppExecutors executors;

    public NetworkInterceptor(Context context, AppDatabase database, AppExecutors executors) {
        // Only the application context is kept, so a passed-in activity is not retained.
        this.context = context.getApplicationContext();
        this.database = database;
        this.executors = executors;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        if (!ConnectionUtils.isNetworkActive(context)) {
            throw new NoConnectivityException();
        }
        Request request = chain.request();
        request = request.newBuilder().url(ServerSetting.apply(request.url().toString())).build();
        Response response = chain.proceed(request);

        // These are estimates: the URL's characters plus header bytes plus body length. A body of
        // unknown length (contentLength -1) adds 0.
        long sent = request.url().toString().length() + request.headers().byteCount()
                + (request.body() != null ? Math.max(request.body().contentLength(), 0) : 0);
        long received = response.headers().byteCount()
                + (response.body() != null ? Math.max(response.body().contentLength(), 0) : 0);
        // The day is taken on this thread, so the traffic goes to the day the response arrived,
        // not the day the queued write runs.
        long day = DateUtils.startOfToday().getTimeInMillis();
        // Both DAO calls share one Room transaction, insertDay before addTraffic, so they are
        // applied together.
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.trafficDao().insertDay(day);
            database.trafficDao().addTraffic(day, sent, received);
        }));
        return response;
    }

    /**
     * As an IOException, OkHttp and Retrofit report it like any other I/O failure, and callers can
     * tell it apart by its type.
     */
    public static class NoConnectivityException extends IOException {
        public NoConnectivityException() {
            super("No network connection");
        }
    }
}
