/*
 * Static factories for the text parts and file parts of a Retrofit multipart request.
 */
package com.jalvodex.message.repository.net.retrofit;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Parts of the multipart upload.
 */
public class Util {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType BINARY = MediaType.parse("application/octet-stream");

    /**
     * A null value is sent as an empty part.
     */
    public static RequestBody createStringPart(String value) {
        return RequestBody.create(TEXT, value == null ? "" : value);
    }

    public static MultipartBody.Part createFilePart(String partName, File file) {
        // The file is read when the request body is written, not here, so it must still exist when
        // the request is sent. Its name becomes the part's filename.
        return MultipartBody.Part.createFormData(partName, file.getName(),
                RequestBody.create(BINARY, file));
    }
}
