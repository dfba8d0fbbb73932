/*
 * Callback contract handed to LibraryListenerWrapper.init; the wrapper calls each of these eleven
 * methods from its matching forwarding method with the arguments unchanged.
 */
package com.jalvodex.message.libraryListener;

import android.net.Uri;

import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.Receiver;

import java.util.HashMap;
import java.util.List;

public interface MessageLibraryListener {
    void onNewInfoMessage(int infoMessagesCount, Uri notificationSound);

    void onMsgForPlanner(HashMap<String, Integer> taskCountMap);

    /**
     * Gets the map of Receiver to its Message list and the sound Uri exactly as given to
     * showMsgForMessenger.
     */
    void onMsgForMessenger(HashMap<Receiver, List<Message>> notifyMap, Uri notificationSound);

    void onCancelOneReceiverNotification(String receiverId);

    void onCancelAllReceiverNotifications();

    void onReadInfoMessage();

    void onReadTaskMessages(String taskId);

    void onTrackerCommandMessage(Message message);

    void onAuthorizationFailed();

    void onLogout();

    void onLogin();
}
