/*
 * Room access to the status-action pairs: bulk replace, the actions of one status type, and the
 * distinct types in alphabetical order, the last two observed as LiveData.
 */
package com.jalvodex.message.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalvodex.message.repository.db.entity.StatusAction;

import java.util.List;

@Dao
public interface StatusActionDao {
    @Query("DELETE FROM status_action")
    void deleteAll();

    /**
     * REPLACE keys on statusId and actionId together.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStatusActionList(List<StatusAction> statusActions);

    @Query("SELECT * FROM status_action WHERE statusType = :statusType")
    LiveData<List<StatusAction>> getStatusActionList(String statusType);

    @Query("SELECT DISTINCT statusType FROM status_action ORDER BY statusType")
    LiveData<List<String>> getStatusTypeList();
}
