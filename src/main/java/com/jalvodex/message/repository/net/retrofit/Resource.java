/*
 * Immutable holder that pairs a Status with either data or a message. The factories set data only
 * for SUCCESS and a message only on failure, and LOADING carries neither.
 */
package com.jalvodex.message.repository.net.retrofit;

/**
 * The state of a request as the screens observe it, with its result once it succeeded.
 */
public class Resource<T> {

    public enum Status {
        LOADING,
        SUCCESS,
        AUTHORIZATION_FAILED,
        NO_INTERNET,
        ERROR
    }

    public final Status status;
    public final T data;
    public final String message;

    private Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * The caller picks which failure status to report, e.g. NO_INTERNET or AUTHORIZATION_FAILED;
     * data is null.
     */
    public static <T> Resource<T> failure(Status status, String message) {
        return new Resource<>(status, null, message);
    }
}
