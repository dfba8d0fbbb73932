package com.jalvodex.message.permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.jalvodex.message.R;

/**
 * Explains why the app draws over other apps (the delivery confirmation window) and opens the
 * system setting. The listener hears onGrant or onDeny once the user is back or has declined.
 */
public class DialogPermissionOverlay extends DialogPermission {

    private static final int REQUEST_OVERLAY = 701;

    private final GrantPermissionListener listener;

    /** Used by the fragment manager on recreation. */
    public DialogPermissionOverlay() {
        this(null);
    }

    public DialogPermissionOverlay(GrantPermissionListener listener) {
        super(R.string.permission_overlay_title, R.string.permission_overlay_message, listener != null);
        this.listener = listener;
    }

    @Override
    protected void ask() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + requireContext().getPackageName())), REQUEST_OVERLAY);
    }

    @Override
    protected void deny() {
        listener.onDeny();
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
