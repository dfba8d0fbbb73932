/*
 * Room queries for the info-message board table: replacing the whole set, reading it as a list or
 * as LiveData, updating one entry's download path and state, and counting and clearing the isNew
 * flag.
 */
package com.jalvodex.message.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.db.entity.InfoMessage;

import java.util.List;
import java.util.Set;

@Dao
public interface InfoMessageDao {
    @Query("UPDATE info_message SET state = :state WHERE id = :id")
    void updateFileState(String id, FileState state);

    @Query("SELECT * FROM info_message WHERE id = :id")
    InfoMessage getById(String id);

    @Query("UPDATE info_message SET filePath = :filePath, state = :state WHERE id = :id")
    void updateFilePathAndState(String id, String filePath, FileState state);

    @Query("DELETE FROM info_message")
    void deleteAll();

    @Query("SELECT * FROM info_message")
    List<InfoMessage> getAll();

    /**
     * REPLACE overwrites the whole row with the same id, so a refetched entry takes its filePath
     * and state from the object passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<InfoMessage> infoMessages);

    @Query("SELECT * FROM info_message")
    LiveData<List<InfoMessage>> getInfoMessageList();

    /**
     * An empty set matches no rows.
     */
    @Query("UPDATE info_message SET isNew = 0 WHERE id IN (:idSet)")
    void resetIsNew(Set<String> idSet);

    @Query("SELECT COUNT(*) FROM info_message WHERE isNew = 1")
    int getNewInfoMessageCount();

    @Query("SELECT COUNT(*) FROM info_message WHERE isNew = 1")
    LiveData<Integer> getNewInfoMessageCountLiveData();
}
