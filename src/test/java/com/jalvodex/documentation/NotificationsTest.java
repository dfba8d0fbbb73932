/*
 * Each test logs in against a fresh stub server, then drives DataRepository directly and checks
 * the outcome on Robolectric's notification manager or window manager. Work on the repository's
 * disk thread is awaited with onDisk and waitUntil, and main-thread work is flushed by idling the
 * main looper. setUp also grants the overlay permission and opens a plain activity whose window
 * manager is inspected.
 */
package com.jalvodex.documentation;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvodex.message.R;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.net.retrofit.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * Notifications through the app's MessageLibraryListener: one per sender, cancelled when its
 * messages are read; and the "delivered" window over the current screen after a sent message,
 * when the delivery-confirmation setting is on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DataRepository repository;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        // Login must succeed before any test runs; every later call depends on the session it sets
        // up.
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        ShadowSettings.setCanDrawOverlays(true);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int deliveredWindows() {
        WindowManager windowManager = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists every view added through it, including any overlay the
        // app adds.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        int count = 0;
        for (View view : views) {
            // A view counts only if it is a group whose first child is a TextView showing the
            // delivered text. Other added views are skipped.
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof TextView
                    && context.getString(R.string.util_message_delivered).equals(
                    ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString())) {
                count++;
            }
        }
        return count;
    }

    private void sendAndWait(String text) {
        repository.newMessageToAdmin(text, null);
        // Sending counts as done only when both hold: the local unsent list is empty, and the
        // server holds a message with this text.
        waitUntil(() -> onDisk(repository, () -> repository.getDatabase().messageDao().getNotSendMessageList().isEmpty())
                && server.getMessages("driver").stream().anyMatch(m -> text.equals(m.description)));
        // the window is added on the main thread after the disk thread is done
        onDisk(repository, () -> true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingASendersMessagesCancelsItsNotification() {
        // The server's seed data has new messages from two senders, so two notifications are
        // expected, one per sender.
        repository.getNewMessages();
        NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);

        // Marks one message from sender "102" as read. That sender's notification is cancelled,
        // and the one left belongs to the other sender.
        repository.resetMessageIsNew(Collections.singleton("seed-102-1"), "102", null);

        waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals("Офис", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void theDeliveredWindowFollowsTheSetting() {
        // commit writes synchronously, so the setting is in place before the message is sent.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pr_notification_confirm_delivery), false).commit();
        sendAndWait("Выехал");
        assertEquals(0, deliveredWindows());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pr_notification_confirm_delivery), true).commit();
        sendAndWait("На месте");
        assertEquals(1, deliveredWindows());
    }
}
