package com.jalvodex.message.status;

import com.jalvodex.message.repository.db.entity.StatusAction;
import com.jalvodex.message.repository.net.response.model.Action;
import com.jalvodex.message.repository.net.response.model.Status;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class StatusActionHelper {

    /**
     * The server sends the user's current status as "<statusId>:<actionId>", e.g. "3:12".
     * Returns that status and action, or null when the text is empty, malformed or names a
     * status/action not in the list.
     */
    public static StatusAction stringToStatusAction(String userStatus, List<Status> statuses) {
        if (StringUtils.isEmpty(userStatus) || statuses == null) {
            return null;
        }
        String[] ids = userStatus.split(":");
        if (ids.length != 2) {
            return null;
        }
        String statusId = ids[0].trim();
        String actionId = ids[1].trim();
        for (Status status : statuses) {
            if (statusId.equals(status.getId()) && status.getActions() != null) {
                for (Action action : status.getActions()) {
                    if (actionId.equals(action.getId())) {
                        return new StatusAction(status, action);
                    }
                }
            }
        }
        return null;
    }
}
