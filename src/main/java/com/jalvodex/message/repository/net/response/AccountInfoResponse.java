/*
 * Account data parsed from a server answer and read only through getters. It has no setters or
 * constructor, so its fields are filled only by reflective parsing of the answer. LoginResponse
 * extends it with a token.
 */
package com.jalvodex.message.repository.net.response;

import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.net.response.model.AppInfo;
import com.jalvodex.message.repository.net.response.model.Status;

import java.util.List;

/**
 * The account as the server knows it: settings, contacts (receivers), everyone (allReceivers) and
 * statuses. userStatus names the current status and action as "statusId:actionId".
 */
public class AccountInfoResponse extends BaseResponse {
    private AppInfo appInfo;
    private List<Receiver> receivers;
    private List<Receiver> allReceivers;
    private String userId;
    private String userName;
    private String photoId;
    private String parentUserId;
    private String userStatus;
    private String androidImei;
    /**
     * Each status carries its actions; StatusAction turns them into one row per status-action
     * pair.
     */
    private List<Status> statuses;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public List<Receiver> getReceivers() {
        return receivers;
    }

    public List<Receiver> getAllReceivers() {
        return allReceivers;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getAndroidImei() {
        return androidImei;
    }

    public List<Status> getStatuses() {
        return statuses;
    }
}
