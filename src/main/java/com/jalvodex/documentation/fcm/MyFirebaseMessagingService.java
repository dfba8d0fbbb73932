/*
 * Handles messaging callbacks: each incoming message starts a data sync, and a new token is sent
 * to the server.
 */
package com.jalvodex.documentation.fcm;

import androidx.annotation.NonNull;

import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.worker.WorkManagerHelper;
import com.jalvodex.message.worker.sync.SyncHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The message content is not read; every push starts the same sync.
        SyncHelper.startSyncData(this);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Clearing the flag makes a later FcmUtils.sendDeviceInfoOnServer call send again instead
        // of returning early.
        AccountUtils.setIsDeviceInfoSend(getApplicationContext(), false);
        WorkManagerHelper.startSendDeviceInfoWorker(getApplicationContext(), token);
    }

}
