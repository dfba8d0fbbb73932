package com.jalvodex.message.repository.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Bytes the app sent and received over the network on one day (the day's start, in ms).
 */
@Entity(tableName = "traffic_day")
public class TrafficDay {
    @PrimaryKey
    private long day;
    private long sentBytes;
    private long receivedBytes;

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public long getSentBytes() {
        return sentBytes;
    }

    public void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public void setReceivedBytes(long receivedBytes) {
        this.receivedBytes = receivedBytes;
    }
}
