/*
 * Shows info messages as a tree in a RecyclerView, fed by an InfoMessageViewModel that is shared
 * with the host activity. The LiveData observer stores each delivered list in messages. The search
 * listener filters copies of that list to rebuild the tree. File taps either schedule a download
 * through WorkManagerHelper or open the local file, passing openFile a callback that resets the
 * message to NEED_DOWNLOAD. The adapter is built in onCreateView, before onActivityCreated
 * subscribes the observer that refreshes it.
 */
package com.jalvodex.message.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.message.R;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.databinding.FragmentInfoMessagesBinding;
import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.ui.activity.BaseAppActivity;
import com.jalvodex.message.ui.adapter.InfoMessageTreeViewAdapter;
import com.jalvodex.message.ui.viewBinder.MessageBinder;
import com.jalvodex.message.ui.viewmodel.InfoMessageViewModel;
import com.jalvodex.message.util.ConnectionUtils;
import com.jalvodex.message.util.Tools;
import com.jalvodex.message.worker.WorkManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class InfoMessageFragment extends Fragment {
    private InfoMessageViewModel viewModel;
    private InfoMessageTreeViewAdapter adapter;
    /**
     * Holds the most recent list from the view model, or an empty list until the first delivery,
     * so a search typed before then matches nothing; it is reassigned, not copied, on each update.
     */
    private List<InfoMessage> messages = new ArrayList<>();
    private FragmentInfoMessagesBinding binding;

    public static InfoMessageFragment newInstance() {
        return new InfoMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentInfoMessagesBinding.inflate(inflater);
        adapter = new InfoMessageTreeViewAdapter(requireContext(), infoMessageClickListener, null);
        binding.rvInfoMessages.setAdapter(adapter);

        // On API 24 and below the search view is hidden; INVISIBLE keeps its layout space, unlike
        // GONE.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) binding.svInfoMessages.setVisibility(View.INVISIBLE);

        binding.svInfoMessages.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query rebuilds the full tree from messages and collapses every node, so
                // clearing the search returns to the collapsed view.
                if(newText.isEmpty()){
                    adapter.refresh(InfoMessageTreeViewAdapter.getTree(messages, getContext()));
                    adapter.collapseAll();
                }else{
                    // Each message is copied before filtering, so removeIf and containsInSub act
                    // on the copies and the list in messages stays whole for the next query.
                    // Example: three messages where only one matches the query give a one-root
                    // tree, and clearing the query restores all three.
                    List<InfoMessage> filteredList = new ArrayList<>();
                    for (InfoMessage message: messages) {
                        filteredList.add(message.copy());
                    }
                    filteredList.removeIf(message -> !message.containsInSub(newText));
                    adapter.refresh(InfoMessageTreeViewAdapter.getTree(filteredList, getContext()));
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });


        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Activity scope shares one view model with other fragments of the same activity;
        // getNewMessages is called each time this callback runs.
        viewModel = new ViewModelProvider(requireActivity()).get(InfoMessageViewModel.class);
        viewModel.getNewMessages();
        subscribeUi();
    }

    private void subscribeUi() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed;
        // noData is shown only for an empty list.
        viewModel.getInfoMessageListLiveData().observe(getViewLifecycleOwner(), infoMessages -> {
            messages = infoMessages;
            adapter.refresh(InfoMessageTreeViewAdapter.getTree(infoMessages, getContext()));
            if (infoMessages.isEmpty()) {
                binding.noData.setVisibility(View.VISIBLE);
            } else {
                binding.noData.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Bridges adapter events to this fragment: file taps go to the state switches below, a long
     * press copies the message text, and showing a new message is reported to the view model.
     */
    private final MessageBinder.InfoMessageListener infoMessageClickListener = new MessageBinder.InfoMessageListener() {
        @Override
        public void onFileClick(InfoMessage infoMessage) {
            fileClick(infoMessage);
        }

        @Override
        public void onFileIconClick(InfoMessage infoMessage) {
            fileIconClick(infoMessage);
        }

        @Override
        public void onTextLongClick(InfoMessage infoMessage) {
            Tools.copyText(requireContext(), infoMessage.getText());
        }

        @Override
        public void onShowNewInfoMessage(InfoMessage infoMessage) {
            viewModel.onShowNewInfoMessage(infoMessage);
        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.update, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.update_menu) {
            viewModel.getNewMessages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called on every pause, so whatever resetIsNew clears is cleared each time the fragment
        // leaves the foreground.
        viewModel.resetIsNew();
    }

    private void fileClick(InfoMessage infoMessage){
        // IS_DOWNLOADING has no case here, so tapping the file while it downloads does nothing;
        // only the icon cancels.
        switch (infoMessage.getState()){
            case NEED_DOWNLOAD:
                downloadFile(infoMessage);
                break;
            case DOWNLOADED:
            case NEED_UPLOAD:
            case IS_UPLOADING:
            case UPLOADED:
                // The lambda given to openFile sets the state back to NEED_DOWNLOAD, so the next
                // tap schedules a fresh download.
                FileUtils.openFile(requireContext(), infoMessage.getFilePath(),
                        () -> viewModel.updateInfoMessageFileState(infoMessage, FileState.NEED_DOWNLOAD));
                break;
        }
    }

    private void fileIconClick(InfoMessage infoMessage){
        switch (infoMessage.getState()){
            case NEED_DOWNLOAD:
                downloadFile(infoMessage);
                break;
            case DOWNLOADED:
            case NEED_UPLOAD:
            case IS_UPLOADING:
            case UPLOADED:
                FileUtils.openFile(requireContext(), infoMessage.getFilePath(),
                        () -> viewModel.updateInfoMessageFileState(infoMessage, FileState.NEED_DOWNLOAD));
                break;
            case IS_DOWNLOADING:
                // Cancels the scheduled work and resets the state together, so the next tap starts
                // the download again.
                WorkManagerHelper.cancelInfoMessageDownload(requireActivity(), infoMessage);
                viewModel.updateInfoMessageFileState(infoMessage, FileState.NEED_DOWNLOAD);
                break;
        }
    }

    private void downloadFile(InfoMessage infoMessage){
        // The no-network message is shown only when the host is a BaseAppActivity, and the
        // download is scheduled afterwards in both cases.
        if(!ConnectionUtils.isNetworkActive(requireContext())) {
            if (requireActivity() instanceof BaseAppActivity) {
                ((BaseAppActivity) requireActivity()).showErrorMessage(getString(R.string.toast_no_network));
            }
        }
        WorkManagerHelper.startInfoMessageDownload(requireContext(), infoMessage);
    }
}
