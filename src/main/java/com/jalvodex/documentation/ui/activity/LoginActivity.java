/*
 * Sign-in screen that opens the main screen straight away when a stored account token exists, and
 * otherwise waits for the user to submit a login and password. A submit first fetches the Firebase
 * messaging token, then passes all three to LoginViewModel. It then follows the returned LiveData,
 * showing progress and errors or, on success, leaving for the main screen. PrimumUtils.isPrimum
 * decides which of two screens opens, and this activity finishes either way, so Back does not
 * return to it.
 */
package com.jalvodex.documentation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.databinding.ActivityLoginBinding;
import com.jalvodex.documentation.ui.viewmodel.LoginViewModel;
import com.jalvodex.message.documentation.activities.DocsListActivity;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.repository.prefs.PrimumUtils;
import com.jalvodex.message.ui.activity.BaseAppActivity;
import com.google.firebase.messaging.FirebaseMessaging;

public class LoginActivity extends BaseAppActivity {

    private ActivityLoginBinding binding;
    private LoginViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnLogin.setOnClickListener(v -> login());
        binding.docs.setOnClickListener(v -> openDocumentation());

        // ViewModelProvider keeps this instance across configuration changes instead of creating a
        // new one each time onCreate runs.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        checkToken(AccountUtils.getToken(this));
    }

    private void checkToken(String token) {
        // A null or empty token means there is no saved session, so the form stays on screen; only
        // a non-empty token skips it.
        if (token != null && !token.isEmpty()) {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        hideKeyboard();

        // hideKeyboard runs first, while a focused field still exists; the PrimumUtils flag then
        // picks which screen to start.
        if (PrimumUtils.isPrimum(this)) {
            Intent intent = new Intent(this, ActivityShortMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ActivityMessenger.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void openDocumentation() {
        startActivity(new Intent(this, DocsListActivity.class),
                ActivityOptionsCompat.makeCustomAnimation(
                        getApplicationContext(),
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                ).toBundle());
    }

    public void login() {
        String login = binding.etLogin.getText().toString();
        String password = binding.etPassword.getText().toString();

        if (login.isEmpty() || password.isEmpty()) {
            showErrorMessage(getString(R.string.toast_empty_fields));
            return;
        }

        // The messaging token arrives asynchronously; a failed task or a null result does not
        // block the login, which goes ahead with an empty string in its place.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful() || task.getResult() == null) {
                login(login, password, "");
            }else {
                login(login, password, task.getResult());
            }
        });
    }

    public void login(String login, String password, String firebaseToken) {
        // The observer receives status updates only while this activity is at least started. The
        // button stays disabled from LOADING until a terminal status, which blocks another tap
        // while a request is running.
        viewModel.login(login, password, firebaseToken).observe(this, res -> {
            switch (res.status) {
                case LOADING:
                    showProgress();
                    binding.btnLogin.setEnabled(false);
                    break;
                case AUTHORIZATION_FAILED:
                    hideProgress();
                    binding.btnLogin.setEnabled(true);
                    showErrorMessage(getString(R.string.string_authorization_error));
                    break;
                case NO_INTERNET:
                    hideProgress();
                    binding.btnLogin.setEnabled(true);
                    showErrorMessage(getString(R.string.toast_no_network));
                    break;
                case ERROR:
                    hideProgress();
                    binding.btnLogin.setEnabled(true);
                    showErrorMessage(getString(R.string.toast_error));
                    break;
                // Progress and the button are left as they are here because openMainActivity
                // finishes this screen.
                case SUCCESS:
                    openMainActivity();
                    break;
            }
        });
    }

    private void hideKeyboard() {
        // Only a focused view supplies a window token to hide the soft keyboard from; with nothing
        // focused the call is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
