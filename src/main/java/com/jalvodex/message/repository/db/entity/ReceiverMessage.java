package com.jalvodex.message.repository.db.entity;

import androidx.room.Embedded;

import java.util.Objects;

/**
 * A row of the conversations list: the receiver, its last message (null when there is none) and
 * how many of its messages are new.
 */
public class ReceiverMessage extends Receiver {
    @Embedded
    private Message lastMessage;
    private int newCount;

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        ReceiverMessage that = (ReceiverMessage) o;
        return newCount == that.newCount && Objects.equals(getName(), that.getName())
                && Objects.equals(lastMessage, that.lastMessage);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
