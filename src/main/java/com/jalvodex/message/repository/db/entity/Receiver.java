/*
 * Room row for a receiver, keyed by a non-null string id. It carries flags that decide where it
 * appears (planner, messenger, contacts, favourites) and the sendId of its last message. Equality
 * ignores every field but the id, so code that compares receivers with equals sees no change when
 * only a name or flag differs.
 */
package com.jalvodex.message.repository.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.jalvodex.message.constant.UserType;

import java.util.Objects;

/**
 * Someone the user can write to, or a group (office, mechanics). Receivers are equal by id.
 */
@Entity(tableName = "receiver")
public class Receiver {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String name;
    private String photoId;
    private UserType userType;
    private boolean showPlanner;
    private boolean showMessenger;
    /**
     * sendId of the latest message, which ReceiverDao joins on to show the conversation preview.
     */
    private String lastMessageSendId;
    private boolean isContact;
    private boolean isFavorite;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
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

    public String getLastMessageSendId() {
        return lastMessageSendId;
    }

    public void setLastMessageSendId(String lastMessageSendId) {
        this.lastMessageSendId = lastMessageSendId;
    }

    public boolean isContact() {
        return isContact;
    }

    public void setContact(boolean contact) {
        isContact = contact;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares with getClass() rather than instanceof, so a Receiver never equals a
        // ReceiverMessage with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // id is declared NonNull, so it is used here without a null check.
        return id.equals(((Receiver) o).id);
    }

    @Override
    public int hashCode() {
        // Built from the id only, matching equals.
        return Objects.hash(id);
    }
}
