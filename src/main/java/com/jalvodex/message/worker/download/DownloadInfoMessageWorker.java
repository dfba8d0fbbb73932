/*
 * Downloads an info message's file in a WorkManager job, using DownloadFileWorker's path and
 * streaming helpers. The file state lives on the info-message row. It moves to downloading, then
 * to downloaded with the saved path, or back to needing download on any exception. A missing id or
 * a missing row fails the job before any state change.
 */
package com.jalvodex.message.worker.download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.dao.InfoMessageDao;
import com.jalvodex.message.repository.db.entity.InfoMessage;

/**
 * Downloads the file of an info message (input "INFO_MESSAGE_ID") into
 * files/info_messages/<id>/<name>.
 */
public class DownloadInfoMessageWorker extends Worker {

	private static final String TAG = DownloadInfoMessageWorker.class.getName();

	public DownloadInfoMessageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		String id = getInputData().getString("INFO_MESSAGE_ID");
		DataRepository repository = DataRepository.getInstance(getApplicationContext());
		InfoMessageDao infoMessageDao = repository.getDatabase().infoMessageDao();
		// A null id skips the lookup, so the DAO is never queried with null.
		InfoMessage infoMessage = id == null ? null : infoMessageDao.getById(id);
		if (infoMessage == null) {
			Logger.e(TAG, "No info message with id " + id);
			return Result.failure();
		}
		infoMessageDao.updateFileState(id, FileState.IS_DOWNLOADING);
		try {
			// Files go under info_messages/<id>, apart from message files, so the two id spaces
			// cannot clash.
			java.io.File target = DownloadFileWorker.targetFile(getApplicationContext(), "info_messages", id,
					infoMessage.getName(), infoMessage.getUrl());
			DownloadFileWorker.download(this, repository, infoMessage.getUrl(), target);
			// Only reached after the file is fully written and renamed; a failure leaves the row
			// needing download instead.
			infoMessageDao.updateFilePathAndState(id, target.getPath(), FileState.DOWNLOADED);
			return Result.success();
		} catch (Exception e) {
			Logger.e(TAG, e);
			infoMessageDao.updateFileState(id, FileState.NEED_DOWNLOAD);
			return Result.failure();
		}
	}

}
