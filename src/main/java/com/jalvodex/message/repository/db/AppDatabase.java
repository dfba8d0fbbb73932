/*
 * Room database that holds messages, files, board entries, receivers, status actions and daily
 * traffic, built lazily once per process. getInstance builds it with double-checked locking on the
 * class and passes the application context, so no activity or other short-lived context is held.
 * Room generates the abstract DAO getters, while messageDao builds MessageDao_Impl by hand the
 * first time it is called and caches it on this database instance.
 */
package com.jalvodex.message.repository.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.jalvodex.message.repository.db.converter.FileStateConverter;
import com.jalvodex.message.repository.db.dao.FileDao;
import com.jalvodex.message.repository.db.dao.InfoMessageDao;
import com.jalvodex.message.repository.db.dao.MessageDao;
import com.jalvodex.message.repository.db.dao.MessageDao_Impl;
import com.jalvodex.message.repository.db.dao.ReceiverDao;
import com.jalvodex.message.repository.db.dao.StatusActionDao;
import com.jalvodex.message.repository.db.dao.TrafficDao;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.db.entity.StatusAction;
import com.jalvodex.message.repository.db.entity.TrafficDay;

/**
 * Changing any entity's columns changes the schema, which Room checks against version 1 on open,
 * so it needs a higher version and a migration.
 */
@Database(entities = {Message.class, File.class, InfoMessage.class, Receiver.class,
        StatusAction.class, TrafficDay.class}, version = 1, exportSchema = false)
@TypeConverters(FileStateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "messages.db";

    // Volatile, so a thread that skips the synchronized block still sees a fully built instance,
    // which double-checked locking relies on.
    private static volatile AppDatabase INSTANCE;

    // Cached hand-built DAO, guarded by the synchronized messageDao().
    private MessageDao messageDao;

    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Building does not open the file; Room opens it on the first query, and by
                    // default refuses queries on the main thread.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The message queries are kept by hand in MessageDao_Impl rather than generated.
     */
    public synchronized MessageDao messageDao() {
        if (messageDao == null) {
            messageDao = new MessageDao_Impl(this);
        }
        return messageDao;
    }

    public abstract FileDao fileDao();

    public abstract InfoMessageDao infoMessageDao();

    public abstract ReceiverDao receiverDao();

    public abstract StatusActionDao statusActionDao();

    public abstract TrafficDao trafficDao();
}
