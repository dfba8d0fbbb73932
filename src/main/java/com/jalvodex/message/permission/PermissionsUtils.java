/*
 * Static helpers that list the Android runtime permissions the app still lacks, and that store in
 * default shared preferences whether overlay permission has been asked for. Each check method
 * collects the permission names not yet granted into an array, so an empty array means there is
 * nothing to request. All grant checks go through ContextCompat.checkSelfPermission in the private
 * helpers.
 */
package com.jalvodex.message.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.jalvodex.message.R;
import com.jalvodex.message.repository.prefs.PrimumUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {


    /**
     * Reads the flag under the key taken from the string resource, and returns false when nothing
     * has been stored yet.
     */
    public static boolean isOverlayPermissionAsked(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pr_overlay_permission_asked), false);
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so a
     * following isOverlayPermissionAsked call already sees the new value.
     */
    public static void setOverlayPermissionAsked(Context context, boolean isAsked) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pr_overlay_permission_asked), isAsked)
                .apply();
    }

    /**
     * Names are added in a fixed order: camera, then storage, then fine location. For example,
     * with camera granted, storage missing and isPrimum false, the result is
     * [WRITE_EXTERNAL_STORAGE].
     */
    public static String[] checkPhotoPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        if (!isCameraGranted(context)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (!isStorageGranted(context)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Fine location is part of the photo set only when PrimumUtils.isPrimum returns true.
        if (PrimumUtils.isPrimum(context)){
            if (!isFineLocationGranted(context)) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * The result is either empty or holds just ACCESS_FINE_LOCATION.
     */
    public static String[] checkLocationPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        if (!isFineLocationGranted(context)) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as missing.
     */
    private static boolean isStorageGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isCameraGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isFineLocationGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
