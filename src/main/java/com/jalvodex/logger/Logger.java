/*
 * Every entry goes to logcat and, through the synchronized write, is appended as one line to
 * logs/log.txt under the process's temporary directory. getZippedLogFile shares that lock, so it
 * never copies a line that is half written.
 */
package com.jalvodex.logger;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes each entry to logcat and appends it to the app's log file, which can be sent zipped.
 * The file lies in the process's temporary directory (the app's cache directory on Android).
 */
public class Logger {
    /**
     * Both files lie in the same folder, and each zip overwrites the earlier log.zip.
     */
    private static final String LOG_FILE_NAME = "log.txt";
    private static final String ZIP_FILE_NAME = "log.zip";
    /**
     * SimpleDateFormat isn't thread-safe. It is used only inside the synchronized write.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static void i(String tag, String message) {
        // String.valueOf passes a null message to logcat as "null" instead of null.
        Log.i(tag, String.valueOf(message));
        write("I", tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        write("E", tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        // Logcat gets the stack trace through the third argument. The file gets it printed out in
        // full by printStackTrace.
        Log.e(tag, String.valueOf(throwable), throwable);
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        write("E", tag, stackTrace.toString());
    }

    /**
     * Zips the log file next to it. Returns null when there is no log yet or zipping failed.
     */
    public static synchronized File getZippedLogFile() {
        File logFile = new File(getLogDir(), LOG_FILE_NAME);
        if (!logFile.exists()) {
            return null;
        }
        // FileOutputStream truncates, so the zip holds only this copy of log.txt.
        File zipFile = new File(getLogDir(), ZIP_FILE_NAME);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
             InputStream in = new FileInputStream(logFile)) {
            out.putNextEntry(new ZipEntry(LOG_FILE_NAME));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
            return zipFile;
        } catch (IOException e) {
            Log.e("Logger", "zip failed", e);
            return null;
        }
    }

    private static synchronized void write(String level, String tag, String message) {
        File dir = getLogDir();
        // If the folder can't be made, the entry goes only to logcat.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // true opens the file for appending, so the file grows across calls and runs.
        try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE_NAME), true)) {
            // Each entry is one line: the timestamp, then a space and the level, a slash and the
            // tag, a colon and the message, e.g. "... I/DocumentationApp: login".
            writer.write(DATE_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e("Logger", "write failed", e);
        }
    }

    private static File getLogDir() {
        return new File(System.getProperty("java.io.tmpdir"), "logs");
    }
}
