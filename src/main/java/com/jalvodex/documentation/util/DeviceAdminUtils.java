/*
 * Checks and requests device-admin rights for PolicyAdmin. The check is meant to run first, and
 * enableDeviceAdmin only when it returns true.
 */
package com.jalvodex.documentation.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.receiver.PolicyAdmin;

public class DeviceAdminUtils {

    /**
     * True while PolicyAdmin is not an active device admin.
     */
    public static boolean isNeedRequestAdmin(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // When there is no device policy service, this returns false, so no activation is asked
        // for.
        return dpm != null && !dpm.isAdminActive(new ComponentName(context, PolicyAdmin.class));
    }

    /**
     * Opens the system screen that asks the user to activate PolicyAdmin.
     */
    public static void enableDeviceAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, PolicyAdmin.class));
        // The explanation text appears on the system's activation screen, where the user accepts
        // or declines.
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.device_admin_explanation));
        activity.startActivity(intent);
    }
}
