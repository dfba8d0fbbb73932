/*
 * Robolectric tests of the settings screen after a login against a fresh stub server. Each main
 * entry opens its own fragment, and the about screen mails a zipped log. The notification switches
 * write the values PreferenceUtil reads. The refresh interval moves sync between the alarm chain
 * and WorkManager. open clicks an entry, records which fragment now fills the container, then pops
 * the back stack so the next call starts from the main list again.
 */
package com.jalvodex.documentation.settings;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jalvodex.btsphotolibrary.settings.FragmentSettingsPhoto;
import com.jalvodex.documentation.R;
import com.jalvodex.documentation.settings.aboutapp.FragmentAboutApp;
import com.jalvodex.logger.Logger;
import com.jalvodex.maps.ui.settings.FragmentSettingsMap;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.repository.prefs.PreferenceUtil;
import com.jalvodex.message.traffic.FragmentTraffic;
import com.jalvodex.message.worker.sync.SyncDataWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivitySettings settings;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        assertEquals(Resource.Status.SUCCESS,
                await(DataRepository.getInstance(context).login("driver", "driver1", "")).status);
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FragmentSettingsMain main() {
        return (FragmentSettingsMain) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private Class<?> open(int key) {
        Preference preference = main().findPreference(context.getString(key));
        preference.performClick();
        // Idling the main looper lets the fragment transaction the click started commit before the
        // container is read.
        ShadowLooper.idleMainLooper();
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // popBackStackImmediate restores the main list right away; main() relies on it being the
        // fragment in the container.
        settings.getSupportFragmentManager().popBackStackImmediate();
        return shown.getClass();
    }

    @Test
    public void aboutMailsTheLogArchiveToTheDevelopers() throws Exception {
        // as on a device, the temporary folder (the log's) is the app's cache
        String tmp = System.getProperty("java.io.tmpdir");
        // java.io.tmpdir is a process-wide property, so it is restored in finally even if a click
        // throws.
        System.setProperty("java.io.tmpdir", context.getCacheDir().getPath());
        try {
            // FileProvider's static cache of roots is cleared before the log archive is shared.
            ServerTestSupport.resetFileProvider();
            Logger.i("SettingsTest", "a line of the log");
            main().findPreference(context.getString(R.string.key_about_app)).performClick();
            ShadowLooper.idleMainLooper();
            settings.findViewById(R.id.mailDevelopers).performClick();
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The send intent carries a mailto selector that fixes the recipient, and the read-grant
        // flag lets the receiving app open the attached content uri.
        assertEquals("mailto:support@mail.example", mail.getSelector().getDataString());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ZipInputStream zip = new ZipInputStream(context.getContentResolver()
                .openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            // The archive's first entry must contain the line logged above.
            zip.getNextEntry();
            assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("a line of the log"));
        }
    }

    @Test
    public void entriesOpenTheirScreens() {
        assertEquals(FragmentSettingsNotification.class, open(R.string.key_notification));
        assertEquals(FragmentSettingsPhoto.class, open(R.string.key_photo));
        assertEquals(FragmentSettingsMap.class, open(R.string.key_map));
        assertEquals(FragmentTraffic.class, open(R.string.key_traffic));
        assertEquals(FragmentAboutApp.class, open(R.string.key_about_app));
    }

    @Test
    public void notificationSwitchesAreTheOnesTheAppReads() {
        main().findPreference(context.getString(R.string.key_notification)).performClick();
        ShadowLooper.idleMainLooper();
        FragmentSettingsNotification notifications = (FragmentSettingsNotification)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Each click toggles one switch. The asserted results show the delivery switch ends off
        // and the unread switch ends on, under the keys PreferenceUtil reads.
        notifications.findPreference(context.getString(R.string.pr_notification_confirm_delivery)).performClick();
        notifications.findPreference(context.getString(R.string.pr_notification_unread)).performClick();
        assertFalse(PreferenceUtil.isNotificationConfirmDeliveryOn(context));
        assertTrue(PreferenceUtil.isNotificationUnreadOn(context));
    }

    @Test
    public void aNewRefreshIntervalReschedulesSync() throws Exception {
        ListPreference interval = main().findPreference(context.getString(R.string.pr_refresh_interval));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 60 seconds is 60000 ms, below WorkManager's 900000 ms periodic minimum. The alarm chain
        // therefore takes over, and the unique periodic work ends up cancelled.
        interval.setValue("60");
        waitUntil(() -> shadowOf(alarms).getNextScheduledAlarm() != null);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(SyncDataWorker.SYNC_DATA_WORK_NAME).get();
        assertEquals(WorkInfo.State.CANCELLED, work.get(work.size() - 1).getState());

        // 1800 seconds is 1800000 ms, at or above the minimum. The alarm is cancelled, and the
        // periodic work is enqueued again and left unfinished.
        interval.setValue("1800");
        waitUntil(() -> shadowOf(alarms).getNextScheduledAlarm() == null);
        work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(SyncDataWorker.SYNC_DATA_WORK_NAME).get();
        assertFalse(work.get(work.size() - 1).getState().isFinished());
    }
}
