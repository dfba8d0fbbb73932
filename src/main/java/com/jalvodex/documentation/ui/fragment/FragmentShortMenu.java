/*
 * Short main menu with three buttons for the photo, message-list and info-message screens, an
 * options menu that opens settings, and a client logo loaded from a stored URL when one is set. On
 * creation it starts a background task that shows a progress dialog, constructs FileHelper and
 * then sends the initialize broadcast, toasting on the main thread if FileHelper fails. The task
 * starts in onCreate, before any view exists, and uses only the context, not the binding.
 */
package com.jalvodex.documentation.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.databinding.FragmentShortMenuBinding;
import com.jalvodex.documentation.filehelper.FileHelper;
import com.jalvodex.documentation.filehelper.FileHelperException;
import com.jalvodex.documentation.settings.ActivitySettings;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.ui.activity.ActivityNewPhotos;
import com.jalvodex.message.ui.activity.InfoMessageActivity;
import com.jalvodex.message.ui.activity.MessageListActivity;
import com.jalvodex.message.util.ServerSetting;
import com.bumptech.glide.Glide;

public class FragmentShortMenu extends Fragment {

    public static FragmentShortMenu newInstance() {
        return new FragmentShortMenu();
    }

    private FragmentShortMenuBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task's constructor reads getContext() for its dialog, which has a value here because
        // the fragment is already attached; setHasOptionsMenu makes the host call
        // onCreateOptionsMenu.
        new InitializeActivityTask().execute();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentShortMenuBinding.inflate(inflater);
        initUI();
        return binding.getRoot();
    }

    private void initUI(){
        binding.ivPhoto.setOnClickListener(v -> startPhotoActivity());
        binding.ivMessages.setOnClickListener(v -> startMessagesActivity());
        binding.btnInfo.setOnClickListener(v -> startInfoMessagesActivity());

        String clientLogoUrl = AccountUtils.getLogoUrl(getContext());

        // An empty stored URL keeps the logo hidden; the binding field is null when the inflated
        // layout has no logo view, hence the second check.
        if (!clientLogoUrl.isEmpty() && binding.ivClientLogo != null) {
            binding.ivClientLogo.setVisibility(View.VISIBLE);
            Glide.with(requireContext())
                    .load(ServerSetting.apply(clientLogoUrl))
                    .fitCenter()
                    .into(binding.ivClientLogo);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.short_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the settings item is acted on here, yet every item, settings included, is still
        // passed to the superclass and its result returned.
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(getContext(), ActivitySettings.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void startPhotoActivity() {
        startActivity(new Intent(getContext(), ActivityNewPhotos.class));
    }

    private void startInfoMessagesActivity() {
        startActivity(new Intent(getContext(), InfoMessageActivity.class));
    }

    private void startMessagesActivity() {
        // The intent comes from MessageListActivity.newInstance, with empty strings for both of
        // its string arguments.
        startActivity(MessageListActivity.newInstance(
                requireContext(),"",""));
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the dialog
     * is shown before the file and broadcast work and dismissed after it.
     */
    class InitializeActivityTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog loadingProgress;

        public InitializeActivityTask(){
            loadingProgress = new ProgressDialog(getContext());
        }

        @Override
        protected void onPreExecute() {
            loadingProgress.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Constructing FileHelper is the whole step; a FileHelperException leads only to
                // the toast below, and the method carries on.
                new FileHelper();
            } catch (FileHelperException e) {
                // A toast needs a looper, so it is shown from the main thread.
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(getContext(), "Can't create directory", Toast.LENGTH_SHORT).show());
            }

            // The initialize broadcast goes out whether or not FileHelper succeeded.
            getContext().sendBroadcast(new Intent("com.jalvodex.documentation.initialize"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The isShowing check skips dismissing a dialog that is already gone.
            if(loadingProgress.isShowing()){
                loadingProgress.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }
}
