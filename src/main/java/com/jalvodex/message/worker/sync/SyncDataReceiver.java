/*
 * Keeps a self-renewing alarm chain for sync intervals that WorkManager cannot run periodically. A
 * sync fetches new messages, optionally raises the unread notification, uploads pending messages,
 * then reads the configured interval. If the interval is positive and below the periodic minimum,
 * it sets a wakeup that delivers the same broadcast again. Every path through a sync that does not
 * reschedule cancels the alarm, so the chain ends on a missing token, an unreadable interval or an
 * out-of-range one.
 */
package com.jalvodex.message.worker.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.work.PeriodicWorkRequest;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.repository.prefs.PreferenceUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Sync for refresh intervals below WorkManager's periodic minimum: each "sync" broadcast runs one
 * sync and sets an alarm that sends the next one; "sync_stop" cancels that alarm.
 */
public class SyncDataReceiver extends BroadcastReceiver {

	private static final String TAG = SyncDataReceiver.class.getName();
	public static final String ACTION_SYNC = "com.jalvodex.messages.alarm.sync";
	public static final String ACTION_SYNC_STOP = "com.jalvodex.messages.alarm.sync_stop";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null or unknown action falls through both branches with no effect; calling equals on
		// the constant keeps a null action from throwing.
		if (ACTION_SYNC.equals(action)) {
			onSync(context);
		} else if (ACTION_SYNC_STOP.equals(action)) {
			cancelAlarm(context);
		}
	}

	private void onSync(Context context) {
		// Same rule as SyncDataWorker: without a token the alarm chain ends.
		if (StringUtils.isEmpty(AccountUtils.getToken(context))) {
			cancelAlarm(context);
			return;
		}

		DataRepository repository = DataRepository.getInstance(context.getApplicationContext());
		// Fetching and uploading sit in separate try blocks, so a failed fetch still lets the
		// upload run, and neither failure stops the rescheduling below.
		try {
			repository.getNewMessages();
			if (PreferenceUtil.isNotificationUnreadOn(context)) {
				repository.sendUnreadMessageNotification();
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
		try {
			repository.uploadMessages();
		} catch (Exception e) {
			Logger.e(TAG, e);
		}

		long interval;
		try {
			// The setting holds seconds: "30" gives 30000 ms. A non-numeric value ends the chain
			// instead of falling back to a default, and zero or a negative value is turned away by
			// the range check below.
			interval = Long.parseLong(AccountUtils.dataUpdate(context)) * 1000;
		} catch (NumberFormatException e) {
			Logger.e(TAG, e);
			cancelAlarm(context);
			return;
		}
		// From the periodic minimum up, SyncHelper hands the sync to SyncDataWorker.
		if (interval <= 0 || interval >= PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
			cancelAlarm(context);
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long triggerAt = SystemClock.elapsedRealtime() + interval;
		// From API 23, setAndAllowWhileIdle lets the wakeup fire while the device idles; older
		// versions use plain set, and neither asks for an exact time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, getSyncPendingIntent(context));
		} else {
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, getSyncPendingIntent(context));
		}
	}

	private static void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is rebuilt with the same action, class and request code, so it matches
		// the one the alarm was set with. Cancelling it as well drops the system's record of it.
		PendingIntent pendingIntent = getSyncPendingIntent(context);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same broadcast
	 * PendingIntent, so each reschedule replaces the pending alarm instead of adding another.
	 * FLAG_IMMUTABLE is added only from API 23, where it exists.
	 */
	private static PendingIntent getSyncPendingIntent(Context context) {
		Intent intent = new Intent(ACTION_SYNC);
		intent.setClass(context, SyncDataReceiver.class);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}

}
