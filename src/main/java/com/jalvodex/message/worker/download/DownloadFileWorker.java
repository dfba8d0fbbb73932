/*
 * Downloads a message's file in a WorkManager job and records the progress in the file's database
 * row. The worker marks the file as downloading, builds its target path, streams the body, then
 * stores the path with the downloaded state. Any exception puts the state back to needing download
 * and ends the job with failure, with no retry. targetFile and download are package-level so
 * DownloadInfoMessageWorker reuses them for info messages.
 */
package com.jalvodex.message.worker.download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.dao.FileDao;
import com.jalvodex.message.repository.db.entity.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Downloads the file of a message (input "FILE_ID") into files/message_files/<id>/<name>.
 */
public class DownloadFileWorker extends Worker {

	private static final String TAG = DownloadFileWorker.class.getName();

	public DownloadFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		// A missing input reads as -1; if no row is found for the id, the job fails without
		// changing anything.
		int fileId = getInputData().getInt("FILE_ID", -1);
		DataRepository repository = DataRepository.getInstance(getApplicationContext());
		FileDao fileDao = repository.getDatabase().fileDao();
		File file = fileDao.getFileById(fileId);
		if (file == null) {
			Logger.e(TAG, "No file with id " + fileId);
			return Result.failure();
		}
		// Set before the request so the UI can show the spinner while the file streams.
		fileDao.updateFileState(fileId, FileState.IS_DOWNLOADING);
		try {
			java.io.File target = targetFile(getApplicationContext(), "message_files", String.valueOf(fileId),
					file.getName(), file.getUrl());
			download(this, repository, file.getUrl(), target);
			// The path and state are written only after download returns, and that return happens
			// only once the file has been moved into place.
			fileDao.updatePathAndState(fileId, target.getPath(), FileState.DOWNLOADED);
			return Result.success();
		} catch (Exception e) {
			Logger.e(TAG, e);
			// Any exception, including a stop request, makes the file downloadable again.
			fileDao.updateFileState(fileId, FileState.NEED_DOWNLOAD);
			return Result.failure();
		}
	}

	/**
	 * files/<dir>/<id>/<name>: the folder per id keeps the server's file name without clashes.
	 * Only the last path segment of the name is used.
	 */
	static java.io.File targetFile(Context context, String dir, String id, String name, String url) {
		// A blank or null name falls back to the URL, and a null URL falls back to the id. getName
		// then keeps only the last path segment, so "docs/report.pdf" with id 42 ends in
		// files/message_files/42/report.pdf.
		String fileName = name != null && !name.trim().isEmpty() ? name : url;
		fileName = new java.io.File(fileName == null ? id : fileName).getName();
		java.io.File folder = new java.io.File(new java.io.File(context.getFilesDir(), dir), id);
		return new java.io.File(folder, fileName);
	}

	/**
	 * Streams the server's answer into a temporary file and renames it to target once complete,
	 * so a failed or stopped download leaves no partial file.
	 */
	static void download(Worker worker, DataRepository repository, String url, java.io.File target) throws IOException {
		// Runs synchronously on the worker's thread; a non-2xx code or empty body becomes an
		// IOException, so doWork's catch resets the state.
		Response<ResponseBody> response = repository.getApiRequest().downloadFile(url).execute();
		if (!response.isSuccessful() || response.body() == null) {
			throw new IOException("Download of " + url + " failed: HTTP " + response.code());
		}
		java.io.File folder = target.getParentFile();
		// Folders are created only when missing; an mkdirs failure stops the download before any
		// data is read.
		if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create " + folder);
		}
		// The ".part" file sits next to the target in the same folder, so the final rename stays
		// within one directory.
		java.io.File tmp = new java.io.File(target.getPath() + ".part");
		try (ResponseBody body = response.body();
		     InputStream in = body.byteStream();
		     OutputStream out = new FileOutputStream(tmp)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Checked between reads, so a stop ends the loop within one 8192-byte chunk and
				// the partial file is deleted below.
				if (worker.isStopped()) {
					throw new IOException("Download of " + url + " cancelled");
				}
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			if (!tmp.delete()) {
				Logger.i(TAG, "Cannot delete " + tmp);
			}
			throw e;
		}
		// An existing target is deleted first; if that fails, the rename is not tried and the
		// .part file stays.
		if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
			throw new IOException("Cannot move " + tmp + " to " + target);
		}
	}

}
