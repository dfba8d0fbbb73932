/*
 * Runs as a Robolectric test so the app runs on the JVM against the stub server. show builds each
 * screen, waits a fixed three seconds of wall time for loading, then walks the view tree and
 * prints its texts. The server is stopped in finally, even if launching or logging in throws.
 */
package com.jalvodex.documentation;

import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvodex.message.repository.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start command (README), not a test: starts the server stand-in, points the server setting
 * at it, launches the manifest's MAIN/LAUNCHER activity and prints its name and visible texts.
 * With -Dstart.login and -Dstart.password it types them, taps the login button and prints the
 * screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = ServerTestSupport.startServer(context);
        System.out.println("server stand-in: " + server.getBaseUrl());
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = show(launch);
            String login = System.getProperty("start.login");
            if (login != null) {
                ((EditText) activity.findViewById(R.id.etLogin)).setText(login);
                ((EditText) activity.findViewById(R.id.etPassword)).setText(System.getProperty("start.password", ""));
                activity.findViewById(R.id.btnLogin).performClick();
                // Login either finishes the screen or starts another one, and the wait ends on
                // either. A finished screen that started nothing prints no further screen.
                waitUntil(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
                // getNextStartedActivity consumes the recorded start; the peek in the wait above
                // left it in place for this call.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    show(next);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Activity show(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component; asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // let the screen load what it asks the server for
        long end = System.currentTimeMillis() + 3000;
        // The condition turns true only after 3000 ms of wall time have passed, so every screen
        // gets the same fixed wait.
        waitUntil(() -> System.currentTimeMillis() > end);
        System.out.println("screen: " + type.getName());
        System.out.println("title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets, so empty EditText fields still show
            // what they ask for. One with neither text nor hint prints nothing.
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        // Children are visited in index order, depth first, so the output follows the layout
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
