/*
 * Plain data holder for app settings taken from a network response: logo url, menu type, feature
 * switches and a data update frequency. There is no logic, and each field is read and written only
 * through its own getter and setter. Boolean switches are false until set, so every feature they
 * govern stays off when the response omits it.
 */
package com.jalvodex.message.repository.net.response.model;

public class AppInfo {
    private String logoUrl;
    /**
     * Kept as a raw string, and no set of allowed values is checked here.
     */
    private String menuType;
    private boolean showPlanner;
    private boolean showMessenger;
    private boolean allowAddTask;
    private boolean plannerAdmin;
    private boolean allowStatuses;
    /**
     * Stored as text. Parsing it into an interval, and handling null or malformed values, is left
     * to the callers.
     */
    private String dataUpdateFrequency;

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public boolean isShowPlanner() {
        return showPlanner;
    }

    public void setShowPlanner(boolean showPlanner) {
        this.showPlanner = showPlanner;
    }

    public boolean isShowMessenger() {
        return showMessenger;
    }

    public void setShowMessenger(boolean showMessenger) {
        this.showMessenger = showMessenger;
    }

    public boolean isAllowAddTask() {
        return allowAddTask;
    }

    public void setAllowAddTask(boolean allowAddTask) {
        this.allowAddTask = allowAddTask;
    }

    public boolean isPlannerAdmin() {
        return plannerAdmin;
    }

    public void setPlannerAdmin(boolean plannerAdmin) {
        this.plannerAdmin = plannerAdmin;
    }

    public boolean isAllowStatuses() {
        return allowStatuses;
    }

    public void setAllowStatuses(boolean allowStatuses) {
        this.allowStatuses = allowStatuses;
    }

    public String getDataUpdateFrequency() {
        return dataUpdateFrequency;
    }

    public void setDataUpdateFrequency(String dataUpdateFrequency) {
        this.dataUpdateFrequency = dataUpdateFrequency;
    }
}
