/*
 * Checked exception that FileHelper throws when it can't create its folder.
 */
package com.jalvodex.documentation.filehelper;

public class FileHelperException extends Exception {

    public FileHelperException(String message) {
        super(message);
    }
}
