/*
 * Picks collision-free .webp names in the app's files folder and moves files there. renameFile
 * strips the extension, returns early when the base name already matches, then asks
 * getFileNameInTarget for a free name by scanning the folder listing before calling renameTo.
 */
package com.jalvodex.btsphotolibrary.utils;

import android.content.Context;

import java.io.File;

public class FileHelper {

    public static String extensionWEBP = ".webp";

    //name mask for new photos
    public static String photoNameMaskWEBP = "photo" + FileHelper.extensionWEBP;

    /**
     * Renames a file inside the files folder, avoiding name collisions
     *
     * @param context
     * @param file
     * @param newName
     * @return renamed file
     */
    public static File renameFile(Context context, File file, String newName) {
        //exsisted name
        String name = FileUtils.getFileName(file.getName());
        if (name.equals(newName))
            return file;

        String path = FileUtils.getFilePath(context);
        File newFile = getFileNameInTarget(new File(path), newName + extensionWEBP, "");
        // The target is always in the files folder, so a file from elsewhere is moved there; a
        // missing source or a failed rename returns the original File.
        if (file.exists() && file.renameTo(newFile))
            return newFile;
        else
            return file;
    }

    /**
     * Returns a candidate without creating it, so the name is not reserved once the lock is
     * released. Any listed name that merely ends with the candidate counts as taken. With an empty
     * prefix and "photo.webp" present, the result is "_1_photo.webp", then "_2_photo.webp"; a null
     * listing stops at the current candidate.
     */
    public static synchronized File getFileNameInTarget(File targetDir, String fileName, String trailPrefix) {
        File target = new File(targetDir, trailPrefix + fileName);

        boolean nameFound = false;
        File[] array = targetDir.listFiles();
        if (array != null) {
            for (File fSearch : array) {
                if (fSearch.getName().endsWith(target.getName())) {
                    nameFound = true;
                    break;
                }
            }
        }

        int ncopy = 0;
        while (nameFound) {
            ncopy++;
            target = new File(targetDir, trailPrefix + "_" + ncopy + "_" + fileName);
            nameFound = false;
            array = targetDir.listFiles();
            if (array == null) {
                break;
            }
            for (File fSearch : array) {
                if (fSearch.getName().endsWith(target.getName())) {
                    nameFound = true;
                    break;
                }
            }
        }

        return target;

    }

}
