/*
 * Exposes the conversation list and the account info LiveData from the repository to the UI.
 */
package com.jalvodex.message.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.ReceiverMessage;
import com.jalvodex.message.repository.net.response.AccountInfoResponse;
import com.jalvodex.message.repository.net.retrofit.Resource;

import java.util.List;

/**
 * The contacts with their last message and unread count, and the account sync.
 */
public class ReceiverMessageListViewModel extends AndroidViewModel {

    private final DataRepository mRepository;
    private final LiveData<List<ReceiverMessage>> receiverMessageList;

    public ReceiverMessageListViewModel(@NonNull Application application) {
        super(application);
        mRepository = DataRepository.getInstance(application.getApplicationContext());
        // Fetched once and kept, so observers after a configuration change reuse the same source
        // instead of starting a new query.
        receiverMessageList = mRepository.getReceiverMessageList();
    }

    public LiveData<List<ReceiverMessage>> getReceiverMessageList() {
        return receiverMessageList;
    }

    public LiveData<Resource<AccountInfoResponse>> getAccountInfo() {
        // Asked from the repository on each call rather than stored here.
        return mRepository.getAccountInfoLiveData();
    }
}
