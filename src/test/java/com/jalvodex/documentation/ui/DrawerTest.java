/*
 * Drives the messenger's navigation drawer under Robolectric against a server started fresh for
 * each test. It covers the header's user and status, the menu items that open other screens, the
 * unread badge on info messages, the night-theme switch and log-out. setUp logs in as the driver
 * account through the repository before the messenger is built, so the messenger opens with a
 * stored session. The open helper taps one menu item with the drawer open and reads back the
 * activity that tap started. The info-board test also covers that screen's camera and storage
 * permission request.
 */
package com.jalvodex.documentation.ui;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.settle;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jalvodex.documentation.R;
import com.jalvodex.documentation.settings.ActivitySettings;
import com.jalvodex.documentation.ui.activity.ActivityMessenger;
import com.jalvodex.documentation.ui.activity.InfoMessagesActivity;
import com.jalvodex.documentation.ui.activity.LoginActivity;
import com.jalvodex.maps.ui.map.MapActivity;
import com.jalvodex.message.documentation.activities.DocsListActivity;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.repository.prefs.PreferenceUtil;
import com.jalvodex.message.status.ActivityNewStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Robolectric's application context, read by the preference and account helpers used in the
     * assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Fetched from getInstance once the server is up; tests start syncs through it and read its
     * database directly.
     */
    private DataRepository repository;
    private ActivityMessenger messenger;
    private NavigationView drawer;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        // The login must end in SUCCESS before the messenger is built, so a failing login stops
        // every test here rather than in a later, less clear assertion.
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        // setup() runs create, start and resume, so the drawer, its menu and its header are
        // inflated when it returns.
        messenger = Robolectric.buildActivity(ActivityMessenger.class).setup().get();
        drawer = messenger.findViewById(R.id.nvDrawer);
        // the messenger sends the device info (here without a push token)
        waitUntil(() -> AccountUtils.isDeviceInfoSent(context));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the drawer item and returns the screen it opens. */
    private String open(int itemId) {
        DrawerLayout layout = messenger.findViewById(R.id.drawer_layout);
        // Opening without animation and then idling the main looper lets the drawer's listeners
        // run before the item is tapped.
        layout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        // Runs the menu's item-selected handling as a tap would; flag 0 asks for no extra
        // behaviour.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        // the drawer's closing animation ends
        layout.closeDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call to open
        // sees only the screen started by its own tap.
        return shadowOf(messenger).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerShowsTheUserAndStatusAndItemsOpenTheirScreens() {
        View header = drawer.getHeaderView(0);
        assertEquals("Иван Петров", ((TextView) header.findViewById(R.id.tv_user_name)).getText().toString());
        TextView status = header.findViewById(R.id.status);
        // The status line is filled later than the name, so it is waited for rather than asserted
        // at once; its two lines are joined by a newline.
        waitUntil(() -> status.getText().toString().equals("Рабочий день\nНа линии"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_client_logo).getVisibility());
        status.performClick();
        assertEquals(ActivityNewStatus.class.getName(), shadowOf(messenger).getNextStartedActivity().getComponent().getClassName());

        assertEquals(InfoMessagesActivity.class.getName(), open(R.id.info_messages));
        assertEquals(ActivitySettings.class.getName(), open(R.id.nav_settings));
        assertEquals(DocsListActivity.class.getName(), open(R.id.nav_docs));
        assertEquals(MapActivity.class.getName(), open(R.id.nav_map));
        // Opening the four screens leaves the messenger running behind them instead of finishing
        // it.
        assertFalse(messenger.isFinishing());
    }

    @Test
    public void unreadInfoMessagesShowTheirCountOnTheDrawer() {
        repository.getNewMessages();
        // Once five messages are stored, the first sync is done; at that point the badge must
        // still be hidden.
        waitUntil(() -> onDisk(repository, () -> repository.getDatabase().infoMessageDao().getAll().size()) == 5);
        TextView badge = drawer.getMenu().findItem(R.id.info_messages).getActionView().findViewById(R.id.unreadCount);
        assertEquals(View.GONE, badge.getVisibility());
        // the login's syncs and this one fetched the board alike; the last answer must not be theirs
        settle(repository);
        // A sixth message added only after the earlier fetches have settled is the one that must
        // turn the badge on with a count of 1.
        server.addInfoMessage("20", "Новое расписание смен");
        repository.getNewMessages();
        waitUntil(() -> onDisk(repository, () -> repository.getDatabase().infoMessageDao().getAll().size()) == 6);
        // Visibility and text are tested in one condition, so a badge shown with a stale count
        // does not pass.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
    }

    @Test
    public void infoMessagesAskForThePhotoPermissionsAndCloseWithoutThem() {
        InfoMessagesActivity board = Robolectric.buildActivity(InfoMessagesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The request is a DialogFragment tagged permissionDialog, found only after the looper has
        // idled and the fragment has been committed.
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment)
                board.getSupportFragmentManager().findFragmentByTag("permissionDialog");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining shows the app's own error toast, read through LoginTest.errorToast, and
        // finishes the board.
        assertEquals(context.getString(R.string.toast_permission_needed), LoginTest.errorToast());
        assertTrue(board.isFinishing());

        // With camera and storage granted before the next board is built, no permission dialog is
        // expected and the board loads its messages.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        repository.getNewMessages();
        InfoMessagesActivity granted = Robolectric.buildActivity(InfoMessagesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(granted.getSupportFragmentManager().findFragmentByTag("permissionDialog") == null);
        assertEquals(context.getString(R.string.nav_info_messages), granted.getTitle().toString());
        View board2 = granted.findViewById(R.id.container);
        // Text is gathered from the whole container tree, so the greeting may sit in any row.
        waitUntil(() -> LoginTest.texts(board2).contains("Добро пожаловать в мессенджер!"));
    }

    @Test
    public void nightThemeSwitchFlipsTheTheme() {
        // A single toggle turns night on only if the test starts in day theme; it stores the flag
        // and sets AppCompat's default mode.
        drawer.getMenu().performIdentifierAction(R.id.nav_switch, 0);
        assertTrue(PreferenceUtil.isNightTheme(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void logOutTellsTheServerWipesLocalDataAndReturnsToLogin() {
        repository.getNewMessages();
        // Messages are stored first, so the final count of 0 proves log-out wiped them rather than
        // finding a table that was already empty.
        waitUntil(() -> onDisk(repository, () -> repository.getDatabase().messageDao().getNewMessageList().size()) > 0);

        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Log-out asks for confirmation in an AlertDialog, picked up as the latest dialog shown.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen starts only after the log-out work, so the test waits for it; peek
        // leaves the intent queued for the next line.
        waitUntil(() -> shadowOf(messenger).peekNextStartedActivity() != null);

        Intent login = shadowOf(messenger).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the messenger and any screen above it, so Back cannot
        // return to them.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Log-out must undo all three: the server session, the stored token (now "") and the
        // stored new messages.
        assertFalse(server.isLoggedIn("driver"));
        assertEquals("", AccountUtils.getToken(context));
        assertEquals(0, (int) onDisk(repository, () -> repository.getDatabase().messageDao().getNewMessageList().size()));
    }
}
