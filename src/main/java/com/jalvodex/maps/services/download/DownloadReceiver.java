/*
 * Handles two DownloadManager broadcasts: a finished download of the map clears the stored
 * in-progress flag, and a tap on the download notification opens the downloads screen.
 */
package com.jalvodex.maps.services.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvodex.maps.ui.download.DownloadActivity;
import com.jalvodex.maps.utils.PreferenceUtilMap;

/**
 * Сообщения DownloadManager: по окончании загрузки карты (успешной или нет) снимает флаг
 * загрузки, по нажатию на уведомление открывает экран загрузок.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 is used when the extra is missing. The flag is cleared only when the ID equals
            // the stored map download ID, so other downloads leave it set.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == PreferenceUtilMap.getMapDownloadId(context)) {
                PreferenceUtilMap.setMapDownloadStatus(context, false);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            // NEW_TASK is required because a receiver's context is not an activity.
            context.startActivity(new Intent(context, DownloadActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
