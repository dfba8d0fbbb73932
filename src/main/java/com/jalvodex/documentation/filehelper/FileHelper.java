package com.jalvodex.documentation.filehelper;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Creates the app's working folders in shared storage, where Android 9 and older keep the
 * message files (messages/ and messages/tmp/). From Android 10 on those live in the app's own
 * external files folder, which FileUtils makes when it is needed.
 */
public class FileHelper {

    private static final String FILES_FOLDER = "messages";
    private static final String TMP_FILES_FOLDER = "tmp";

    public FileHelper() throws FileHelperException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        File tmp = new File(new File(Environment.getExternalStorageDirectory(), FILES_FOLDER), TMP_FILES_FOLDER);
        if (!tmp.isDirectory() && !tmp.mkdirs()) {
            throw new FileHelperException("Can't create directory " + tmp);
        }
    }
}
