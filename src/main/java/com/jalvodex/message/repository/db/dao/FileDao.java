package com.jalvodex.message.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.db.entity.File;

import java.util.List;

@Dao
public interface FileDao {
    @Delete
    void delete(File file);

    @Query("UPDATE file SET state = :state WHERE id = :fileId")
    void updateFileState(Integer fileId, FileState state);

    /**
     * After an upload the row takes the id the server gave the file, and the file's path on the
     * server as its url; the local path stays.
     */
    @Query("UPDATE file SET id = :newId, url = :newPath WHERE id = :fileId")
    void updateIdAndPathAfterUpload(Integer newId, String newPath, Integer fileId);

    @Query("SELECT * FROM file WHERE id = :fileId")
    File getFileById(int fileId);

    @Query("UPDATE file SET path = :path, state = :state WHERE id = :fileId")
    void updatePathAndState(Integer fileId, String path, FileState state);

    @Update
    void update(File file);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFile(File file);

    @Query("DELETE FROM file WHERE pointId = :pointId AND task_id_2 = :taskId")
    void deleteByPointIdAndTaskId(String pointId, int taskId);

    @Query("SELECT * FROM file WHERE pointId = :pointId")
    LiveData<List<File>> getFileListByPointId(String pointId);

    @Query("SELECT * FROM file WHERE pointId = :pointId AND task_id_2 != 0")
    LiveData<List<File>> getFileListByPointIdAndTaskId2NotEmpty(String pointId);

    @Query("SELECT * FROM file WHERE pointId IN (:pointIdList)")
    LiveData<List<File>> getFileListByPointIdList(List<String> pointIdList);

    /**
     * Files already known keep their row, so a file downloaded before is not reset by a later
     * fetch of the same message.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertFileList(List<File> files);

    @Query("DELETE FROM file")
    void deleteAll();
}
