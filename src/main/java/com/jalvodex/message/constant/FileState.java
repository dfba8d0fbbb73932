package com.jalvodex.message.constant;

/**
 * Where a file of a message or an info message stands: stored in the database by name.
 */
public enum FileState {
    NEED_DOWNLOAD,
    IS_DOWNLOADING,
    DOWNLOADED,
    NEED_UPLOAD,
    IS_UPLOADING,
    UPLOADED
}
