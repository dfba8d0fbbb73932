/*
 * Builds paths under a "messages" folder, then creates, names, sizes, deletes and hands off files
 * there. The FileProvider authority is static state shared by every method.
 * setFileProviderAuthority must run before shareFile or before opening a non-image file, or
 * getFileProviderAuthority throws. openFile routes by MIME type to PhotoActivity or to a VIEW
 * intent, and falls back to showOpenFileErrorDialog when no app can handle the file.
 * saveFileToGallery registers or copies images into MediaStore.
 */
package com.jalvodex.btsphotolibrary.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.jalvodex.btsphotolibrary.PhotoActivity;
import com.jalvodex.btsphotolibrary.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class to manage filesystem
 */

public class FileUtils {

    private final static String TMP_FILES_FOLDER = "tmp";
    private final static String FILES_FOLDER = "messages";

    // contains a File Provider authority
    private static String FILE_PROVIDER_AUTHORITY;

    public static String getFilePath(Context context) {
        // Covers API 29 and above. These versions use the app's external
        // files dir; older ones use the shared storage root. The path ends with a separator so
        // names can be appended directly.
        if (isApiAtLeast29()) {
            return context.getExternalFilesDir(null)
                    + File.separator + FILES_FOLDER + File.separator;
        } else {
            return Environment.getExternalStorageDirectory()
                    + File.separator + FILES_FOLDER + File.separator;
        }
    }

    /**
     * Gives "<files path>tmp/"; createFilesDir does not make this subfolder, so it may not exist
     * yet.
     */
    public static String getTmpFilePath(Context context) {
        return getFilePath(context) + TMP_FILES_FOLDER + File.separator;
    }

    private static boolean isApiAtLeast29() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Setter for File Provider authority
     * @param authority File Provider authority
     */
    public static void setFileProviderAuthority(String authority) {
        // Stored in a static field, so a later call replaces the authority for every caller.
        FILE_PROVIDER_AUTHORITY = authority;
    }

    /**
     * Getter for File Provider authority
     * @return File Provider authority
     */
    public static String getFileProviderAuthority() {
        // Throws instead of returning null so FileProvider.getUriForFile never gets a missing
        // authority; openFile lets this escape, while shareFile swallows it.
        if (FILE_PROVIDER_AUTHORITY != null) {
            return FILE_PROVIDER_AUTHORITY;
        } else {
            throw new IllegalArgumentException("File Provider authority must be initialized before use");
        }
    }

    /**
     * Returns new webp image file to use with camera
     *
     * @param context - the context to be used
     * @return filepath for the new photo
     * @throws IOException
     */
    public static File createImageFile(Context context) throws IOException {
        // The folder must exist first, or createNewFile throws IOException for the missing parent.
        FileUtils.createFilesDir(context);
        // Create an image file name
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Second resolution in the default locale: two calls in the same second give the same
        // path, createNewFile then returns false, and the existing file is returned.
        String timeStamp = dateFormat.format(new Date());
        File image = new File(getFilePath(context) + timeStamp + FileHelper.extensionWEBP);
        image.createNewFile();
        return image;
    }

    /**
     * Returns a file with the given name in the files folder, adding a numeric suffix
     * if a file with that name already exists. The file itself is not created.
     */
    public static File newNonDuplicatedFileFromName(String fileName, Context context) {
        File file;
        FileUtils.createFilesDir(context);

        String path = FileUtils.getFilePath(context) + fileName;
        file = new File(path);

        // Tries the plain name, then _1 to _999 before the last dot. With "img.webp" and
        // "img_1.webp" present the result is "img_2.webp". Each suffix is built from the original
        // path, so names never chain into "img_1_2". If all 999 exist, the last candidate is
        // returned although it exists.
        for (int n = 1; n < 1000; n++) {
            if (!file.exists())
                break;
            String filePath = path.substring(0, path.lastIndexOf(".")) + "_" + n + path.substring(path.lastIndexOf("."));
            file = new File(filePath);
        }
        return file;
    }

    public static void createFilesDir(Context context) {
        File filesDir = new File(getFilePath(context));
        // Also creates any missing parent folders; the boolean result is not used.
        filesDir.mkdirs();
    }

