package com.jalvodex.message.permission;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalvodex.message.R;

/**
 * Explains and requests the photo permissions (PermissionsUtils.checkPhotoPermissions). The
 * listener hears when the user declines or a permission stays denied.
 */
public class DialogPermissionStorage extends DialogFragment {

    public interface OnDenyListener {
        void onDeny();
    }

    private static final int REQUEST_PERMISSIONS = 702;

    private OnDenyListener listener;

    /**
     * Used by the fragment manager on recreation; with no listener left the dialog closes, and
     * the screen asks again.
     */
    public DialogPermissionStorage() {
    }

    public DialogPermissionStorage(OnDenyListener listener) {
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
                .setTitle(R.string.permission_storage_title)
                .setMessage(R.string.permission_storage_message)
                .setPositiveButton(R.string.string_permission_allow, null)
                .setNegativeButton(R.string.string_cancel, (dialog, which) -> listener.onDeny())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog stays until the system has the user's answer
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> requestPermissions(
                    PermissionsUtils.checkPhotoPermissions(requireContext()), REQUEST_PERMISSIONS));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        dismiss();
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onDeny();
                return;
            }
        }
        if (grantResults.length == 0) {
            listener.onDeny();
        }
    }
}
