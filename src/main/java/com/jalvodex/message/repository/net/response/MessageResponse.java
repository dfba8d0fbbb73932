package com.jalvodex.message.repository.net.response;

import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;

import java.util.List;

/**
 * Messages since the last update (or a page of history), the info-message board when it changed,
 * and the markers to send with the next request.
 */
public class MessageResponse extends BaseResponse {
    private List<MessageWithFiles> messages;
    private String lastUpdateTimestamp;
    private List<InfoMessage> infoMessage;
    private String infoMessageLastDt;

    public List<MessageWithFiles> getMessages() {
        return messages;
    }

    public String getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public List<InfoMessage> getInfoMessage() {
        return infoMessage;
    }

    public String getInfoMessageLastDt() {
        return infoMessageLastDt;
    }
}
