package com.jalvodex.message.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvodex.message.repository.DataRepository;

public class SendDeviceInfoWorker extends Worker {

	public SendDeviceInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * Starts the registerDeviceInfo request with the push token (may be empty); the repository
	 * marks the device info as sent when the server accepts it.
	 */
	@NonNull
	@Override
	public Result doWork() {
		String fcmToken = getInputData().getString("FCM_TOKEN");
		DataRepository.getInstance(getApplicationContext()).sendDeviceInfo(fcmToken == null ? "" : fcmToken);
		return Result.success();
	}

}
