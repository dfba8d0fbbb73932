/*
 * Asks a background worker to send this device's messaging token, but skips the request while the
 * stored sent flag is set. A change of the stored app version clears that flag first.
 */
package com.jalvodex.documentation.fcm;

import android.content.Context;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.worker.WorkManagerHelper;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmUtils {

    public static void sendDeviceInfoOnServer(Context context) {
        // After an app update the device info has to be sent again
        if (!String.valueOf(95).equals(AccountUtils.getCurrentAppVersion(context))) {
            AccountUtils.setCurrentAppVersion(context, String.valueOf(95));
            AccountUtils.setIsDeviceInfoSend(context, false);
        }

        // This method only ever clears the flag; while it stays set, no token is requested.
        if (AccountUtils.isDeviceInfoSent(context)) {
            return;
        }

        // The token arrives asynchronously, after this method has returned. The worker starts on
        // both outcomes, with an empty string when the token is missing, and the failure is
        // logged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                WorkManagerHelper.startSendDeviceInfoWorker(context, task.getResult());
            } else {
                WorkManagerHelper.startSendDeviceInfoWorker(context, "");
                Logger.e(FcmUtils.class.getName(), "getInstanceId failed " + task.getException());
            }
        });
    }
}
