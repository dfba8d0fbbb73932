/*
 * Links the app to the message library as its listener and turns the library's callbacks into
 * system notifications. onCreate prepares Firebase, the file provider authority, the listener and
 * the notification channels before any callback can post. Every notification is built by
 * notification(), which opens the app's launch screen when tapped. Receiver and task notifications
 * are posted under a tag plus an ID hashed from their key, so the cancel callbacks can rebuild the
 * same pair. Info messages use one fixed ID.
 */
package com.jalvodex.documentation;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.logger.Logger;
import com.jalvodex.message.libraryListener.LibraryListenerWrapper;
import com.jalvodex.message.libraryListener.MessageLibraryListener;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.prefs.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets up what the libraries need before anything runs: Firebase, the message library's listener,
 * which shows the app's notifications, the file provider authority and WorkManager (initialised on
 * demand with the default configuration).
 */
public class DocumentationApp extends Application implements MessageLibraryListener,
        Configuration.Provider {
    private static final String TAG = "DocumentationApp";
    private static final String CHANNEL_MESSAGES = "messages";
    private static final String CHANNEL_INFO_MESSAGES = "info_messages";
    /**
     * The tags keep receiver and task notifications apart in the notification manager. A receiver
     * and a task whose keys hash alike then don't replace each other, and
     * onCancelAllReceiverNotifications can pick out receivers by tag.
     */
    private static final String TAG_RECEIVER = "receiver";
    private static final String TAG_TASK = "task";
    /**
     * A fixed ID with no tag, so each info-message notification replaces the one before, and
     * onReadInfoMessage cancels it by this ID.
     */
    private static final int ID_INFO_MESSAGES = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase's init provider has done this already where the host starts providers first
        FirebaseApp.initializeApp(this);
        // Built from the package name, so a package p yields the authority "p.fileprovider".
        FileUtils.setFileProviderAuthority(getPackageName() + ".fileprovider");
        LibraryListenerWrapper.init(this);
        createNotificationChannels();
        // The night theme chosen in the drawer stays after a restart
        AppCompatDelegate.setDefaultNightMode(PreferenceUtil.isNightTheme(this)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // No custom settings. WorkManager gets its defaults when it initialises through this
        // provider.
        return new Configuration.Builder().build();
    }

    private void createNotificationChannels() {
        // Channels exist only from Android 8. On older versions notifications are posted without
        // one, and the channel ID is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Chat messages and task counts share this high-importance channel. Info messages get
        // their own channel with default importance.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGES,
                getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_INFO_MESSAGES,
                getString(R.string.notification_channel_info_messages), NotificationManager.IMPORTANCE_DEFAULT));
    }

    private NotificationCompat.Builder notification(String channel, String title, String text,
                                                    Uri sound) {
        // Tapping any of these notifications opens the app's launch activity. Request code 0 with
        // FLAG_UPDATE_CURRENT makes them all share one PendingIntent. FLAG_IMMUTABLE is required
        // from Android 12.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // On Android 8 and later the channel's sound setting decides anyway, so this sound matters
        // only on older versions.
        if (sound != null) {
            builder.setSound(sound, AudioAttributes.CONTENT_TYPE_SONIFICATION);
        }
        return builder;
    }

    /**
     * One notification per sender, with the count and the text of its last new message.
     */
    @Override
    public void onMsgForMessenger(HashMap<Receiver, List<Message>> notifyMap, Uri notificationSound) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        for (Map.Entry<Receiver, List<Message>> entry : notifyMap.entrySet()) {
            List<Message> messages = entry.getValue();
            // A receiver with no messages gets no notification, which also keeps get(size - 1)
            // from failing on an empty list.
            if (messages == null || messages.isEmpty()) {
                continue;
            }
            // With three messages, the text is the plural string for 3, then ": " and the
            // description of the last message in the list.
            String text = getResources().getQuantityString(R.plurals.notification_new_messages,
                    messages.size(), messages.size()) + ": "
                    + messages.get(messages.size() - 1).getDescription();
            // Same tag and same ID for the same receiver, so a new batch replaces that receiver's
            // earlier notification instead of adding a second one.
            manager.notify(TAG_RECEIVER, entry.getKey().getId().hashCode(),
                    notification(CHANNEL_MESSAGES, entry.getKey().getName(), text, notificationSound)
                            .setNumber(messages.size()).build());
        }
    }

    @Override
    public void onMsgForPlanner(HashMap<String, Integer> taskCountMap) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        for (Map.Entry<String, Integer> entry : taskCountMap.entrySet()) {
            // One notification per task key, with the plural count as its text and no sound.
            manager.notify(TAG_TASK, entry.getKey().hashCode(), notification(CHANNEL_MESSAGES,
                    getString(R.string.notification_task, entry.getKey()),
                    getResources().getQuantityString(R.plurals.notification_new_messages,
                            entry.getValue(), entry.getValue()), null).build());
        }
    }

    @Override
    public void onNewInfoMessage(int infoMessagesCount, Uri notificationSound) {
        NotificationManagerCompat.from(this).notify(ID_INFO_MESSAGES, notification(
                CHANNEL_INFO_MESSAGES, getString(R.string.notification_info_messages),
                getResources().getQuantityString(R.plurals.notification_new_messages,
                        infoMessagesCount, infoMessagesCount), notificationSound)
                .setNumber(infoMessagesCount).build());
    }

    @Override
    public void onCancelOneReceiverNotification(String dbId) {
        // Hashes dbId the way onMsgForMessenger hashes the receiver's ID, so this cancel matches
        // only when both are the same value.
        NotificationManagerCompat.from(this).cancel(TAG_RECEIVER, dbId.hashCode());
    }

    @Override
    public void onCancelAllReceiverNotifications() {
        // getActiveNotifications needs Android 6. Older versions drop every notification of the
        // app, including the task and info ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NotificationManagerCompat.from(this).cancelAll();
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            // Only receiver notifications are removed; task and info notifications stay.
            if (TAG_RECEIVER.equals(shown.getTag())) {
                manager.cancel(shown.getTag(), shown.getId());
            }
        }
    }

    @Override
    public void onReadInfoMessage() {
        NotificationManagerCompat.from(this).cancel(ID_INFO_MESSAGES);
    }

    @Override
    public void onReadTaskMessages(String taskId) {
        NotificationManagerCompat.from(this).cancel(TAG_TASK, taskId.hashCode());
    }

    /**
     * The app has no tracker of its own, so a tracker command is only recorded.
     */
    @Override
    public void onTrackerCommandMessage(Message message) {
        Logger.i(TAG, "tracker command: " + message.getDescription());
    }

    @Override
    public void onAuthorizationFailed() {
        Logger.i(TAG, "authorization failed, user data wiped");
        // Clears everything, since the wiped data no longer backs any shown notification.
        NotificationManagerCompat.from(this).cancelAll();
    }

    @Override
    public void onLogout() {
        NotificationManagerCompat.from(this).cancelAll();
    }

    @Override
    public void onLogin() {
        Logger.i(TAG, "login");
    }
}
