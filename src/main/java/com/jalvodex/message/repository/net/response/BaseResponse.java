package com.jalvodex.message.repository.net.response;

import com.jalvodex.message.repository.net.response.model.ResponseStatus;

/**
 * What every server answer has: its status.
 */
public class BaseResponse {
    private ResponseStatus status;

    public ResponseStatus getStatus() {
        return status;
    }
}
