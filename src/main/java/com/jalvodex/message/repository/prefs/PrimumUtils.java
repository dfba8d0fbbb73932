package com.jalvodex.message.repository.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;
import com.jalvodex.maps.utils.PreferenceUtilMap;

/**
 * The account's menu type, as the server gives it at login and with the account info, decides
 * whether the app runs with the short (primum) menu; the photo and map libraries are told too.
 */
public class PrimumUtils {
    private static final String KEY_MENU_TYPE = "menu_type";
    private static final String MENU_TYPE_SHORT = "short";

    public static void setMenuType(Context context, String menuType) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(KEY_MENU_TYPE, menuType).apply();
        PreferenceUtilPhoto.setPrimum(context, isPrimum(context));
        PreferenceUtilMap.setPrimum(context, isPrimum(context));
    }

    public static boolean isPrimum(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return MENU_TYPE_SHORT.equals(pref.getString(KEY_MENU_TYPE, ""));
    }
}
