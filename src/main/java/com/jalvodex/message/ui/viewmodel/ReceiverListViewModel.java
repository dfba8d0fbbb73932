/*
 * Gives a receiver list screen its receivers, re-queried whenever the name filter changes. The
 * DataType passed at construction fixes, for the ViewModel's lifetime, which repository query is
 * used. Because the constructor needs that extra argument, screens must build it through Factory.
 * Account info is forwarded from the repository unchanged.
 */
package com.jalvodex.message.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.net.response.AccountInfoResponse;
import com.jalvodex.message.repository.net.retrofit.Resource;

import java.util.List;

/**
 * The receivers of one DataType whose name contains the filter text.
 */
public class ReceiverListViewModel extends AndroidViewModel {

    /**
     * MESSENGER: the user's contacts; PLANNER: the receivers shown in the planner.
     */
    public enum DataType {
        MESSENGER,
        PLANNER
    }

    private final DataRepository mRepository;
    /**
     * The initial value lets the first query run as soon as the list is observed, without a
     * setNameFilter call.
     */
    private final MutableLiveData<String> nameFilter = new MutableLiveData<>("");
    private final LiveData<List<Receiver>> receiverList;

    public ReceiverListViewModel(@NonNull Application application, DataType dataType) {
        super(application);
        mRepository = DataRepository.getInstance(application.getApplicationContext());
        // switchMap drops the previous query's LiveData and observes the new one each time the
        // filter changes.
        receiverList = Transformations.switchMap(nameFilter, filter -> dataType == DataType.PLANNER
                ? mRepository.getPlannerReceiverList(filter)
                : mRepository.getMessengerReceiverList(filter));
    }

    public void setNameFilter(String filter) {
        // setValue must be called on the main thread.
        nameFilter.setValue(filter);
    }

    public LiveData<List<Receiver>> getReceiverListLiveData() {
        return receiverList;
    }

    public LiveData<Resource<AccountInfoResponse>> getAccountInfo() {
        return mRepository.getAccountInfoLiveData();
    }

    /**
     * The default factory can only call a constructor that takes just the Application, so this one
     * supplies the DataType.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final DataType dataType;

        public Factory(Application application, DataType dataType) {
            this.application = application;
            this.dataType = dataType;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // It builds a ReceiverListViewModel whatever modelClass asks for, so it must only be
            // used to request this class.
            return (T) new ReceiverListViewModel(application, dataType);
        }
    }
}
