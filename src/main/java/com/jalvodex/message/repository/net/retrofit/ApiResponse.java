package com.jalvodex.message.repository.net.retrofit;

import retrofit2.Response;

/**
 * An HTTP answer: its code and, when it came with one, its parsed body.
 */
public class ApiResponse<T> {
    public final int code;
    public final T body;

    public ApiResponse(Response<T> response) {
        code = response.code();
        body = response.body();
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300 && body != null;
    }
}
