/*
 * Captures a photo with the system camera into a file from FileUtils and hands a FileInfo for it
 * back to the caller under KEY_CAPTURED_IMAGE. The flow runs onCreate, then takePhoto (after a
 * permission check), then the camera result, then openSavePhotoActivity. From there the stored
 * compress-quality preference either returns the raw file at once or sends it through
 * SavePhotoActivity, whose result renames the file before it is returned. imageFile is the state
 * shared by all these steps and is kept across recreation. A non-OK result from any launched
 * screen finishes the activity and deletes the file.
 */
package com.jalvodex.btsphotolibrary;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.jalvodex.btsphotolibrary.utils.CompressionType;
import com.jalvodex.btsphotolibrary.utils.FileHelper;
import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.btsphotolibrary.utils.PermissionsUtils;
import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;

import java.io.File;
import java.io.IOException;

public class CameraDefaultActivity extends AppCompatActivity {

    /**
     * Extra key of the FileInfo (path and name) put into the RESULT_OK intent by returnFileInfo.
     */
    public static final String KEY_CAPTURED_IMAGE = "key_captured_image";
    public final static int REQUEST_CODE_NEW_PHOTO = 511;
    private final static int REQUEST_IMAGE_CAPTURE = 333;
    private final static int REQUEST_PHOTO_PERMISSION = 222;
    /**
     * The capture target: set in takePhoto, replaced by the renamed file after the save screen,
     * and written to the saved state so it survives recreation while the camera app is in front.
     */
    File imageFile = null;
    public static final String KEY_FILE = "key_file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is launched only on a fresh start; on recreation the file path is restored
        // instead, so a second capture is not started.
        if (savedInstanceState == null) {
            takePhoto();
        } else {
            imageFile = (File) savedInstanceState.getSerializable(KEY_FILE);
        }
    }

    private void takePhoto() {
        // If permissions are missing they are requested and nothing else happens here;
        // onRequestPermissionsResult calls takePhoto again once they are all granted.
        if (requestCameraPermission()) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                imageFile = FileUtils.createImageFile(this);
            } catch (IOException ex) {
                // On failure a long toast is shown and, with imageFile still null, the camera is
                // not started.
                Toast.makeText(this, "Ошибка создания файла", Toast.LENGTH_LONG).show();
            }
            if (imageFile != null) {
                // A FileProvider content URI lets the camera app write into the app's own file.
                Uri photoURI = FileProvider.getUriForFile(this,
                        FileUtils.getFileProviderAuthority(),
                        imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // On API 21 and below the grant flags are not applied to EXTRA_OUTPUT
                // automatically, so the URI is attached as ClipData and read/write permission is
                // granted explicitly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    takePictureIntent.setClipData(ClipData.newRawUri("", photoURI));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel from either the camera or the save screen ends here, finishing and deleting the
        // captured file.
        if (resultCode != RESULT_OK) {
            finish();
            FileUtils.deleteFile(imageFile);
            return;
        }
        // Both results arrive here, and the request code tells the camera's result from the save
        // screen's.
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            openSavePhotoActivity();
        }
        if (requestCode == SavePhotoActivity.REQUEST_CODE_SAVE_PHOTO) {
            FileInfo fileInfo = data.getParcelableExtra(SavePhotoActivity.KEY_FILE_INFO);
            if (fileInfo == null) {
                return;
            }
            // The image is renamed to the name picked on the save screen, and imageFile is pointed
            // at the renamed file so returnFileInfo reports the new path.
            imageFile = FileHelper.renameFile(this, new File(fileInfo.getImagePath()), fileInfo.getName());
            returnFileInfo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_FILE, imageFile);
    }

    public void openSavePhotoActivity() {
        if (imageFile == null) {
            return;
        }
        // When the stored quality equals NONE's quality name, the save screen is skipped and the
        // captured file is returned untouched.
        if (CompressionType.NONE.getQualityName().equals(PreferenceUtilPhoto.getCompressQuality(this))) {
            returnFileInfo();
        } else {
            startActivityForResult(SavePhotoActivity.newInstance(this, new FileInfo(imageFile.getPath(), imageFile.getName())),
                    SavePhotoActivity.REQUEST_CODE_SAVE_PHOTO);
        }
    }

    private void returnFileInfo() {
        // With no file, the activity finishes without setting a result, so the caller gets the
        // default cancelled result.
        if (imageFile != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(KEY_CAPTURED_IMAGE, new FileInfo(imageFile.getPath(), imageFile.getName()));
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    //region Permission
    public boolean requestCameraPermission() {
        // checkPhotoPermissions returns the permissions still missing; true means a request is now
        // pending.
        String[] otherPermissions = PermissionsUtils.checkPhotoPermissions(this);
        if (otherPermissions.length > 0) {
            ActivityCompat.requestPermissions(this, otherPermissions,
                    REQUEST_PHOTO_PERMISSION);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PHOTO_PERMISSION) {
            // Permissions are checked again rather than read from grantResults; if any are still
            // missing the activity finishes with no result.
            String[] otherPermissions = PermissionsUtils.checkPhotoPermissions(this);
            if (otherPermissions.length != 0) {
                finish();
            } else {
                takePhoto();
            }
        }
    }
    //endregion

}
