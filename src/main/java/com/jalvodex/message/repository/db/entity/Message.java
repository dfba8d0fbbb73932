/*
 * Room entity for the message table that also maps to JSON through Gson names: sendId is "send_id"
 * and message_id is "id". The status field is not stored by Room and lives only on the object.
 * Equality and hashing rest on sendId, description, isSend and isNew. isRoute tells routes from
 * other messages by looking for the marker "bts_plan" in the description.
 */
package com.jalvodex.message.repository.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

@Entity(tableName = "message")
public class Message {

    /**
     * Primary key, and also the value the server knows as "send_id". equals and hashCode call
     * methods on it directly, so it must be set before a message is compared or hashed.
     */
    @PrimaryKey
    @NonNull
    @SerializedName("send_id")
    private String sendId;
    /**
     * The JSON "id" is kept apart from the primary key, so a message can be stored before the
     * server has assigned an id.
     */
    @SerializedName("id")
    private String message_id;

    private String senderType;
    private String fromUserId;
    private String toUserId;
    private long dateTimestamp;
    private long receivedDateTimestamp;
    private String description;
    @Ignore
    private int status;
    /**
     * The coordinates are primitives, so they read 0.0 when never set rather than showing as
     * absent.
     */
    private double latitude;
    private double longitude;
    private String taskId;
    private String taskId2;

    private boolean isNew;
    private boolean isSend;
    private boolean isSms;

    public Message() {
    }

    /**
     * status is not a parameter and starts at 0. isSend comes before isNew here, which is the
     * reverse of the field order.
     */
    public Message(String sendId, String message_id, String senderType, String fromUserId, String toUserId, long dateTimestamp, long receivedDateTimestamp, String description, double latitude, double longitude, String taskId, String taskId2, boolean isSend, boolean isNew, boolean isSms) {
        this.sendId = sendId;
        this.message_id = message_id;
        this.senderType = senderType;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.dateTimestamp = dateTimestamp;
        this.receivedDateTimestamp = receivedDateTimestamp;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.taskId = taskId;
        this.taskId2 = taskId2;
        this.isSend = isSend;
        this.isNew = isNew;
        this.isSms = isSms;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public long getDateTimestamp() {
        return dateTimestamp;
    }

    public void setDateTimestamp(long dateTimestamp) {
        this.dateTimestamp = dateTimestamp;
    }

    public long getReceivedDateTimestamp() {
        return receivedDateTimestamp;
    }

    public void setReceivedDateTimestamp(long receivedDateTimestamp) {
        this.receivedDateTimestamp = receivedDateTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId2() {
        return taskId2;
    }

    public void setTaskId2(String taskId2) {
        this.taskId2 = taskId2;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isSms() {
        return isSms;
    }

    public void setSms(boolean sms) {
        isSms = sms;
    }

    /**
     * StringUtils.isEmpty makes a null or empty description return false. "x bts_plan y" returns
     * true, while "bts plan" returns false because the match is exact and case-sensitive.
     */
    public boolean isRoute(){
        return !StringUtils.isEmpty(getDescription()) && getDescription().contains("bts_plan");
    }

    /**
     * Users, timestamps, coordinates, task ids, status, isSms and message_id are not compared. Two
     * messages with the same sendId, description and flags are therefore equal, even if their
     * other data differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        if (isSend != message.isSend) return false;
        if (isNew != message.isNew) return false;
        if (!sendId.equals(message.sendId)) return false;
        return description != null ? description.equals(message.description) : message.description == null;
    }

    /**
     * Uses the same four fields as equals, with sendId first and the multiplier 31, so the hash
     * stays consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = sendId.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (isSend ? 1 : 0);
        result = 31 * result + (isNew ? 1 : 0);
        return result;
    }
    /**
     * Carries the server-side "id", which is separate from the sendId key.
     */
    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }
}
