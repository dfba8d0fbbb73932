package com.jalvodex.message.permission;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalvodex.message.R;

/**
 * The dialog of one permission step: it explains the permission, asks for it on Allow and stays
 * until the answer, and hears Cancel as a denial. Recreated by the fragment manager, it has no
 * listener left, so it closes and the screen asks again.
 */
abstract class DialogPermission extends DialogFragment {

    private final int title;
    private final int message;
    private final boolean hasListener;

    DialogPermission(@StringRes int title, @StringRes int message, boolean hasListener) {
        this.title = title;
        this.message = message;
        this.hasListener = hasListener;
    }

    /** Asks the system for the permission. */
    protected abstract void ask();

    /** Tells the listener that the permission was not given. */
    protected abstract void deny();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        if (!hasListener) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.string_permission_allow, null)
                .setNegativeButton(R.string.string_cancel, (dialog, which) -> deny())
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog stays until the answer comes back
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> ask());
        }
    }
}
