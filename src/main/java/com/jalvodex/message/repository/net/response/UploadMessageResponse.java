package com.jalvodex.message.repository.net.response;

import java.util.List;

/**
 * The ids and paths the server gave the files of an upload, the one just sent first.
 */
public class UploadMessageResponse extends BaseResponse {
    private List<Integer> filesIds;
    private List<String> filesPaths;

    public List<Integer> getFilesIds() {
        return filesIds;
    }

    public List<String> getFilesPaths() {
        return filesPaths;
    }
}
