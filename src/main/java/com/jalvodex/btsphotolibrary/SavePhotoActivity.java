/*
 * Hosts SavePhotoFragment for the FileInfo passed in through newInstance and turns the fragment's
 * callbacks into an activity result. On save, the FileInfo the fragment gives back is returned as
 * RESULT_OK under KEY_FILE_INFO, which CameraDefaultActivity reads to rename the file. Cancel and
 * the back button both go through openDeleteDialog, which may offer to delete the image before
 * finishing.
 */
package com.jalvodex.btsphotolibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvodex.btsphotolibrary.utils.FileUtils;

public class SavePhotoActivity extends AppCompatActivity implements SavePhotoFragment.SaveImageListener {

    public static final String IS_ATTACH_ICON = "is_attach_icon";
    public static final String KEY_FILE_INFO = "file_info_key";
    public static final int REQUEST_CODE_SAVE_PHOTO = 512;
    public static final String KEY_IS_WITHOUT_USER_INTERACTION = "key_is_without_user_interaction";
    /**
     * Read from the launch intent in onCreate and used by onBackPressed to decide about deletion.
     */
    public FileInfo fileInfo;


    public static Intent newInstance(Context context, FileInfo fileInfo) {
        Intent intent = new Intent(context, SavePhotoActivity.class);
        intent.putExtra(KEY_FILE_INFO, fileInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_photo);
        fileInfo = getIntent().getParcelableExtra(KEY_FILE_INFO);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            // Passed on to the fragment as is; it defaults to false when the caller does not set
            // it.
            boolean isWithOutUserInteraction = getIntent().getBooleanExtra(KEY_IS_WITHOUT_USER_INTERACTION, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentImage,
                    SavePhotoFragment.newInstance(fileInfo, isWithOutUserInteraction)).commit();
        }
    }


    @Override
    public void savePhoto(FileInfo fileInfo) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_FILE_INFO, fileInfo);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void cancelPhoto(FileInfo fileInfo) {
        openDeleteDialog(fileInfo);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen but goes through the same delete check as cancel.
        openDeleteDialog(fileInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private void openDeleteDialog(final FileInfo fileInfo) {
        // Only an image whose path contains the app's FileUtils.getFilePath directory is offered
        // for deletion; a missing or empty path, or any other location, just finishes with no
        // result.
        if (fileInfo == null || fileInfo.getImagePath() == null || fileInfo.getImagePath().isEmpty()
                || !fileInfo.getImagePath().contains(FileUtils.getFilePath(this))) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_warning)
                .setMessage(R.string.files_delete_are_you_sure)
                .setPositiveButton(R.string.string_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting finishes the activity without a result; the dialog's cancel
                        // button keeps the screen open.
                        FileUtils.deleteFile(fileInfo.getImagePath());
                        finish();
                    }
                })
                .setNegativeButton(R.string.string_cancel, null)
                .create().show();
    }

}
