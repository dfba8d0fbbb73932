/*
 * Thin view model that passes login requests to the shared DataRepository and returns its LiveData
 * of Resource<LoginResponse> unchanged.
 */
package com.jalvodex.documentation.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.net.response.LoginResponse;
import com.jalvodex.message.repository.net.retrofit.Resource;

public class LoginViewModel extends AndroidViewModel {

    private final DataRepository mRepository;

    public LoginViewModel(@NonNull Application application) {
        super(application);
        // The repository is fetched with the application context, so no activity context is handed
        // to it.
        mRepository = DataRepository.getInstance(application.getApplicationContext());
    }

    public LiveData<Resource<LoginResponse>> login( String login, String password, String firebaseToken){
        return mRepository.login(login, password, firebaseToken);
    }
}
