/*
 * Lists receiver messages from a ReceiverMessageListViewModel scoped to the host activity, showing
 * noData when the list is null or empty. A floating button opens ActivityNewPhotos. Tapping a row
 * opens MessageListActivity with that item's id. The sync menu observes account info and maps its
 * statuses to progress and error display on the host, which the casts require to be a
 * BaseAppActivity.
 */
package com.jalvodex.message.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.FragmentReceiverMessageListBinding;
import com.jalvodex.message.repository.db.entity.ReceiverMessage;
import com.jalvodex.message.ui.activity.ActivityNewPhotos;
import com.jalvodex.message.ui.activity.BaseAppActivity;
import com.jalvodex.message.ui.activity.MessageListActivity;
import com.jalvodex.message.ui.adapter.ReceiverMessageAdapter;
import com.jalvodex.message.ui.viewmodel.ReceiverMessageListViewModel;

public class ReceiverMessageListFragment extends Fragment {
    private ReceiverMessageListViewModel viewModel;
    private ReceiverMessageAdapter mAdapter;
    private FragmentReceiverMessageListBinding binding;

    public static ReceiverMessageListFragment newInstance(){
        return new ReceiverMessageListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentReceiverMessageListBinding.inflate(inflater);
        // The floating button is wired here, before the adapter, and always opens
        // ActivityNewPhotos.
        binding.fabQuickPhoto.setOnClickListener(v -> startPhotoActivity());
        mAdapter = new ReceiverMessageAdapter(requireContext(), this::onReceiverClick);
        binding.recyclerView.setAdapter(mAdapter);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Activity scope lets this view model be shared with other fragments of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(ReceiverMessageListViewModel.class);
        subscribeUi();
    }

    private void subscribeUi() {
        // The list goes to the adapter unchanged, with no sorting, unlike the receiver list.
        viewModel.getReceiverMessageList().observe(getViewLifecycleOwner(), receivers -> {
            mAdapter.submitList(receivers);
            if(receivers == null || receivers.isEmpty()) {
                binding.noData.setVisibility(View.VISIBLE);
            } else {
                binding.noData.setVisibility(View.GONE);
            }
        });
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

    private void sync() {
        // Each sync tap adds another observer owned by the fragment; LOADING shows progress, and
        // every other status hides it, with failures also showing an error string.
        viewModel.getAccountInfo().observe(this, resource -> {
            switch (resource.status){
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

    /**
     * Cast requires a BaseAppActivity host, as do the two helpers below.
     */
    private void showProgress() {
        ((BaseAppActivity)requireActivity()).showProgress();
    }

    private void hideProgress() {
        ((BaseAppActivity)requireActivity()).hideProgress();
    }

    private void showErrorMessage(String error) {
        ((BaseAppActivity)requireActivity()).showErrorMessage(error);
    }

    private void startPhotoActivity(){
        Intent intent = new Intent(getContext(), ActivityNewPhotos.class);
        startActivity(intent);
    }

    /**
     * Passes the ReceiverMessage's own id and "" to MessageListActivity.newInstance.
     */
    private void onReceiverClick(ReceiverMessage receiver) {
        requireContext().
                startActivity(MessageListActivity.
                        newInstance(requireContext(), receiver.getId(), ""));
    }
}
