/*
 * Room row that pairs one status with one of its actions, keyed by both ids, and copies the names
 * and the status type for display and filtering. Room uses the no-argument constructor and
 * setters. The two-argument constructor flattens a status and an action taken from the server
 * answer.
 */
package com.jalvodex.message.repository.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.jalvodex.message.repository.net.response.model.Action;
import com.jalvodex.message.repository.net.response.model.Status;

/**
 * One action of one status, as the user picks it (and as it is kept for the current status).
 */
@Entity(tableName = "status_action", primaryKeys = {"statusId", "actionId"})
public class StatusAction {
    // The empty default keeps this key part non-null until it is set.
    @NonNull
    private String statusId = "";
    private String statusName;
    private String statusType;
    @NonNull
    private String actionId = "";
    private String actionName;

    public StatusAction() {
    }

    @Ignore
    public StatusAction(Status status, Action action) {
        this.statusId = status.getId();
        this.statusName = status.getName();
        // The type is copied onto every row, so StatusActionDao can select by type without a
        // separate status table.
        this.statusType = status.getType();
        this.actionId = action.getId();
        this.actionName = action.getName();
    }

    @NonNull
    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(@NonNull String statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    @NonNull
    public String getActionId() {
        return actionId;
    }

    public void setActionId(@NonNull String actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
