/*
 * Posts the new-version notification. Tapping it opens UpdateActivity with the version in an
 * extra.
 */
package com.jalvodex.documentation.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.update.UpdateActivity;

public class NotificationUtil {

    private static final String CHANNEL_UPDATE = "update";
    /**
     * One fixed ID, so a later version check replaces the earlier notification instead of stacking
     * a second one.
     */
    private static final int ID_UPDATE = 95;

    /**
     * A notification about the new version that opens UpdateActivity. When the user asked for the
     * check (showUpdateInfo) it alerts; the background check posts it quietly.
     */
    public static void sendUpdateNotification(Context context, String newVersion, boolean showUpdateInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every call. Creating a channel that already exists doesn't duplicate it.
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_UPDATE, context.getString(R.string.notification_channel_update),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra(UpdateActivity.KEY_APP_VER, newVersion);
        // With request code 95 and FLAG_UPDATE_CURRENT, the one PendingIntent is updated to carry
        // the newest version string in its extra.
        PendingIntent contentIntent = PendingIntent.getActivity(context, ID_UPDATE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOnlyAlertOnce keeps a replacement of a still-visible notification from sounding
        // again. Priority matters only below Android 8; from there on the channel's importance
        // rules.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_UPDATE)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.notification_update_title))
                .setContentText(context.getString(R.string.new_app_version, newVersion))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSilent(!showUpdateInfo)
                .setPriority(showUpdateInfo ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW);
        NotificationManagerCompat.from(context).notify(ID_UPDATE, builder.build());
    }
}
