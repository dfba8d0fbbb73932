/*
 * Contract for access to the message table, covering inserts, the sent and new flags, and paged
 * lists of messages with their files, filtered by receiver, task or sender type.
 */
package com.jalvodex.message.repository.db.dao;

import androidx.paging.DataSource;

import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;

import java.util.List;
import java.util.Set;

/**
 * Queries of the message table. Implemented by the hand-kept MessageDao_Impl, so Room does not
 * process this interface.
 */
public interface MessageDao {
    void insertMessageList(List<Message> messageList);

    void insertMessage(Message message);

    void update(Message message);

    void deleteAll();

    void updateMessageDescription(String sendId, String description);

    void setMessageAsSend(String sendId);

    int isMessagePresent(String sendId);

    /**
     * Paged factories: each DataSource a factory creates serves one snapshot, and the list
     * refreshes by invalidating it and creating another.
     */
    DataSource.Factory<Integer, MessageWithFiles> getMessageFileListByReceiverId(String receiverId);

    DataSource.Factory<Integer, MessageWithFiles> getMessageFileListByReceiverIdAndTaskId(
            String receiverId, String taskId);

    DataSource.Factory<Integer, MessageWithFiles> getMessageFileListBySenderType(String senderType);

    DataSource.Factory<Integer, MessageWithFiles> getMessageFileListAll();

    /**
     * One overload is limited to a single receiver, the other spans all messages.
     */
    List<Message> getNewMessageList(String receiverId);

    List<Message> getNewMessageList();

    int getNotSendMessageCount();

    List<MessageWithFiles> getNotSendMessageList();

    void resetIsNew(Set<String> idSet);
}
