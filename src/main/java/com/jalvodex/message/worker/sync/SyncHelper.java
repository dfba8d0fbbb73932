/*
 * Chooses how data sync runs from the account's refresh interval: WorkManager periodic work when
 * the interval meets the periodic minimum, otherwise a broadcast to SyncDataReceiver. Changing the
 * interval stops both mechanisms before one is restarted.
 */
package com.jalvodex.message.worker.sync;

import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.jalvodex.message.repository.prefs.AccountUtils;

import java.util.concurrent.TimeUnit;

public class SyncHelper {

	/**
	 * Both are stopped first because the new interval may move sync between the worker and the
	 * receiver, and the old one must not keep running.
	 */
	public static void onRefreshIntervalChanged(Context context) {
		stopSyncDataWorker(context);
		stopSyncDataReceiver(context);
		startSyncData(context);
	}

	public static void startSyncData(Context context) {
		String dataUpdate = AccountUtils.dataUpdate(context);
		// The setting holds seconds as text, and parseInt throws on non-numeric text. For example,
		// "900" becomes 900000 ms, which meets the 15-minute minimum, while "60" becomes 60000 and
		// goes to the receiver.
		int refreshInterval = Integer.parseInt(dataUpdate);
		refreshInterval *= 1000;
		// Intervals below WorkManager's periodic minimum are handled by the alarm receiver
		if (refreshInterval >= PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
			startSyncDataWorker(context, refreshInterval);
		} else {
			startSyncDataReceiver(context);
		}
	}

	private static void startSyncDataWorker(Context context, int refreshInterval) {
		PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SyncDataWorker.class, refreshInterval, TimeUnit.MILLISECONDS).build();
		// REPLACE drops any existing schedule under this name, so the new interval takes effect at
		// once.
		WorkManager.getInstance(context).enqueueUniquePeriodicWork(SyncDataWorker.SYNC_DATA_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, request);
	}

	private static void startSyncDataReceiver(Context context) {
		Intent intent = new Intent(SyncDataReceiver.ACTION_SYNC);
		intent.setClass(context, SyncDataReceiver.class);
		context.sendBroadcast(intent);
	}

	/**
	 * Package-private so SyncDataWorker can cancel the schedule when no token is present.
	 */
	static void stopSyncDataWorker(Context context) {
		WorkManager.getInstance(context).cancelUniqueWork(SyncDataWorker.SYNC_DATA_WORK_NAME);
	}

	private static void stopSyncDataReceiver(Context context) {
		Intent intent = new Intent(SyncDataReceiver.ACTION_SYNC_STOP);
		intent.setClass(context, SyncDataReceiver.class);
		context.sendBroadcast(intent);
	}

}
