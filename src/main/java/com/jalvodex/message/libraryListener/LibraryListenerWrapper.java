/*
 * Keeps one process-wide forwarder around a MessageLibraryListener and relays library events to
 * it, checking the listener for null before each call. init must run before getInstance, which
 * otherwise throws; calling init again replaces the instance and its listener.
 */
package com.jalvodex.message.libraryListener;

import android.net.Uri;

import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.Receiver;

import java.util.HashMap;
import java.util.List;

/**
 * Обертка для callback {@link MessageLibraryListener}
 * Проверяет listener на null перед каждым обращением
 */
public class LibraryListenerWrapper {

    private static LibraryListenerWrapper instance;

    /**
     * Accepts null; the wrapper then exists, but every forwarding method silently does nothing.
     */
    public static void init(MessageLibraryListener libraryListener) {
        instance = new LibraryListenerWrapper(libraryListener);
    }

    private final MessageLibraryListener callback;

    private LibraryListenerWrapper(MessageLibraryListener callback) {
        this.callback = callback;
    }

    /**
     * Throws rather than returning null, so a missing init shows up as an exception at the first
     * use.
     */
    public synchronized static LibraryListenerWrapper getInstance() {
        if (instance == null) {
            throw new NullPointerException("LibraryListenerWrapper not initialized");
        }
        return instance;
    }

    /**
     * Names differ from the listener's: showMsgForPlanner maps to onMsgForPlanner,
     * showMsgForMessenger to onMsgForMessenger, and the cancel methods to their onCancel
     * counterparts; arguments pass through unchanged.
     */
    public void showMsgForPlanner(HashMap<String, Integer> messageCount) {
        if (callback != null) callback.onMsgForPlanner(messageCount);
    }

    public void showMsgForMessenger(HashMap<Receiver, List<Message>> messageMap, Uri uri) {
        if (callback != null) callback.onMsgForMessenger(messageMap, uri);
    }

    public void cancelOneReceiverNotification(String receiverId) {
        if (callback != null) callback.onCancelOneReceiverNotification(receiverId);
    }

    public void cancelAllReceiverNotifications() {
        if (callback != null) callback.onCancelAllReceiverNotifications();
    }

    public void onReadTaskMessages(String taskId) {
        if (callback != null) callback.onReadTaskMessages(taskId);
    }

    public void onTrackerCommandMessage(Message message) {
        if (callback != null) callback.onTrackerCommandMessage(message);
    }

    public void onNewInfoMessage(int infoCount, Uri uri) {
        if (callback != null) callback.onNewInfoMessage(infoCount, uri);
    }

    public void onReadInfoMessage() {
        if (callback != null) callback.onReadInfoMessage();
    }

    public void onLogin() {
        if (callback != null) callback.onLogin();
    }

    public void onLogout() {
        if (callback != null) callback.onLogout();
    }

    public void onAuthorizationFailed() {
        if (callback != null) callback.onAuthorizationFailed();
    }
}
