/*
 * Turns one Retrofit call into a LiveData stream of Resource states. Subclasses supply the call,
 * decide what to store from a good body, and decide what to do on an authorization failure.
 * start() posts the loading state and then runs the call synchronously on the network pool. The
 * body's own status field is checked as well as the HTTP code, so a 200 answer with status ERROR
 * still ends as an error.
 */
package com.jalvodex.message.repository.net.retrofit;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.repository.AppExecutors;
import com.jalvodex.message.repository.net.response.BaseResponse;
import com.jalvodex.message.repository.net.response.model.ResponseStatus;

import java.io.IOException;

import retrofit2.Call;

/**
 * Runs one request on the network executor: LOADING first, then SUCCESS after the result was
 * saved, or AUTHORIZATION_FAILED, NO_INTERNET or ERROR. Saving and the authorization failure are
 * handled on that same background thread.
 */
public abstract class NetworkExecutor<T> {
    private static final String TAG = "NetworkExecutor";

    private final AppExecutors executors;
    private final MutableLiveData<Resource<T>> result = new MutableLiveData<>();

    /**
     * @param startNow when true the request is started at once.
     */
    public NetworkExecutor(AppExecutors executors, boolean startNow) {
        this.executors = executors;
        if (startNow) {
            // With startNow the request is queued before the subclass constructor body runs, so
            // createRequest and saveRequestResult should rely only on state that is ready by then.
            start();
        }
    }

    public void start() {
        post(Resource.loading());
        executors.networkIO().execute(this::execute);
    }

    private void execute() {
        ApiResponse<T> response;
        try {
            // The call blocks, which is why this runs on the network executor; an answer without a
            // body gives an ApiResponse whose body is null.
            response = new ApiResponse<>(createRequest().execute());
        } catch (NetworkInterceptor.NoConnectivityException e) {
            // A lost connection is not logged, only reported as NO_INTERNET.
            post(Resource.failure(Resource.Status.NO_INTERNET, e.getMessage()));
            return;
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, e);
            post(Resource.failure(Resource.Status.ERROR, e.getMessage()));
            return;
        }
        // A body that is not a BaseResponse gives a null status, so only the HTTP code decides.
        ResponseStatus status = response.body instanceof BaseResponse
                ? ((BaseResponse) response.body).getStatus() : null;
        try {
            // Checked first, so a 401 or an AUTHORIZATION_FAILED status wins over every other
            // outcome, and the hook runs before observers are told.
            if (status == ResponseStatus.AUTHORIZATION_FAILED || response.code == 401) {
                onAuthorizationFailed();
                post(Resource.failure(Resource.Status.AUTHORIZATION_FAILED, null));
            } else if (!response.isSuccessful() || status == ResponseStatus.ERROR) {
                post(Resource.failure(Resource.Status.ERROR, "HTTP " + response.code));
            } else {
                // Saving comes before SUCCESS, so observers that read the database on success see
                // the stored data; if saving throws, ERROR is posted instead.
                saveRequestResult(response.body);
                post(Resource.success(response.body));
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, e);
            post(Resource.failure(Resource.Status.ERROR, e.getMessage()));
        }
    }

    private void post(Resource<T> resource) {
        // setValue delivers at once on the main thread; postValue from other threads can merge
        // values posted in quick succession, so an observer may see only the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            result.setValue(resource);
        } else {
            result.postValue(resource);
        }
    }

    public LiveData<Resource<T>> asLiveData() {
        return result;
    }

    protected abstract Call<T> createRequest();

    protected abstract void saveRequestResult(T resp);

    protected abstract void onAuthorizationFailed();
}
