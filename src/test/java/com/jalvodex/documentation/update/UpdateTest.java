/*
 * Tests the app-update flow against the stub server, after logging in as the driver account. A
 * check started from the settings' About screen posts a notification when the server holds a newer
 * version. The notification opens the update screen with its change list, and the package it
 * downloads is refused because it belongs to another app. A second test raises the installed
 * version so that no notification is posted. UpdateService is an IntentService run by hand on the
 * test thread through handleIntent.
 */
package com.jalvodex.documentation.update;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.settings.ActivitySettings;
import com.jalvodex.documentation.settings.FragmentSettingsMain;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        assertEquals(Resource.Status.SUCCESS,
                await(DataRepository.getInstance(context).login("driver", "driver1", "")).status);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionOnTheServerGivesTheNotificationAndAnApkOfAnotherAppIsRefused() {
        // About in the settings: the update check
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ((FragmentSettingsMain) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .findPreference(context.getString(R.string.key_about_app)).performClick();
        // Idling lets the About screen appear before its button is looked up.
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.checkUpdates).performClick();
        // The button starts the service rather than running the check itself; the intent is taken
        // from the shadow and run below.
        Intent check = shadowOf(settings).getNextStartedService();
        assertEquals(UpdateService.ACTION_CHECK_UPDATE_WITH_MESSAGE, check.getAction());
        // handleIntent calls onHandleIntent directly, so the notification exists once it returns.
        Robolectric.buildIntentService(UpdateService.class, check).create().handleIntent();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(95);
        // The text carries the server's version through the new_app_version format string.
        assertEquals(context.getString(R.string.new_app_version, "3.0.4"), shadowOf(notification).getContentText());
        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class, open).setup();
        UpdateActivity activity = controller.get();
        TextView changes = activity.findViewById(R.id.txtChanges);
        // The change list loads after the screen opens, so the test waits for it.
        waitUntil(() -> changes.getText().toString().contains("Исправлена отправка фото"));
        assertEquals(context.getString(R.string.new_app_version, "3.0.4"),
                ((TextView) activity.findViewById(R.id.tvAppVer)).getText().toString());

        // Pressing update downloads the package; because it belongs to another app, the screen
        // shows the update error, finishes, leaves no BTSDocumentation.apk in its files dir and
        // starts no installer.
        activity.findViewById(R.id.update).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(context.getString(R.string.toast_update_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "BTSDocumentation.apk").exists());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void versionsCompareByTheirNumbers() {
        // the installed 3.0.10 is newer than the server's 3.0.4
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "3.0.10";
        // Parts are compared as numbers, so 3.0.10 counts as newer than 3.0.4; a string comparison
        // would put 3.0.10 first because '1' sorts before '4', and it would then post a
        // notification.
        Robolectric.buildIntentService(UpdateService.class, new Intent(context, UpdateService.class)
                .setAction(UpdateService.ACTION_CHECK_UPDATE_WITH_MESSAGE)).create().handleIntent();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification under that id means the check found nothing newer.
        assertNull(shadowOf(manager).getNotification(95));
    }
}
