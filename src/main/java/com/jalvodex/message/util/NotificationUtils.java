/*
 * Shows a "message delivered" confirmation as a system overlay window, so it can appear outside
 * any activity. The public method only posts to the main thread, and the private one builds a
 * white box with the text and an OK button, then adds it to the WindowManager. Each call adds a
 * new window, and only its OK button removes it.
 */
package com.jalvodex.message.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.R;

public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getName();

    /**
     * May be called from any thread: the window is added on the main thread. Without the overlay
     * permission (Android 6+) nothing is shown.
     */
    public static void showConfirmDeliveryAlertDialog(Context context) {
        // The application context is captured so the posted task does not keep the caller's
        // context, such as a service or activity, alive.
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> showConfirmDeliveryWindow(appContext));
    }

    private static void showConfirmDeliveryWindow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Logger.i(TAG, "Confirm delivery dialog skipped: no overlay permission");
            return;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Turns 16 dp into pixels; with a density of 2.0 that is 32 px, used for both the padding
        // and the button's top margin.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(context);
        text.setText(R.string.util_message_delivered);
        text.setTextColor(Color.BLACK);
        text.setTextSize(18);
        layout.addView(text);

        Button ok = new Button(context);
        ok.setText(R.string.string_ok);
        // Removes the same layout that was added, which is the only way the window is closed.
        ok.setOnClickListener(v -> windowManager.removeView(layout));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        buttonParams.topMargin = padding;
        layout.addView(ok, buttonParams);

        // Android 8 and later allow only TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        try {
            windowManager.addView(layout, params);
        } catch (RuntimeException e) {
            // the permission can be withdrawn between the check and the call
            Logger.e(TAG, e);
        }
    }
}
