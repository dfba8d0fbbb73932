/*
 * Checks the login screen against a fresh stub server: errors for an empty field and a wrong
 * password, a good login that opens the messenger and fills its conversation list, a stored token
 * that skips the form, and a restricted account that is sent to the short menu. The static helpers
 * errorToast and texts are also used by DrawerTest to read toasts and on-screen text.
 */
package com.jalvodex.documentation.ui;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvodex.documentation.R;
import com.jalvodex.documentation.ui.activity.ActivityMessenger;
import com.jalvodex.documentation.ui.activity.ActivityShortMenu;
import com.jalvodex.documentation.ui.activity.LoginActivity;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.net.retrofit.ApiRequest;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.repository.net.retrofit.RetrofitRequest;
import com.jalvodex.message.repository.prefs.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The text of the latest error toast (BaseAppActivity's own toast view). */
    static String errorToast() {
        // Since the toast's text lives in that custom view, it is read from R.id.text; if no toast
        // was shown, getLatestToast gives null and this line throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Every text shown under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Visibility is checked on each view and not inherited, so a visible TextView inside a
        // hidden group is still listed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the result can hold duplicates and empty strings.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Intent logIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.etLogin)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Success finishes the activity and an error shows a toast, so this one wait serves both
        // outcomes; a toast left over from earlier ends it at once, which is why callers reset
        // toasts first.
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // Null when the login failed and nothing was started.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirErrors() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLogin)).setText("driver");
        // Only the login field is filled; the empty password is caught before any request, so the
        // toast is there without waiting.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(context.getString(R.string.toast_empty_fields), errorToast());
        // Needed because logIn stops waiting as soon as any toast exists.
        ShadowToast.reset();

        logIn(login, "driver", "wrong");
        assertEquals(context.getString(R.string.string_authorization_error), errorToast());
        assertFalse(login.isFinishing());
        // After a failed attempt the button is enabled again and no token is stored.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals("", AccountUtils.getToken(context));
    }

    @Test
    public void goodLoginOpensTheMessengerWithTheServersConversations() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = logIn(login, "driver", "driver1");
        assertEquals(ActivityMessenger.class.getName(), next.getComponent().getClassName());
        assertTrue(server.isLoggedIn("driver"));
        // the password goes in the request's body, not in its address
        okhttp3.Request request = RetrofitRequest.getRetrofitInstance(chain -> chain.proceed(chain.request()))
                .create(ApiRequest.class).login("driver", "driver1", "", "", "").request();
        // The request is built through the same Retrofit setup with a pass-through interceptor and
        // is never sent; only its URL is checked for the password.
        assertFalse(request.url().toString().contains("driver1"));

        // The messenger is built from the intent the login started, as the system would build it.
        Activity messenger = Robolectric.buildActivity(ActivityMessenger.class, next).setup().get();
        View list = messenger.findViewById(R.id.container);
        // Both conversations from the server must show somewhere under the container.
        waitUntil(() -> texts(list).contains("Ольга Смирнова") && texts(list).contains("Офис"));
        waitUntil(() -> AccountUtils.isDeviceInfoSent(context));
    }

    @Test
    public void storedTokenSkipsTheLoginScreen() {
        // The repository login stores a token without going through the form.
        assertEquals(Resource.Status.SUCCESS,
                await(DataRepository.getInstance(context).login("driver", "driver1", "")).status);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a token stored, the login screen finishes during setup and starts the messenger
        // instead of showing its form.
        assertTrue(login.isFinishing());
        assertEquals(ActivityMessenger.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restrictedAccountLandsOnTheShortMenu() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The short account lands on the short menu rather than on the messenger.
        Intent next = logIn(login, "short", "short1");
        assertEquals(ActivityShortMenu.class.getName(), next.getComponent().getClassName());
    }
}
