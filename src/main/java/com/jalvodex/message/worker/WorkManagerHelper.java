/*
 * Schedules and cancels the app's background jobs through WorkManager: a one-off device-info send
 * carrying the FCM token, an account-info fetch, and per-item downloads of files and info
 * messages. Each job is enqueued as unique work so it can later be found or cancelled by name.
 * Download names are built from the item id, while the device-info and account-info jobs use fixed
 * names. Workers receive only ids in their input data, never the entities.
 */
package com.jalvodex.message.worker;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.worker.download.DownloadFileWorker;
import com.jalvodex.message.worker.download.DownloadInfoMessageWorker;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class WorkManagerHelper {

	/**
	 * Prefix for per-item unique work names. File id 42 becomes "com.jalvodex.message42", and info
	 * message ids are appended the same way.
	 */
	private static final String FILE_DOWNLOAD_WORK_NAME = "com.jalvodex.message";
	private static final String SEND_DEVICE_INFO_WORK_NAME = "SEND_DEVICE_INFO_WORK_NAME";
	private static final String GET_ACCOUNT_INFO_WORK_NAME = "GET_ACCOUNT_INFO_WORK_NAME";
	
	/**
	 * REPLACE cancels any pending or running device-info job before enqueueing this one, so only
	 * the newest token is sent.
	 */
	public static void startSendDeviceInfoWorker(Context context, String fcmToken) {
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SendDeviceInfoWorker.class);
		Data inputData = new Data.Builder()
				.putString("FCM_TOKEN", fcmToken)
				.build();
		builder.setInputData(inputData);
		WorkManager.getInstance(context).enqueueUniqueWork(SEND_DEVICE_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, builder.build());
	}

	public static void startFileDownload(Context context, File file) {
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadFileWorker.class);
		// The worker gets only the id, under this key, and must load the file itself.
		Data inputData = new Data.Builder()
				.putInt("FILE_ID", file.getId())
				.build();
		builder.setInputData(inputData);
		// KEEP ignores this request while a download with the same name is still pending or
		// running, so repeated calls don't start parallel downloads of one file.
		WorkManager.getInstance(context).enqueueUniqueWork(getFileDownloadUniqueName(file.getId()), ExistingWorkPolicy.KEEP, builder.build());
	}

	public static void startInfoMessageDownload(Context context, InfoMessage infoMessage) {
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadInfoMessageWorker.class);
		Data inputData = new Data.Builder()
				.putString("INFO_MESSAGE_ID", infoMessage.getId())
				.build();
		builder.setInputData(inputData);
		WorkManager.getInstance(context).enqueueUniqueWork(getFileDownloadUniqueName(infoMessage.getId()), ExistingWorkPolicy.KEEP, builder.build());
	}

	/**
	 * Cancels whatever download is enqueued under the file's name; if nothing is enqueued, the
	 * call has no effect.
	 */
	public static void cancelFileDownload(Context context, File file) {
		WorkManager.getInstance(context).cancelUniqueWork(getFileDownloadUniqueName(file.getId()));
	}

	public static void cancelInfoMessageDownload(Context context, InfoMessage infoMessage) {
		WorkManager.getInstance(context).cancelUniqueWork(getFileDownloadUniqueName(infoMessage.getId()));
	}
	
	/**
	 * Lets callers observe a file download's state by its unique name; there is no matching method
	 * for info messages.
	 */
	public static LiveData<List<WorkInfo>> getWorkInfo(Context context, File file) {
		return WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData(getFileDownloadUniqueName(file.getId()));
	}
	
	/**
	 * A null id concatenates as "null", giving "com.jalvodex.messagenull".
	 */
	private static String getFileDownloadUniqueName(Integer fileId) {
		return FILE_DOWNLOAD_WORK_NAME + fileId;
	}

	private static String getFileDownloadUniqueName(String infoMessageId) {
		return FILE_DOWNLOAD_WORK_NAME + infoMessageId;
	}

	public static void startGetAccountInfoWorker(Context context) {
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GetAccountInfoWorker.class);
		WorkManager.getInstance(context).enqueueUniqueWork(GET_ACCOUNT_INFO_WORK_NAME, ExistingWorkPolicy.REPLACE, builder.build());
	}

}
