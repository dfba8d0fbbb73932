/*
 * Room row for a message attachment, keyed by a generated id, with its server url, local path,
 * size and transfer state, plus point, vehicle and task references. Room builds rows through the
 * full constructor. The two-argument constructor, which Room ignores, makes an upload entry from a
 * file on disk.
 */
package com.jalvodex.message.repository.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.jalvodex.message.constant.FileState;

/**
 * A file attached to a message (sendId). Server files arrive with id, name, url and size; a local
 * file to upload has a path and no id until the database gives it one.
 */
@Entity(tableName = "file")
public class File {
    /**
     * Boxed Integer, so a null id lets SQLite assign the next one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer id;
    private String sendId;
    private String name;
    private String url;
    private long size;
    private String path;
    private FileState state;
    private String pointId;
    private String vehicleId;
    /**
     * Stored as column task_id_2, so queries must use that name, not taskId2.
     */
    @ColumnInfo(name = "task_id_2")
    private int taskId2;

    /**
     * Parameter order differs from field order, with sendId after path; Room matches by name, but
     * direct callers pass by position.
     */
    public File(Integer id, String name, String url, long size, String path, String sendId,
                FileState state, String pointId, String vehicleId, int taskId2) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.size = size;
        this.path = path;
        this.sendId = sendId;
        this.state = state;
        this.pointId = pointId;
        this.vehicleId = vehicleId;
        this.taskId2 = taskId2;
    }

    /**
     * A local file waiting for upload; its name and size are taken from the file on disk.
     */
    @Ignore
    public File(String sendId, String path) {
        // java.io.File is written out because this class takes the short name File.
        java.io.File file = new java.io.File(path);
        this.sendId = sendId;
        this.path = path;
        this.name = file.getName();
        // length() returns 0 when the path does not exist or cannot be read; no error is raised.
        this.size = file.length();
        // id stays null until insert; pointId and vehicleId stay null and taskId2 stays 0.
        this.state = FileState.NEED_UPLOAD;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FileState getState() {
        return state;
    }

    public void setState(FileState state) {
        this.state = state;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getTaskId2() {
        return taskId2;
    }

    public void setTaskId2(int taskId2) {
        this.taskId2 = taskId2;
    }
}
