/*
 * Shows an OK/Cancel AlertDialog whose message comes from the fragment arguments. The button
 * choice is reported through NoticeDialogListener to the parent fragment when the dialog was shown
 * from a child fragment manager, and to the activity otherwise. The chosen host must implement the
 * interface, or the cast throws ClassCastException at click time.
 */
package com.jalvodex.maps.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalvodex.maps.R;

public class SimpleDialogFragment extends DialogFragment {
    public final static String KEY_DIALOG_MESSAGE = "dialog_message";

    /**
     * Интерфейс обратного вызова фрагмента диалогового окна.
     */
    public interface NoticeDialogListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    /**
     * Возвращает экземпляр диалогового окна с заданными параметрами.
     *
     * @param message  текст диалогового окна
     * @return  экземпляр диалогового окна
     */
    public static SimpleDialogFragment newInstance(String message) {
        // The message is kept in the arguments bundle rather than a field, so it survives
        // re-creation of the fragment.
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        String dialogMessage = null;
        // Without arguments the message stays null and the dialog shows only its buttons.
        if (getArguments() != null) {
            dialogMessage = getArguments().getString(KEY_DIALOG_MESSAGE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The listener is looked up when the button is clicked rather than when the dialog is
        // created, so it is always the current host.
        builder.setPositiveButton(R.string.string_ok, (dialog, which) -> {
                    if (getParentFragment() != null) {
                        ((NoticeDialogListener) getParentFragment()).onPositiveButtonClick();
                    } else {
                        ((NoticeDialogListener) requireActivity()).onPositiveButtonClick();
                    }
                }
        );

        builder.setNegativeButton(R.string.string_cancel, (dialog, which) -> {
                    if (getParentFragment() != null) {
                        ((NoticeDialogListener) getParentFragment()).onNegativeButtonClick();
                    } else {
                        ((NoticeDialogListener) requireActivity()).onNegativeButtonClick();
                    }
                }
        );

        builder.setMessage(dialogMessage);

        return builder.create();
    }
}