    /**
     * Treats the string as a full path and returns true only when an existing file was actually
     * removed; null, a missing file or a refused delete give false.
     */
    public static boolean deleteFile(String name) {
        if (name == null) {
            return false;
        }
        File file = new File(name);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Deletes a File
     * Returns false if file is null or not exists
     */
    public static boolean deleteFile(File f) {
        if (f == null)
            return false;
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

    public static String getFormattedSizeOfFile(File file) {
        return getFormattedSizeOfValue(file.length());
    }

    /**
     * Integer division truncates, and megabytes start only above 1024 KB. 1023 gives "1023 Б ",
     * 1,048,576 gives "1024 КБ ", and 2,500,000 gives 2441 KB, shown as "2 МБ ". Every result ends
     * with a space.
     */
    public static String getFormattedSizeOfValue(long fileSize) {
        String value;
        if (fileSize < 1024)
            value = fileSize + " Б ";
        else if (fileSize / 1024 > 1024)
            value = fileSize / 1024 / 1024 + " МБ ";
        else
            value = fileSize / 1024 + " КБ ";
        return value;
    }

    public static long getFileSize(String path) {
        return getFileSize(new File(path));
    }

    /**
     * Recurses through directories, summing file lengths. An unlistable directory adds 0, and a
     * missing path also yields 0 because File.length returns 0 for it.
     */
    public static long getFileSize(File file) {
        if (file == null)
            return 0;
        long size = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    size += getFileSize(subFile);
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * Keeps what follows the last '/', or the whole string when there is none; a null path throws
     * inside the try and comes back as null.
     */
    public static String getFileNameFromPath(String path) {
        try {
            return path.substring(path.lastIndexOf('/') + 1);
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * "a.b.webp" gives "a.b"; a name with no dot makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getFileName(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * "a.b.webp" gives "webp"; with no dot the start index becomes 0 and the whole name comes
     * back.
     */
    public static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * Called by openFile when the path is null, empty or names no existing file.
     */
    public interface OpenFileListener {
        void onFileNotExist();
    }

    public static void openFile(Context context, String filePath) {
        openFile(context, filePath, null);
    }

    /**
     * Only ActivityNotFoundException is caught and turned into the error dialog; other failures,
     * such as an unset authority in the non-image branches, reach the caller.
     */
    public static void openFile(Context context, String filePath, OpenFileListener listener) {
        if (filePath == null || filePath.isEmpty()) {
            if (listener != null)
                listener.onFileNotExist();
            return;
        }
        // Declared outside the try so the catch block can name the extension in its message.
        String extension = "";
        File file = new File(filePath);
        if (file.exists()) {
            try {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String type = mime.getMimeTypeFromExtension(extension);
                if (type == null || type.length() == 0) {
                    type = "application/*";
                }
                // These are substring tests: any type containing "image" goes to the in-app
                // viewer, and "application/vnd.android.package-archive" matches the second test.
                if (type.contains("image")) {
                    context.startActivity(PhotoActivity.newInstance(context, filePath));
                } else if (type.contains("package-archive")) {
                    // Both branches use a FileProvider URI. The N-and-above branch also marks the
                    // install as not from an unknown source. The other branch uses setFlags, which
                    // replaces any earlier flags before the read grant is added.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkURI = FileProvider.getUriForFile(context, getFileProviderAuthority(), file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.setDataAndType(apkURI, type);
                        context.startActivity(intent);

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(FileProvider.getUriForFile(context, getFileProviderAuthority(), file), type);
                        context.startActivity(intent);
                    }
                } else {
                    // Read and write grants on the content URI let the receiving app open and
                    // change the file.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(context, getFileProviderAuthority(), file), type);
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException activityNotFoundException) {
                // The message names the extension; the dialog then offers to open the files folder
                // instead.
                String message = "Не удалось найти приложение для открытия файла с расширением ." + extension;
                showOpenFileErrorDialog(message, context);
            }
        } else {
            if (listener != null)
                listener.onFileNotExist();
        }
    }

    static void showOpenFileErrorDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton("Понятно", null);
        builder.setPositiveButton("Открыть папку с файлом", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filePath = FileUtils.getFilePath(context);
                // The plain filesystem path is parsed as a Uri with the "resource/folder" type.
                // resolveActivityInfo checks for a handler first, so startActivity is skipped and
                // a toast shown when none exists.
                Uri fileUri = Uri.parse(filePath);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "resource/folder");

                if (intent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Не удалось найти файловый менеджер", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Below Android 10 adds a MediaStore row pointing at the existing file through DATA; from
     * Android 10 on, where DATA is refused, the gallery gets a copy of the file. Every exception is
     * swallowed, and the toast appears only when the gallery took the file without throwing.
     */
    public static void saveFileToGallery(Context context, String filePath) {
        if (filePath == null || filePath.isEmpty())
            return;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                ContentResolver cr = context.getContentResolver();
                // The copy keeps the file's own name. insert creates the row and openOutputStream
                // writes into it; try-with-resources closes the stream before the toast, so a
                // failed copy skips the toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues copy = new ContentValues();
                    copy.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                    copy.put(MediaStore.Images.Media.MIME_TYPE,
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file.getName())));
                    try (OutputStream out = cr.openOutputStream(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, copy))) {
                        Files.copy(file.toPath(), out);
                    }
                    Toast.makeText(context, R.string.saved_to_gallery, Toast.LENGTH_SHORT).show();
                    return;
                }

                ContentValues image = new ContentValues();
                // TITLE and DESCRIPTION are fixed strings, not taken from the file; both date
                // columns below get the current time in milliseconds.
                image.put(MediaStore.Images.Media.TITLE, "Photo");
                image.put(MediaStore.Images.Media.DESCRIPTION, "Edited");
                image.put(MediaStore.Images.Media.MIME_TYPE,
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file.getName())));

                image.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                image.put("date_added", System.currentTimeMillis());
                // The bucket id is the hash of the folder's lowercased path, and the display
                // name is the folder name.
                int dirId = file.getParent().toLowerCase(Locale.US).hashCode();
                image.put(MediaStore.Images.ImageColumns.BUCKET_ID, dirId);
                String dirName = file.getParentFile().getName();
                image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        dirName.toLowerCase(Locale.US));

                image.put(MediaStore.Images.ImageColumns.DATA, filePath);

                // The result of insert is not checked, so the toast follows any insert that
                // returns without throwing.
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

                Toast.makeText(context, R.string.saved_to_gallery, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    public static void shareFile(Context context, String filePath) {
        if (filePath == null || filePath.isEmpty())
            return;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                // Any failure, including an unset authority, is swallowed and the user sees
                // nothing.
                Uri uriToFile = FileProvider.getUriForFile(context, getFileProviderAuthority(), file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uriToFile);
                context.startActivity(Intent.createChooser(intent, "Share image using"));
            }
        } catch (Exception ignored) {
        }
    }
}
