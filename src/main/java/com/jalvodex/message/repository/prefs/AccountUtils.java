/*
 * Stores the logged-in account's session values and feature flags in the app's default
 * SharedPreferences as key/value pairs. The plain getters fall back to "" for strings, false for
 * booleans, and "900" for dataUpdate, so an unset value never comes back as null. Every setter
 * writes one key with apply(), which updates the in-memory copy at once and persists to disk in
 * the background. Two readers derive their result instead of returning a stored value: isTrackerOn
 * tests the stored IMEI and isPlannerAllowAddRest tests the parent user id. No method validates
 * values, so whatever was last stored is returned.
 */
package com.jalvodex.message.repository.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvodex.message.repository.db.entity.StatusAction;
import com.google.gson.Gson;

/**
 * Static helpers with no state of their own. Each call fetches the default SharedPreferences from
 * the given Context, so any Context of the app reads and writes the same store.
 */
public class AccountUtils {
    /**
     * Unlike the other keys, this one is public and non-final. setCurrentStatusAction writes a
     * StatusAction's Gson JSON under it, and no getter in this class reads it back.
     */
    public static String KEY_CURRENT_STATUS_ACTION_JSON = "key_current_status_action_json";

    /**
     * These key names identify stored values. Renaming one makes values saved under the old name
     * unreachable, because reads would look up the new name.
     */
    private static final String ANDROID_IMEI = "android_imei";
    private static final String IS_MESSENGER_ON = "is_messenger_on";
    private static final String IS_PLANNER_ON = "is_planner_on";
    private static final String IS_PLANNER_ADMIN_ON = "is_planner_admin_on";
    private static final String IS_PLANNER_ALLOW_ADD_TASK = "is_planner_allow_add_task";
    private static final String IS_ALLOW_STATUSES = "is_allow_statuses";
    private static final String KEY_TOKEN = "token_key";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PARENT_USER_ID = "parent_user_id";
    private static final String KEY_FCM_ID = "fcm_id";
    private static final String IS_DEVICE_INFO_SENT_TO_SERVER = "is_device_info_sent";
    private static final String KEY_USER_LOGIN = "user_login";
    private static final String KEY_PHOTO_ID = "photo_id";
    private static final String KEY_LOGO_URL = "logo_url";
    private static final String KEY_CURRENT_APP_VERSION = "current_app_version";
    private static final String KEY_DATA_UPDATE = "data_update";

    /**
     * Returns true once any non-empty IMEI has been stored. With none stored, getAndroidImei
     * returns "" and this returns false.
     */
    public static boolean isTrackerOn(Context context) {
        String imei = getAndroidImei(context);
        return !imei.isEmpty();
     }

    /**
     * Returns the stored interval as a string, or "900" when nothing has been set. Parsing it into
     * a number is left to the caller.
     */
    public static String dataUpdate(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_DATA_UPDATE, "900");
    }

    public static void setDataUpdate(Context context, String time){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_DATA_UPDATE, time).apply();
    }

    /**
     * Returns false until setIsMessengerOn(true) has been called. The other flag getters below
     * behave the same way for their own keys.
     */
    public static boolean isMessengerOn(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(IS_MESSENGER_ON, false);
    }

    public static boolean isPlannerOn(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(IS_PLANNER_ON, false);
    }

    public static boolean isPlannerAdminOn(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(IS_PLANNER_ADMIN_ON, false);
    }

    public static boolean isPlannerAllowAddTask(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(IS_PLANNER_ALLOW_ADD_TASK, false);
    }

    public static boolean isAllowStatuses(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(IS_ALLOW_STATUSES, false);
    }

    /**
     * Compares the stored parent id literally with "0". "0" gives false. Any other value gives
     * true, including "42" and the "" returned when no parent id was ever stored.
     */
    public static boolean isPlannerAllowAddRest(Context context) {
        String parentId = getParentUserId(context);
        return !parentId.equals("0");
    }

    public static String getAndroidImei(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(ANDROID_IMEI, "");
    }

    public static String getToken(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_TOKEN, "");
    }

    public static String getLogoUrl(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_LOGO_URL, "");
    }

    public static String getUserId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_USER_ID, "");
    }

    public static String getUserName(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_USER_NAME, "");
    }

    /**
     * The parent id is kept as a string, so a stored "00" does not equal "0" and
     * isPlannerAllowAddRest treats it as having a parent.
     */
    public static String getParentUserId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_PARENT_USER_ID, "");
    }

    public static String getFcmId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_FCM_ID, "");}

    public static boolean isDeviceInfoSent(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(IS_DEVICE_INFO_SENT_TO_SERVER, false);
    }

    /**
     * Each flag setter overwrites only its own boolean. The flags are independent, so turning the
     * planner off leaves the admin and add-task flags as they were stored.
     */
    public static void setIsPlannerOn(Context context, boolean isPlannerOn) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(IS_PLANNER_ON, isPlannerOn).apply();
    }

    public static void setIsPlannerAdminOn(Context context, boolean isPlannerAdminOn) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(IS_PLANNER_ADMIN_ON, isPlannerAdminOn).apply();
    }

    public static void setIsPlannerAllowAddTask(Context context, boolean isPlannerAllowAddTask) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(IS_PLANNER_ALLOW_ADD_TASK, isPlannerAllowAddTask).apply();
    }

    public static void setIsMessengerOn(Context context, boolean isMessengerOn) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(IS_MESSENGER_ON, isMessengerOn).apply();
    }

    public static void setIsAllowStatuses(Context context, boolean isAllowStatuses) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(IS_ALLOW_STATUSES, isAllowStatuses).apply();
    }

    /**
     * Serializes the action with a fresh Gson instance. A null action is stored as the JSON text
     * "null" rather than removing the key.
     */
    public static void setCurrentStatusAction(Context context, StatusAction action) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_CURRENT_STATUS_ACTION_JSON, new Gson().toJson(action)).apply();
    }

    /**
     * For any String setter here, SharedPreferences treats a null value as removing the key, so
     * the matching getter then returns its default.
     */
    public static void setAndroidImei(Context context, String imei) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(ANDROID_IMEI, imei).apply();
    }

    public static void setToken(Context context, String token) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_TOKEN, token).apply();
    }

    public static void setLogoUrl(Context context, String logoUrl) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_LOGO_URL, logoUrl).apply();
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_USER_ID, userId).apply();
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public static void setParentUserId(Context context, String parentUserId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_PARENT_USER_ID, parentUserId).apply();
    }

    public static void setFcmId(Context context, String fcmId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_FCM_ID, fcmId).apply();
    }

    /**
     * Writes the flag that isDeviceInfoSent reads. That flag starts false, so device info counts
     * as unsent until this is called with true.
     */
    public static void setIsDeviceInfoSend(Context context, boolean isSend) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(IS_DEVICE_INFO_SENT_TO_SERVER, isSend).apply();
    }

    public static String getUserLogin(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_USER_LOGIN, "");
    }

    /**
     * The stored login is independent of the token; setting one neither clears nor changes the
     * other.
     */
    public static void setUserLogin(Context context, String login) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_USER_LOGIN, login).apply();
    }

    public static String getPhotoId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_PHOTO_ID, "");
    }

    public static void setPhotoId(Context context, String photoId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_PHOTO_ID, photoId).apply();
    }

    /**
     * Returns "" until setCurrentAppVersion has been called once.
     */
    public static String getCurrentAppVersion(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(KEY_CURRENT_APP_VERSION, "");
    }

    public static void setCurrentAppVersion(Context context, String currentAppVersion) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_CURRENT_APP_VERSION, currentAppVersion).apply();
    }
}
