/*
 * Reads and writes map settings in the default shared preferences, each under a key taken from a
 * string resource: the map type, the download state and id of a map file, and a premium flag.
 * Setters use apply(), which updates the in-memory values at once and writes to disk in the
 * background. A getter called right after a setter therefore sees the new value.
 */
package com.jalvodex.maps.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.jalvodex.maps.R;

public class PreferenceUtilMap {

    /**
     * Uses the same key and default as MapFactory, so both resolve an unset preference to the
     * Google normal value.
     */
    public static String getMapType(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pr_map_type),
                        context.getString(R.string.pr_google_normal));
    }


    public static void setMapType(Context context, @NonNull String mapType) {

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(R.string.pr_map_type), mapType)
                .apply();
    }


    public static void setMapDownloadStatus(Context context, boolean isDownloading) {

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.pr_is_map_file_downloading), isDownloading)
                .apply();
    }

    /**
     * False when the flag was never stored.
     */
    public static boolean getMapDownloadStatus(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pr_is_map_file_downloading), false);
    }

    public static void setMapDownloadId(Context context, long downloadId) {

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(context.getString(R.string.pr_map_download_id), downloadId)
                .apply();
    }

    public static long getMapDownloadId(Context context) {

        // Gives -1 when no id has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(context.getString(R.string.pr_map_download_id), -1);
    }


    public static void setPrimum(Context context, boolean isPremium) {

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.pr_map_lib_is_primum), isPremium)
                .apply();
    }

    public static boolean isPrimum(Context context) {

        // False until setPrimum stores true.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pr_map_lib_is_primum), false);
    }
}
