/*
 * Builds small device-related strings and URIs: a readable device line for the server and an
 * android.resource URI for a bundled resource.
 */
package com.jalvodex.message.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.jalvodex.logger.Logger;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getName();

    /**
     * One line for the server, e.g. "samsung SM-A515F, Android 11 (API 30), app 3.0.3".
     */
    public static String getDeviceInfo(Context context) {
        // Stays empty if the package lookup fails, so the device line is still built and sent,
        // just without a version.
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e);
        }
        return Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + ", app " + versionName;
    }

    /**
     * "android.resource://<package>/<id>", e.g. for a notification sound in res/raw.
     */
    public static Uri resourceUri(Context context, int resId) {
        // The resource is named by its numeric id, not its entry name.
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + resId);
    }
}
