/*
 * Runs the repository's account info request as a WorkManager job.
 */
package com.jalvodex.message.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvodex.message.repository.DataRepository;

public class GetAccountInfoWorker extends Worker {

	public GetAccountInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * Starts the account info request; the repository stores the result.
	 */
	@NonNull
	@Override
	public Result doWork() {
		DataRepository.getInstance(getApplicationContext()).getAccountInfo();
		// Success is reported right after the call returns, whatever the request's outcome, so
		// WorkManager never retries this job.
		return Result.success();
	}

}
