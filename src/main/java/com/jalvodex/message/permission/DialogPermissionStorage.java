/*
 * Asks for whatever PermissionsUtils.checkPhotoPermissions returns for this context. The result
 * callback closes the dialog, then calls onDeny if any result is not granted or if no results came
 * back; it does nothing more when all were granted.
 */
package com.jalvodex.message.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.jalvodex.message.R;

/**
 * Explains and requests the photo permissions (PermissionsUtils.checkPhotoPermissions). The
 * listener hears when the user declines or a permission stays denied.
 */
public class DialogPermissionStorage extends DialogPermission {

    public interface OnDenyListener {
        void onDeny();
    }

    private static final int REQUEST_PERMISSIONS = 702;

    private final OnDenyListener listener;

    /** Used by the fragment manager on recreation. */
    public DialogPermissionStorage() {
        // With a null listener, the base class closes the dialog as soon as it is created.
        this(null);
    }

    public DialogPermissionStorage(OnDenyListener listener) {
        super(R.string.permission_storage_title, R.string.permission_storage_message, listener != null);
        this.listener = listener;
    }

    @Override
    protected void ask() {
        requestPermissions(PermissionsUtils.checkPhotoPermissions(requireContext()), REQUEST_PERMISSIONS);
    }

    @Override
    protected void deny() {
        listener.onDeny();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes are ignored.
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
        // Android gives empty results when a request is interrupted, and that counts as a denial:
        // {} calls onDeny, while {GRANTED, GRANTED} calls nothing.
        if (grantResults.length == 0) {
            listener.onDeny();
        }
    }
}
