package com.jalvodex.message.permission;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalvodex.message.R;

/**
 * Explains why the app draws over other apps (the delivery confirmation window) and opens the
 * system setting. The listener hears onGrant or onDeny once the user is back or has declined.
 */
public class DialogPermissionOverlay extends DialogFragment {

    private static final int REQUEST_OVERLAY = 701;

    private GrantPermissionListener listener;

    /**
     * Used by the fragment manager on recreation; with no listener left the dialog closes, and
     * the screen asks again.
     */
    public DialogPermissionOverlay() {
    }

    public DialogPermissionOverlay(GrantPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_overlay_title)
                .setMessage(R.string.permission_overlay_message)
                .setPositiveButton(R.string.string_permission_allow, null)
                .setNegativeButton(R.string.string_cancel, (dialog, which) -> listener.onDeny())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog stays until the user comes back from the system setting
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + requireContext().getPackageName())), REQUEST_OVERLAY));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OVERLAY) {
            return;
        }
        dismiss();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(requireContext())) {
            listener.onGrant();
        } else {
            listener.onDeny();
        }
    }
}
