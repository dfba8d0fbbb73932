/*
 * Each getter reads one key from the default shared preferences with a fixed fallback. Each setter
 * or reset writes with apply(), which changes the in-memory value at once and saves to disk in the
 * background. The two sync markers are stored as strings, and a reset removes the key, so the next
 * read returns "0" again.
 */
package com.jalvodex.message.repository.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvodex.message.R;

/**
 * Static accessors over the default shared preferences for the sync markers and the user's
 * settings. The settings keys are string resources, shared with the settings screens.
 */
public class PreferenceUtil {
    private static final String KEY_LAST_UPDATE_TIMESTAMP = "last_update_timestamp";
    private static final String KEY_INFO_MESSAGE_LAST_DT = "info_message_last_dt";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * "0" until the first sync stored the server's timestamp.
     */
    public static String getLastUpdateTimestamp(Context context) {
        return getPreferences(context).getString(KEY_LAST_UPDATE_TIMESTAMP, "0");
    }

    public static void setLastUpdateTimestamp(Context context, String timestamp) {
        // Stores whatever string the caller passes, unchecked; getLastUpdateTimestamp returns it
        // unchanged.
        getPreferences(context).edit().putString(KEY_LAST_UPDATE_TIMESTAMP, timestamp).apply();
    }

    public static void resetLastUpdateTimestamp(Context context) {
        getPreferences(context).edit().remove(KEY_LAST_UPDATE_TIMESTAMP).apply();
    }

    /**
     * "0" means no info message was fetched yet.
     */
    public static String getInfoMessageLastDt(Context context) {
        return getPreferences(context).getString(KEY_INFO_MESSAGE_LAST_DT, "0");
    }

    public static void setInfoMessageLastDt(Context context, String lastDt) {
        getPreferences(context).edit().putString(KEY_INFO_MESSAGE_LAST_DT, lastDt).apply();
    }

    public static void resetInfoMessageLastDt(Context context) {
        getPreferences(context).edit().remove(KEY_INFO_MESSAGE_LAST_DT).apply();
    }

    /**
     * Removing the key, rather than writing a value, makes each reader fall back to its own
     * default.
     */
    public static void resetRefreshInterval(Context context) {
        getPreferences(context).edit()
                .remove(context.getString(R.string.pr_refresh_interval)).apply();
    }

    /**
     * Defaults to true while the user never changed it; the unread and night-theme settings
     * default to false instead.
     */
    public static boolean isNotificationConfirmDeliveryOn(Context context) {
        return getPreferences(context).getBoolean(
                context.getString(R.string.pr_notification_confirm_delivery), true);
    }

    public static boolean isNotificationUnreadOn(Context context) {
        return getPreferences(context).getBoolean(
                context.getString(R.string.pr_notification_unread), false);
    }

    public static boolean isNightTheme(Context context) {
        return getPreferences(context).getBoolean(context.getString(R.string.pr_night_theme), false);
    }

    /**
     * isNightTheme sees the new value at once, since apply() updates memory before disk.
     */
    public static void setNightTheme(Context context, boolean isNightTheme) {
        getPreferences(context).edit()
                .putBoolean(context.getString(R.string.pr_night_theme), isNightTheme).apply();
    }
}
