/*
 * Room queries over the receiver table that feed the messenger, planner and conversation lists.
 * Contacts are the rows with isContact set. The messenger list leaves out the current user's type
 * and puts favourites first, then sorts by name. The conversation list finds each contact's last
 * message through lastMessageSendId, which updateSendId keeps current.
 */
package com.jalvodex.message.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.db.entity.ReceiverMessage;

import java.util.List;
import java.util.Set;

@Dao
public interface ReceiverDao {
    @Query("DELETE FROM receiver")
    void deleteAll();

    /**
     * Mind the argument order: the new sendId comes first and the receiver id second.
     */
    @Query("UPDATE receiver SET lastMessageSendId = :sendId WHERE id = :receiverId")
    void updateSendId(String sendId, String receiverId);

    /**
     * The user's contacts: the receivers whose messages are confirmed and counted as new.
     */
    @Query("SELECT * FROM receiver WHERE isContact = 1")
    List<Receiver> getAvailableReceiverList();

    @Query("SELECT * FROM receiver WHERE id = :id")
    LiveData<Receiver> getReceiverById(String id);

    @Query("SELECT * FROM receiver")
    LiveData<List<Receiver>> getReceiverList();

    @Query("SELECT * FROM receiver WHERE id IN (:ids)")
    List<Receiver> getReceiverList(Set<String> ids);

    @Query("SELECT * FROM receiver WHERE isContact = 1 AND userType != :currentTypeName "
            + "ORDER BY isFavorite DESC, name")
    LiveData<List<Receiver>> getMessengerReceiverList(String currentTypeName);

    /**
     * The filter sits between two % signs, so a % or _ inside it also acts as a wildcard; an empty
     * filter matches every name and a null filter matches none.
     */
    @Query("SELECT * FROM receiver WHERE isContact = 1 AND userType != :currentTypeName "
            + "AND name LIKE '%' || :filter || '%' ORDER BY isFavorite DESC, name")
    LiveData<List<Receiver>> getMessengerReceiverList(String currentTypeName, String filter);

    /**
     * Planner lookup goes by the showPlanner flag alone, not by isContact, and is sorted by name
     * only.
     */
    @Query("SELECT * FROM receiver WHERE showPlanner = 1 AND name LIKE '%' || :filter || '%' "
            + "ORDER BY name")
    LiveData<List<Receiver>> getPlannerReceiverList(String filter);

    /**
     * Each contact with its last message and the count of its new messages, by sender id or by
     * sender type for the groups; the latest conversation first.
     */
    @Query("SELECT r.*, m.*, (SELECT COUNT(*) FROM message n WHERE n.isNew = 1 "
            + "AND (n.fromUserId = r.id OR n.senderType = r.id)) AS newCount "
            + "FROM receiver r LEFT JOIN message m ON m.sendId = r.lastMessageSendId "
            + "WHERE r.isContact = 1 ORDER BY m.receivedDateTimestamp DESC, r.name")
    LiveData<List<ReceiverMessage>> getReceiverMessageList();

    @Query("SELECT * FROM receiver WHERE isFavorite = 1")
    List<Receiver> getFavoriteReceivers();

    /**
     * REPLACE rewrites the whole row, so isFavorite and lastMessageSendId of an existing receiver
     * are taken from the inserted object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Receiver> receivers);

    /**
     * isFavorite is passed as 0 or 1 because the boolean is stored as an integer.
     */
    @Query("UPDATE receiver SET isFavorite = :isFavorite WHERE id = :id")
    void updateIsFavorite(int isFavorite, String id);
}
