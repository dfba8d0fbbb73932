/*
 * Reads and writes three photo settings in the default SharedPreferences: the watermark flag, the
 * compression quality name and the primum flag. Every key comes from a string resource.
 */
package com.jalvodex.btsphotolibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.jalvodex.btsphotolibrary.R;

public class PreferenceUtilPhoto {

    public static boolean isWatermarkOn(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is a string resource read through Boolean.parseBoolean, so anything but
        // "true" (case-insensitive) means off.
        return sharedPreferences.getBoolean(context.getString(R.string.pr_photo_watermark), Boolean.parseBoolean(context.getString(R.string.pr_default_photo_watermark)));
    }

    public static String getCompressQuality(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the stored name exactly as setCompressQuality saved it, or the compress_normal
        // resource when nothing is stored.
        return sharedPreferences.getString(context.getString(R.string.pr_photo_compress_type), context.getResources().getString(R.string.compress_normal));
    }

    public static void setCompressQuality(Context context, String compressName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory values at once and writes to disk asynchronously.
        sharedPreferences.edit().putString(context.getString(R.string.pr_photo_compress_type), compressName).apply();
    }

    public static void setPrimum(Context context, boolean valueToSave) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(context.getString(R.string.pr_photo_lib_is_primum), valueToSave).apply();
    }

    public static boolean isPrimum(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setPrimum stores a value.
        return sharedPreferences.getBoolean(context.getString(R.string.pr_photo_lib_is_primum), false);
    }
}
