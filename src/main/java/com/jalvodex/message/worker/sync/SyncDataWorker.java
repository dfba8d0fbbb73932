/*
 * Runs a periodic background sync. When a login token is present, it fetches new messages,
 * optionally posts an unread-message notification, and then uploads messages through the
 * repository.
 */
package com.jalvodex.message.worker.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.repository.prefs.PreferenceUtil;

import org.apache.commons.lang3.StringUtils;

public class SyncDataWorker extends Worker {

	public static final String SYNC_DATA_WORK_NAME = "sync_data_Documentation";
	
	private final DataRepository repository;
	
	public SyncDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		repository = DataRepository.getInstance(context);
	}
	
	@NonNull
	@Override
	public Result doWork() {
		// Without a token there is nothing to sync, so the periodic schedule is cancelled and
		// success is returned rather than failure.
		if (StringUtils.isEmpty(AccountUtils.getToken(getApplicationContext()))) {
			SyncHelper.stopSyncDataWorker(getApplicationContext());
			return Result.success();
		}

		try {
			repository.getNewMessages();
			if (PreferenceUtil.isNotificationUnreadOn(getApplicationContext())) {
				repository.sendUnreadMessageNotification();
			}
		} catch (Exception e) {
			Logger.e(SyncDataWorker.class.getName(), e);
			return Result.failure();
		}

		// Upload errors are only logged, and the run still succeeds because new messages were
		// already fetched.
		try {
			repository.uploadMessages();
		} catch (Exception e) {
			Logger.e(SyncDataWorker.class.getName(), e);
		}
		
		return Result.success();
	}
	
}
