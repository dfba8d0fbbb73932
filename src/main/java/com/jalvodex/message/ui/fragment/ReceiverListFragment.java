/*
 * Lists the receivers for one DataType, read from the fragment arguments, with favorites first.
 * The name search is passed to a ReceiverListViewModel scoped to this fragment. A tap goes to a
 * host-supplied callback if one is set; otherwise it opens MessageListActivity for that receiver.
 * The sync menu observes account info and maps each status to progress or error display on the
 * host activity, which the casts require to be a BaseAppActivity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.FragmentReceiverListBinding;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.ui.activity.BaseAppActivity;
import com.jalvodex.message.ui.activity.MessageListActivity;
import com.jalvodex.message.ui.adapter.ReceiverAdapter;
import com.jalvodex.message.ui.viewmodel.ReceiverListViewModel;

import org.apache.commons.lang3.StringUtils;

public class ReceiverListFragment extends Fragment {
    /**
     * Lets a host handle receiver taps itself instead of the default navigation to
     * MessageListActivity.
     */
    public interface ReceiverListCallback {
        void onReceiverClick(Receiver receiver);
    }

    private static final String KEY_DATA_TYPE = "KEY_DATA_TYPE";

    private ReceiverListViewModel viewModel;
    private ReceiverAdapter mAdapter;
    private FragmentReceiverListBinding binding;
    /**
     * Null means taps open MessageListActivity directly.
     */
    private @Nullable ReceiverListCallback receiverListCallback;

    /**
     * The DataType is stored as a Serializable argument, so it survives fragment recreation;
     * onActivityCreated reads it back under the same key.
     */
    public static ReceiverListFragment newInstance(ReceiverListViewModel.DataType dataType){
        ReceiverListFragment fragment = new ReceiverListFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_DATA_TYPE, dataType);

        fragment.setArguments(args);
        return fragment;
    }

    public void setReceiverListCallback(@Nullable ReceiverListCallback receiverListCallback) {
        this.receiverListCallback = receiverListCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentReceiverListBinding.inflate(inflater);
        mAdapter = new ReceiverAdapter(requireContext(), this::onReceiverClick);
        binding.recyclerView.setAdapter(mAdapter);
        initSearchView();
        return binding.getRoot();
    }

    private void initSearchView() {
        // open search view on click
        binding.searchView.setOnClickListener(view -> binding.searchView.setIconified(false));

        // set search text listener
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on each text change, so submit only drops focus;
                // returning true marks the submit as handled.
                binding.searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Null or empty text both become "", so the view model always receives a non-null
                // filter.
                viewModel.setNameFilter(StringUtils.isEmpty(newText) ? "" : newText);
                return false;
            }
        });

        // clear name filter on close
        binding.searchView.setOnCloseListener(() -> {
            viewModel.setNameFilter("");
            return false;
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Requires the arguments set by newInstance; getArguments() is null for a fragment created
        // any other way.
        ReceiverListViewModel.Factory factory = new ReceiverListViewModel.Factory(requireActivity().getApplication(),
                (ReceiverListViewModel.DataType) getArguments().getSerializable(KEY_DATA_TYPE));
        // Scoped to this fragment, not the activity, so each instance keeps its own view model for
        // its DataType.
        viewModel = new ViewModelProvider(this, factory).get(ReceiverListViewModel.class);
        subscribeUi();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sync, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.sync) {
            sync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void subscribeUi() {
        viewModel.getReceiverListLiveData().observe(getViewLifecycleOwner(), receivers -> {
            // Sorts in place with favorites first; equal flags compare as 0, and List.sort is
            // stable, so order within each group is kept. Example: [A, B*, C, D*] becomes [B*, D*,
            // A, C]. Below API 24, where List.sort is unavailable, the list is shown unsorted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && receivers != null) {
                receivers.sort((o1, o2) -> {
                    if (o1.isFavorite() == o2.isFavorite()) return 0;
                    else if (o1.isFavorite()) return -1;
                    return 1;
                });
            }
            // Receives the same list object that LiveData delivered, after it has been sorted in
            // place.
            mAdapter.submitList(receivers);
            if (receivers == null || receivers.isEmpty()) {
                binding.noData.setVisibility(View.VISIBLE);
            } else {
                binding.noData.setVisibility(View.GONE);
            }
        });
    }

    private void sync() {
        // Uses the fragment, not its view, as lifecycle owner, and adds one more observer on each
        // sync tap.
        viewModel.getAccountInfo().observe(this, resource -> {
            // Every status except LOADING hides the progress; the three failure statuses also show
            // their own error string.
            switch (resource.status) {
                case LOADING:
                    showProgress();
                    break;

                case SUCCESS:
                    hideProgress();
                    break;

                case AUTHORIZATION_FAILED:
                    hideProgress();
                    showErrorMessage(getString(R.string.string_authorization_error));
                    break;

                case NO_INTERNET:
                    hideProgress();
                    showErrorMessage(getString(R.string.toast_no_network));
                    break;

                case ERROR:
                    hideProgress();
                    showErrorMessage(getString(R.string.toast_error));
                    break;
            }
        });
    }

    private void onReceiverClick(Receiver receiver) {
        if(receiverListCallback != null) {
            receiverListCallback.onReceiverClick(receiver);
        } else {
            // Without a callback, opens the receiver's message list with "" as the third argument.
            requireContext().startActivity(MessageListActivity.newInstance(requireContext(), receiver.getId(),""));
        }
    }

    /**
     * The cast throws ClassCastException if the host is not a BaseAppActivity; the two helpers
     * below make the same cast.
     */
    private void showProgress() {
        ((BaseAppActivity) requireActivity()).showProgress();
    }

    private void hideProgress() {
        ((BaseAppActivity) requireActivity()).hideProgress();
    }

    private void showErrorMessage(String error) {
        ((BaseAppActivity) requireActivity()).showErrorMessage(error);
    }
}
