package com.jalvodex.btsphotolibrary.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    /**
     * Returns the permissions the camera screen still lacks: the camera, and below Android 10 the
     * shared storage that FileUtils.getFilePath writes to there. Empty means all are granted.
     */
    public static String[] checkPhotoPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        if (!isGranted(context, Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
