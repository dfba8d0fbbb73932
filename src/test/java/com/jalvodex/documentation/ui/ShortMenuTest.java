/*
 * Covers the reduced menu that a restricted account lands on: its buttons and its options menu
 * each start their own screen, and on opening it asks for permissions in a fixed order. setUp logs
 * in as the short account through the repository, so the menu opens for a signed-in user. The
 * permission test moves through the overlay, device admin and battery steps by changing
 * Robolectric's shadowed system services between fresh builds of the menu.
 */
package com.jalvodex.documentation.ui;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.receiver.PolicyAdmin;
import com.jalvodex.documentation.settings.ActivitySettings;
import com.jalvodex.documentation.ui.activity.ActivityShortMenu;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.ui.activity.ActivityNewPhotos;
import com.jalvodex.message.ui.activity.InfoMessageActivity;
import com.jalvodex.message.ui.activity.MessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShortMenuTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        assertEquals(Resource.Status.SUCCESS,
                await(DataRepository.getInstance(context).login("short", "short1", "")).status);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String started(FragmentActivity activity) {
        // Takes the intent off the shadow's queue, so each call sees only the next start; it
        // throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        ActivityShortMenu menu = Robolectric.buildActivity(ActivityShortMenu.class).setup().get();
        ShadowLooper.idleMainLooper();
        // On opening, the menu first starts a permission screen; draining it here leaves started()
        // to read only each button's screen.
        shadowOf(menu).getNextStartedActivity(); // the permission step

        menu.findViewById(R.id.ivPhoto).performClick();
        assertEquals(ActivityNewPhotos.class.getName(), started(menu));
        menu.findViewById(R.id.ivMessages).performClick();
        assertEquals(MessageListActivity.class.getName(), started(menu));
        menu.findViewById(R.id.btnInfo).performClick();
        assertEquals(InfoMessageActivity.class.getName(), started(menu));
        // Settings sits in the options menu, so it is clicked through the shadow rather than
        // through a view.
        shadowOf(menu).clickMenuItem(R.id.settings);
        assertEquals(ActivitySettings.class.getName(), started(menu));
    }

    @Test
    public void permissionStepsComeInTurn() {
        ActivityShortMenu menu = Robolectric.buildActivity(ActivityShortMenu.class).setup().get();
        ShadowLooper.idleMainLooper();
        // first the overlay, for the delivery confirmation window
        DialogFragment overlay = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("permissionDialog");
        ((AlertDialog) overlay.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining the overlay shows a toast and the menu moves on to the next step instead of
        // finishing.
        assertEquals(context.getString(R.string.string_permission_overlay_denied), ShadowToast.getTextOfLatestToast());

        // then the device admin
        Intent admin = shadowOf(menu).getNextStartedActivity();
        // The admin step is the system's add-device-admin intent, naming PolicyAdmin as the
        // component to activate.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName policyAdmin = new ComponentName(context, PolicyAdmin.class);
        assertEquals(policyAdmin, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // once the admin is active, the battery optimisation; the overlay is not asked again
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(policyAdmin);
        // The steps are checked when the menu is built, so a fresh activity is needed to see the
        // admin as active.
        ActivityShortMenu again = Robolectric.buildActivity(ActivityShortMenu.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(again).getNextStartedActivity().getAction());

        // Once the package is exempt from battery optimisation, no step is left and the next menu
        // starts nothing.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
        ActivityShortMenu done = Robolectric.buildActivity(ActivityShortMenu.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(done).getNextStartedActivity() == null);
    }
}
