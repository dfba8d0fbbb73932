/*
 * Gives every screen that extends it one progress dialog, created on first use and then reused,
 * and a long custom error toast. The dialog cannot be cancelled by the user, so hideProgress or
 * onDestroy must close it.
 */
package com.jalvodex.message.ui.activity;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.message.R;
import com.jalvodex.message.databinding.ToastErrorLayoutBinding;

/**
 * Common base screen: a progress dialog and the error toast.
 */
public class BaseAppActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Repeated calls reuse the same dialog, so at most one is ever on screen.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.string_downloading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // Safe to call before showProgress or twice in a row: the null and isShowing checks skip
        // the dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showErrorMessage(String message) {
        ToastErrorLayoutBinding binding = ToastErrorLayoutBinding.inflate(getLayoutInflater());
        binding.text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        // Centred horizontally, 200 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(binding.getRoot());
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes, so the dialog does not outlive its screen.
        hideProgress();
        super.onDestroy();
    }
}
