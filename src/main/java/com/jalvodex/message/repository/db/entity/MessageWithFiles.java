package com.jalvodex.message.repository.db.entity;

import com.jalvodex.message.constant.UserType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A message with its files and, from the joined receiver rows, the names of its two sides.
 */
public class MessageWithFiles extends Message {
    private List<File> files = new ArrayList<>();
    private String fromUserName;
    private String toUserName;

    public MessageWithFiles() {
    }

    /**
     * A new outgoing message of the current user, with a fresh send id and no files yet.
     */
    public MessageWithFiles(String currentUserId) {
        setSendId(UUID.randomUUID().toString());
        setFromUserId(currentUserId);
        setSenderType(UserType.USER.getId());
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * Also compares the files' states and paths, so that a conversation row is redrawn while its
     * file downloads or uploads.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        List<File> other = ((MessageWithFiles) o).files;
        if (files.size() != other.size()) return false;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getState() != other.get(i).getState()
                    || !Objects.equals(files.get(i).getPath(), other.get(i).getPath())) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
