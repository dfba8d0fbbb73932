/*
 * Stores and reads rows of the `message` table through a Room database and, for several reads,
 * attaches each message's rows from the `file` table. Writes go through three entity adapters
 * (insert-or-ignore, insert-or-replace, update by sendId) and three reusable shared statements,
 * and each write runs inside a begin/mark-successful/end transaction on the one database held in
 * `__db`. Reads either map rows straight into `Message` or build `MessageWithFiles` in two passes:
 * the first pass collects the page's sendIds into a map, and the private relationship loader fills
 * that map's lists with one batched `IN` query before the second pass builds the items. The paged
 * reads return a `DataSource.Factory` whose data sources rerun the bound query for each page and
 * watch the listed tables for changes. Every public entry point first asserts that it is not
 * called from inside a suspending transaction.
 */
package com.jalvodex.message.repository.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.repository.db.converter.FileStateConverter;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The class implements `MessageDao` entirely with SQL run against the single database passed to
 * the constructor. The only state it keeps between calls is the set of statement holders and the
 * file-state converter, so one instance can serve every caller of that database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
    // Every adapter, shared statement, query and paged data source in this class runs on this
    // database, and it is also the object whose transactions bracket each write. All of them must
    // share one database so that the begin/end transaction calls here cover the statements they
    // execute.
    private final RoomDatabase __db;

    // This insert adapter uses `INSERT OR IGNORE` and is used only by `insertMessageList`. A row
    // whose insert would break a uniqueness constraint is skipped and leaves the stored row
    // untouched, so a batch can contain messages that already exist.
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

    // This converter turns the text in the `state` column of `file` into a `FileState` when the
    // relationship loader builds `File` objects. It is the only converter the class uses, and each
    // DAO instance creates its own.
    private final FileStateConverter __fileStateConverter = new FileStateConverter();

    // This insert adapter uses `INSERT OR REPLACE` and is used only by `insertMessage`. On a
    // conflict SQLite deletes the clashing row and inserts the new one, so the stored message
    // always ends up equal to the argument.
    private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage_1;

    // This adapter writes every column of an existing message, and the row is found by `sendId`.
    // It is used by `update`.
    private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

    // This shared statement holds `DELETE FROM message`. `deleteAll` acquires it and releases it
    // so that the compiled statement can be reused.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // This shared statement sets one message's description by sendId. It has two parameters, with
    // the description first and the sendId second.
    private final SharedSQLiteStatement __preparedStmtOfUpdateMessageDescription;

    // This shared statement flags one message as sent by sendId, writing the literal 1 that the
    // readers decode as true.
    private final SharedSQLiteStatement __preparedStmtOfSetMessageAsSend;

    // The constructor only builds the statement holders. Their SQL text comes from `createQuery`
    // and is compiled when a holder is first acquired, so building the DAO touches no table.
    public MessageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The insert-or-ignore adapter. Its bind order and column list must stay in step with the
        // replace adapter below, because both write the same fifteen columns in the same
        // positions.
        this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // The fifteen placeholders correspond by position to bind indexes 1 through 15 in
                // `bind`. Adding or reordering a column means changing this string and every bind
                // index together.
                return "INSERT OR IGNORE INTO `message` (`sendId`,`message_id`,`senderType`,`fromUserId`,`toUserId`,`dateTimestamp`,`receivedDateTimestamp`,`description`,`latitude`,`longitude`,`taskId`,`taskId2`,`isSend`,`isNew`,`isSms`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                if (value.getSendId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSendId());
                }
                if (value.getMessage_id() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMessage_id());
                }
                if (value.getSenderType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSenderType());
                }
                if (value.getFromUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFromUserId());
                }
                if (value.getToUserId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getToUserId());
                }
                // The two timestamps come from primitive getters, so they are always bound as
                // numbers and never as NULL.
                stmt.bindLong(6, value.getDateTimestamp());
                stmt.bindLong(7, value.getReceivedDateTimestamp());
                if (value.getDescription() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDescription());
                }
                // Latitude and longitude are bound as doubles with no null case, so a message
                // always stores both coordinates, possibly 0.0.
                stmt.bindDouble(9, value.getLatitude());
                stmt.bindDouble(10, value.getLongitude());
                if (value.getTaskId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTaskId());
                }
                if (value.getTaskId2() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTaskId2());
                }
                // The boolean flags are stored as integers, with true as 1 and false as 0. The
                // readers below treat any non-zero value as true, so a stored 1 comes back as
                // true.
                final int _tmp;
                _tmp = value.isSend() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isNew() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isSms() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
            }
        };
        // The insert-or-replace adapter. It writes exactly the same columns in the same order as
        // the ignore adapter; only the conflict clause differs.
        this.__insertionAdapterOfMessage_1 = new EntityInsertionAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `message` (`sendId`,`message_id`,`senderType`,`fromUserId`,`toUserId`,`dateTimestamp`,`receivedDateTimestamp`,`description`,`latitude`,`longitude`,`taskId`,`taskId2`,`isSend`,`isNew`,`isSms`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                if (value.getSendId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSendId());
                }
                if (value.getMessage_id() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMessage_id());
                }
                if (value.getSenderType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSenderType());
                }
                if (value.getFromUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFromUserId());
                }
                if (value.getToUserId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getToUserId());
                }
                stmt.bindLong(6, value.getDateTimestamp());
                stmt.bindLong(7, value.getReceivedDateTimestamp());
                if (value.getDescription() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDescription());
                }
                stmt.bindDouble(9, value.getLatitude());
                stmt.bindDouble(10, value.getLongitude());
                if (value.getTaskId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTaskId());
                }
                if (value.getTaskId2() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTaskId2());
                }
                final int _tmp;
                _tmp = value.isSend() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isNew() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isSms() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
            }
        };
        // The update adapter writes all fifteen columns of the row whose current `sendId` matches
        // the message's own `sendId`.
        this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
            @Override
            public String createQuery() {
                // `OR ABORT` makes a constraint violation fail this statement with an exception.
                // Because the exception escapes before the transaction is marked successful,
                // `update` then rolls back.
                return "UPDATE OR ABORT `message` SET `sendId` = ?,`message_id` = ?,`senderType` = ?,`fromUserId` = ?,`toUserId` = ?,`dateTimestamp` = ?,`receivedDateTimestamp` = ?,`description` = ?,`latitude` = ?,`longitude` = ?,`taskId` = ?,`taskId2` = ?,`isSend` = ?,`isNew` = ?,`isSms` = ? WHERE `sendId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Message value) {
                if (value.getSendId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSendId());
                }
                if (value.getMessage_id() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMessage_id());
                }
                if (value.getSenderType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getSenderType());
                }
                if (value.getFromUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFromUserId());
                }
                if (value.getToUserId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getToUserId());
                }
                stmt.bindLong(6, value.getDateTimestamp());
                stmt.bindLong(7, value.getReceivedDateTimestamp());
                if (value.getDescription() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDescription());
                }
                stmt.bindDouble(9, value.getLatitude());
                stmt.bindDouble(10, value.getLongitude());
                if (value.getTaskId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTaskId());
                }
                if (value.getTaskId2() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTaskId2());
                }
                final int _tmp;
                _tmp = value.isSend() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isNew() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isSms() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                // The key is bound a second time for the WHERE clause. Because the same value is
                // written into `sendId` by the SET list, the row keeps its key. A message whose
                // sendId matches no row changes nothing, and a null sendId also matches nothing,
                // since `= NULL` is never true in SQL.
                if (value.getSendId() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSendId());
                }
            }
        };
        // This statement removes every message row. It takes no parameters, so the shared compiled
        // statement can be reused as is.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM message";
                return _query;
            }
        };
        // The placeholder order is description first and then sendId, and
        // `updateMessageDescription` binds its arguments in that order even though its signature
        // lists sendId first.
        this.__preparedStmtOfUpdateMessageDescription = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update message set description = ? where sendId = ?";
                return _query;
            }
        };
        // The statement writes a literal 1, the same encoding the adapters use for true, so no
        // parameter other than the key is needed.
        this.__preparedStmtOfSetMessageAsSend = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update message set isSend = 1 where sendId = ?";
                return _query;
            }
        };
    }

    // Inserts the whole list in a single transaction. A row that conflicts with an existing row is
    // skipped, but any other failure part way through rolls back the rows already inserted from
    // the same list.
    @Override
    public void insertMessageList(final List<Message> messageList) {
        // Throws if the caller is already inside a suspending transaction. Every public method in
        // this class starts with this check before touching the database.
        __db.assertNotSuspendingTransaction();
        // This is the write pattern used throughout the class: begin, run the statement, mark the
        // transaction successful, and end in `finally`. If the statement throws,
        // `setTransactionSuccessful` is never reached, so `endTransaction` rolls the work back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessage.insert(messageList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Stores one message, replacing any row that conflicts with it. The single insert still runs
    // inside its own transaction, following the same pattern as the batch insert.
    @Override
    public void insertMessage(final Message message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessage_1.insert(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Rewrites the stored row that has the message's sendId, with all columns taken from the
    // argument.
    @Override
    public void update(final Message message) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // `handle` returns the number of rows changed, and this method discards it, so a
            // caller cannot tell whether any row matched.
            __updateAdapterOfMessage.handle(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Empties the message table. Rows in `file` are not touched by this statement.
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released in `finally` after
        // it ends, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing marks the shared statement free again. Without this call the holder stays
            // marked in use, and later calls compile a fresh statement each time.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Sets the description of the message with the given sendId. A null description stores SQL
    // NULL. A null sendId binds NULL, which matches no row, so nothing changes.
    @Override
    public void updateMessageDescription(final String sendId, final String description) {
        __db.assertNotSuspendingTransaction();
        // The bindings are applied to the shared statement before the transaction starts. The
        // statement is released only after the transaction has ended.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageDescription.acquire();
        int _argIndex = 1;
        if (description == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, description);
        }
        _argIndex = 2;
        if (sendId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sendId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateMessageDescription.release(_stmt);
        }
    }

    // Marks the message with the given sendId as sent by setting `isSend` to 1. Calling it again
    // for the same id leaves the value at 1, and a sendId with no row changes nothing.
    @Override
    public void setMessageAsSend(final String sendId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageAsSend.acquire();
        int _argIndex = 1;
        if (sendId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sendId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetMessageAsSend.release(_stmt);
        }
    }

    // Returns a count, not a boolean. It returns 0 when no row has the sendId and 1 when one does;
    // a larger number is possible only if more than one row shares that sendId. Callers test for a
    // result greater than 0.
    @Override
    public int isMessagePresent(final String sendId) {
        final String _sql = "select count(*) from message where sendId = ?";
        // The query object comes from a shared pool and has one argument slot. It is handed back
        // through `release` in `finally` once the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (sendId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sendId);
        }
        __db.assertNotSuspendingTransaction();
        // The `false` argument asks the library not to copy the cursor, because this method reads
        // only a single value.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // A `count(*)` query always yields exactly one row. The 0 branch only covers a cursor
            // that unexpectedly has no row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Pages through the messages where either `fromUserId` or `toUserId` matches `receiverId`
    // under `LIKE`, newest `receivedDateTimestamp` first, each with its files. With SQLite's
    // default `LIKE`, ASCII case is ignored and `%` or `_` in the argument act as wildcards, so
    // "ab%" matches "abc". A null argument matches nothing.
    @Override
    public DataSource.Factory<Integer, MessageWithFiles> getMessageFileListByReceiverId(
            final String receiverId) {
        final String _sql = "select * from message where fromUserId  like ? or toUserId like ? order by receivedDateTimestamp desc";
        // The query is bound once, when the factory is requested. Every data source the factory
        // creates reuses this bound statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (receiverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiverId);
        }
        // The same id is bound to both placeholders, so one value tests the sender column and the
        // recipient column.
        _argIndex = 2;
        if (receiverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiverId);
        }
        // The paging library calls `create` for the first load and again after each invalidation,
        // getting a fresh data source over the same query each time.
        return new DataSource.Factory<Integer, MessageWithFiles>() {
            @Override
            public LimitOffsetDataSource<MessageWithFiles> create() {
                // The data source wraps the query with LIMIT and OFFSET for each page. The first
                // `true` runs each load in a transaction, so the message page and its file lookup
                // read the same state. The listed tables are watched, and a change to `file` or
                // `message` invalidates the source.
                return new LimitOffsetDataSource<MessageWithFiles>(__db, _statement,
                        true, true, "file", "message") {
                    @Override
                    protected List<MessageWithFiles> convertRows(Cursor cursor) {
                        // The column positions are looked up by name once per page, and a missing
                        // column throws before any row is read.
                        final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(cursor, "sendId");
                        final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                        final int _cursorIndexOfSenderType = CursorUtil.getColumnIndexOrThrow(cursor, "senderType");
                        final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(cursor, "fromUserId");
                        final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(cursor, "toUserId");
                        final int _cursorIndexOfDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "dateTimestamp");
                        final int _cursorIndexOfReceivedDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "receivedDateTimestamp");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
                        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
                        final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(cursor, "taskId2");
                        final int _cursorIndexOfIsSend = CursorUtil.getColumnIndexOrThrow(cursor, "isSend");
                        final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "isNew");
                        final int _cursorIndexOfIsSms = CursorUtil.getColumnIndexOrThrow(cursor, "isSms");
                        // The map is keyed by sendId, and each key gets its own empty file list.
                        // The loader later appends into these same list objects.
                        final ArrayMap<String, ArrayList<File>> _collectionFiles = new ArrayMap<String, ArrayList<File>>();
                        // The first pass only seeds keys. Rows that share a sendId end up with one
                        // shared list, and a null sendId becomes a null key.
                        while (cursor.moveToNext()) {
                            final String _tmpKey = cursor.getString(_cursorIndexOfSendId);
                            ArrayList<File> _tmpFilesCollection = _collectionFiles.get(_tmpKey);
                            if (_tmpFilesCollection == null) {
                                _tmpFilesCollection = new ArrayList<File>();
                                _collectionFiles.put(_tmpKey, _tmpFilesCollection);
                            }
                        }
                        // Moves the cursor back to before the first row, so that the `moveToNext`
                        // of the second pass starts at row one again.
                        cursor.moveToPosition(-1);
                        // Fills the seeded lists in place with one query on `file` for all of the
                        // page's keys. When the page is empty the loader returns at once.
                        __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(_collectionFiles);
                        // `getCount` gives the number of rows on the page, so the result list is
                        // sized once and does not grow.
                        final List<MessageWithFiles> _result = new ArrayList<MessageWithFiles>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final MessageWithFiles _item;
                            final String _tmpSendId;
                            _tmpSendId = cursor.getString(_cursorIndexOfSendId);
                            // Every sendId on the page was seeded in the first pass, so this
                            // lookup returns that key's list, which is empty when the message has
                            // no files.
                            ArrayList<File> _tmpFilesCollection_1 = _collectionFiles.get(_tmpSendId);
                            if (_tmpFilesCollection_1 == null) {
                                _tmpFilesCollection_1 = new ArrayList<File>();
                            }
                            _item = new MessageWithFiles();
                            final String _tmpSendId_1;
                            // The sendId is read again with a null check so that the entity setter
                            // receives null rather than whatever the cursor returns for a NULL
                            // column.
                            if (cursor.isNull(_cursorIndexOfSendId)) {
                                _tmpSendId_1 = null;
                            } else {
                                _tmpSendId_1 = cursor.getString(_cursorIndexOfSendId);
                            }
                            _item.setSendId(_tmpSendId_1);
                            final String _tmpMessage_id;
                            if (cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmpMessage_id = null;
                            } else {
                                _tmpMessage_id = cursor.getString(_cursorIndexOfMessageId);
                            }
                            _item.setMessage_id(_tmpMessage_id);
                            final String _tmpSenderType;
                            if (cursor.isNull(_cursorIndexOfSenderType)) {
                                _tmpSenderType = null;
                            } else {
                                _tmpSenderType = cursor.getString(_cursorIndexOfSenderType);
                            }
                            _item.setSenderType(_tmpSenderType);
                            final String _tmpFromUserId;
                            if (cursor.isNull(_cursorIndexOfFromUserId)) {
                                _tmpFromUserId = null;
                            } else {
                                _tmpFromUserId = cursor.getString(_cursorIndexOfFromUserId);
                            }
                            _item.setFromUserId(_tmpFromUserId);
                            final String _tmpToUserId;
                            if (cursor.isNull(_cursorIndexOfToUserId)) {
                                _tmpToUserId = null;
                            } else {
                                _tmpToUserId = cursor.getString(_cursorIndexOfToUserId);
                            }
                            _item.setToUserId(_tmpToUserId);
                            final long _tmpDateTimestamp;
                            // The timestamps are read as longs with no null check, mirroring the
                            // way they are always bound as numbers.
                            _tmpDateTimestamp = cursor.getLong(_cursorIndexOfDateTimestamp);
                            _item.setDateTimestamp(_tmpDateTimestamp);
                            final long _tmpReceivedDateTimestamp;
                            _tmpReceivedDateTimestamp = cursor.getLong(_cursorIndexOfReceivedDateTimestamp);
                            _item.setReceivedDateTimestamp(_tmpReceivedDateTimestamp);
                            final String _tmpDescription;
                            if (cursor.isNull(_cursorIndexOfDescription)) {
                                _tmpDescription = null;
                            } else {
                                _tmpDescription = cursor.getString(_cursorIndexOfDescription);
                            }
                            _item.setDescription(_tmpDescription);
                            final double _tmpLatitude;
                            _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
                            _item.setLatitude(_tmpLatitude);
                            final double _tmpLongitude;
                            _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
                            _item.setLongitude(_tmpLongitude);
                            final String _tmpTaskId;
                            if (cursor.isNull(_cursorIndexOfTaskId)) {
                                _tmpTaskId = null;
                            } else {
                                _tmpTaskId = cursor.getString(_cursorIndexOfTaskId);
                            }
                            _item.setTaskId(_tmpTaskId);
                            final String _tmpTaskId2;
                            if (cursor.isNull(_cursorIndexOfTaskId2)) {
                                _tmpTaskId2 = null;
                            } else {
                                _tmpTaskId2 = cursor.getString(_cursorIndexOfTaskId2);
                            }
                            _item.setTaskId2(_tmpTaskId2);
                            final boolean _tmpIsSend;
                            final int _tmp;
                            // The 0/1 integers are turned back into booleans: any non-zero value
                            // becomes true.
                            _tmp = cursor.getInt(_cursorIndexOfIsSend);
                            _tmpIsSend = _tmp != 0;
                            _item.setSend(_tmpIsSend);
                            final boolean _tmpIsNew;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfIsNew);
                            _tmpIsNew = _tmp_1 != 0;
                            _item.setNew(_tmpIsNew);
                            final boolean _tmpIsSms;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsSms);
                            _tmpIsSms = _tmp_2 != 0;
                            _item.setSms(_tmpIsSms);
                            // The item receives the very list object held in the map, so items
                            // whose messages share a sendId also share one list.
                            _item.setFiles(_tmpFilesCollection_1);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    // Pages through the messages that involve `receiverId` and whose `taskId` matches `taskId`
    // under `LIKE`, newest first. The parentheses matter: AND binds tighter than OR, so without
    // them the task filter would apply only to the `toUserId` branch.
    @Override
    public DataSource.Factory<Integer, MessageWithFiles> getMessageFileListByReceiverIdAndTaskId(
            final String receiverId, final String taskId) {
        final String _sql = "select * from message where (fromUserId  like ? or toUserId like ?) and taskId like ? order by receivedDateTimestamp desc";
        // The query has three argument slots: the receiver id twice, then the task id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (receiverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiverId);
        }
        _argIndex = 2;
        if (receiverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiverId);
        }
        // The task id goes into the third slot. A null task id binds NULL, which makes the whole
        // AND false, so the result is empty.
        _argIndex = 3;
        if (taskId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, taskId);
        }
        return new DataSource.Factory<Integer, MessageWithFiles>() {
            @Override
            public LimitOffsetDataSource<MessageWithFiles> create() {
                // The setup is the same as for the receiver-only query: each load runs in a
                // transaction, and a change to `file` or `message` invalidates the source.
                return new LimitOffsetDataSource<MessageWithFiles>(__db, _statement,
                        true, true, "file", "message") {
                    @Override
                    protected List<MessageWithFiles> convertRows(Cursor cursor) {
                        final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(cursor, "sendId");
                        final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                        final int _cursorIndexOfSenderType = CursorUtil.getColumnIndexOrThrow(cursor, "senderType");
                        final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(cursor, "fromUserId");
                        final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(cursor, "toUserId");
                        final int _cursorIndexOfDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "dateTimestamp");
                        final int _cursorIndexOfReceivedDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "receivedDateTimestamp");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
                        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
                        final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(cursor, "taskId2");
                        final int _cursorIndexOfIsSend = CursorUtil.getColumnIndexOrThrow(cursor, "isSend");
                        final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "isNew");
                        final int _cursorIndexOfIsSms = CursorUtil.getColumnIndexOrThrow(cursor, "isSms");
                        final ArrayMap<String, ArrayList<File>> _collectionFiles = new ArrayMap<String, ArrayList<File>>();
                        while (cursor.moveToNext()) {
                            final String _tmpKey = cursor.getString(_cursorIndexOfSendId);
                            ArrayList<File> _tmpFilesCollection = _collectionFiles.get(_tmpKey);
                            if (_tmpFilesCollection == null) {
                                _tmpFilesCollection = new ArrayList<File>();
                                _collectionFiles.put(_tmpKey, _tmpFilesCollection);
                            }
                        }
                        // Moves the cursor back to before the first row for the second pass.
                        cursor.moveToPosition(-1);
                        // Loads the files for all keys on the page in one batch and fills the
                        // map's lists in place.
                        __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(_collectionFiles);
                        final List<MessageWithFiles> _result = new ArrayList<MessageWithFiles>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final MessageWithFiles _item;
                            final String _tmpSendId;
                            _tmpSendId = cursor.getString(_cursorIndexOfSendId);
                            ArrayList<File> _tmpFilesCollection_1 = _collectionFiles.get(_tmpSendId);
                            if (_tmpFilesCollection_1 == null) {
                                _tmpFilesCollection_1 = new ArrayList<File>();
                            }
                            _item = new MessageWithFiles();
                            final String _tmpSendId_1;
                            if (cursor.isNull(_cursorIndexOfSendId)) {
                                _tmpSendId_1 = null;
                            } else {
                                _tmpSendId_1 = cursor.getString(_cursorIndexOfSendId);
                            }
                            _item.setSendId(_tmpSendId_1);
                            final String _tmpMessage_id;
                            if (cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmpMessage_id = null;
                            } else {
                                _tmpMessage_id = cursor.getString(_cursorIndexOfMessageId);
                            }
                            _item.setMessage_id(_tmpMessage_id);
                            final String _tmpSenderType;
                            if (cursor.isNull(_cursorIndexOfSenderType)) {
                                _tmpSenderType = null;
                            } else {
                                _tmpSenderType = cursor.getString(_cursorIndexOfSenderType);
                            }
                            _item.setSenderType(_tmpSenderType);
                            final String _tmpFromUserId;
                            if (cursor.isNull(_cursorIndexOfFromUserId)) {
                                _tmpFromUserId = null;
                            } else {
                                _tmpFromUserId = cursor.getString(_cursorIndexOfFromUserId);
                            }
                            _item.setFromUserId(_tmpFromUserId);
                            final String _tmpToUserId;
                            if (cursor.isNull(_cursorIndexOfToUserId)) {
                                _tmpToUserId = null;
                            } else {
                                _tmpToUserId = cursor.getString(_cursorIndexOfToUserId);
                            }
                            _item.setToUserId(_tmpToUserId);
                            final long _tmpDateTimestamp;
                            _tmpDateTimestamp = cursor.getLong(_cursorIndexOfDateTimestamp);
                            _item.setDateTimestamp(_tmpDateTimestamp);
                            final long _tmpReceivedDateTimestamp;
                            _tmpReceivedDateTimestamp = cursor.getLong(_cursorIndexOfReceivedDateTimestamp);
                            _item.setReceivedDateTimestamp(_tmpReceivedDateTimestamp);
                            final String _tmpDescription;
                            if (cursor.isNull(_cursorIndexOfDescription)) {
                                _tmpDescription = null;
                            } else {
                                _tmpDescription = cursor.getString(_cursorIndexOfDescription);
                            }
                            _item.setDescription(_tmpDescription);
                            final double _tmpLatitude;
                            _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
                            _item.setLatitude(_tmpLatitude);
                            final double _tmpLongitude;
                            _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
                            _item.setLongitude(_tmpLongitude);
                            final String _tmpTaskId;
                            if (cursor.isNull(_cursorIndexOfTaskId)) {
                                _tmpTaskId = null;
                            } else {
                                _tmpTaskId = cursor.getString(_cursorIndexOfTaskId);
                            }
                            _item.setTaskId(_tmpTaskId);
                            final String _tmpTaskId2;
                            if (cursor.isNull(_cursorIndexOfTaskId2)) {
                                _tmpTaskId2 = null;
                            } else {
                                _tmpTaskId2 = cursor.getString(_cursorIndexOfTaskId2);
                            }
                            _item.setTaskId2(_tmpTaskId2);
                            final boolean _tmpIsSend;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfIsSend);
                            _tmpIsSend = _tmp != 0;
                            _item.setSend(_tmpIsSend);
                            final boolean _tmpIsNew;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfIsNew);
                            _tmpIsNew = _tmp_1 != 0;
                            _item.setNew(_tmpIsNew);
                            final boolean _tmpIsSms;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsSms);
                            _tmpIsSms = _tmp_2 != 0;
                            _item.setSms(_tmpIsSms);
                            _item.setFiles(_tmpFilesCollection_1);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    // Pages through the messages whose `senderType` matches the argument under `LIKE`, newest
    // `receivedDateTimestamp` first, each with its files. Rows that have the same timestamp have
    // no defined order relative to each other.
    @Override
    public DataSource.Factory<Integer, MessageWithFiles> getMessageFileListBySenderType(
            final String senderType) {
        final String _sql = "select * from message where senderType  like ? order by receivedDateTimestamp desc";
        // A single argument slot holds the sender type. A null sender type binds NULL and matches
        // no row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (senderType == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, senderType);
        }
        return new DataSource.Factory<Integer, MessageWithFiles>() {
            @Override
            public LimitOffsetDataSource<MessageWithFiles> create() {
                // A change to `file` or `message` invalidates the paged list built by this source.
                return new LimitOffsetDataSource<MessageWithFiles>(__db, _statement,
                        true, true, "file", "message") {
                    @Override
                    protected List<MessageWithFiles> convertRows(Cursor cursor) {
                        final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(cursor, "sendId");
                        final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                        final int _cursorIndexOfSenderType = CursorUtil.getColumnIndexOrThrow(cursor, "senderType");
                        final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(cursor, "fromUserId");
                        final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(cursor, "toUserId");
                        final int _cursorIndexOfDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "dateTimestamp");
                        final int _cursorIndexOfReceivedDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "receivedDateTimestamp");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
                        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
                        final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(cursor, "taskId2");
                        final int _cursorIndexOfIsSend = CursorUtil.getColumnIndexOrThrow(cursor, "isSend");
                        final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "isNew");
                        final int _cursorIndexOfIsSms = CursorUtil.getColumnIndexOrThrow(cursor, "isSms");
                        final ArrayMap<String, ArrayList<File>> _collectionFiles = new ArrayMap<String, ArrayList<File>>();
                        while (cursor.moveToNext()) {
                            final String _tmpKey = cursor.getString(_cursorIndexOfSendId);
                            ArrayList<File> _tmpFilesCollection = _collectionFiles.get(_tmpKey);
                            if (_tmpFilesCollection == null) {
                                _tmpFilesCollection = new ArrayList<File>();
                                _collectionFiles.put(_tmpKey, _tmpFilesCollection);
                            }
                        }
                        // Moves the cursor back to before the first row so that the item-building
                        // pass starts at the top of the page.
                        cursor.moveToPosition(-1);
                        // Loads the files for this page's sendIds in one query and fills the
                        // seeded lists.
                        __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(_collectionFiles);
                        final List<MessageWithFiles> _result = new ArrayList<MessageWithFiles>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final MessageWithFiles _item;
                            final String _tmpSendId;
                            _tmpSendId = cursor.getString(_cursorIndexOfSendId);
                            ArrayList<File> _tmpFilesCollection_1 = _collectionFiles.get(_tmpSendId);
                            if (_tmpFilesCollection_1 == null) {
                                _tmpFilesCollection_1 = new ArrayList<File>();
                            }
                            _item = new MessageWithFiles();
                            final String _tmpSendId_1;
                            if (cursor.isNull(_cursorIndexOfSendId)) {
                                _tmpSendId_1 = null;
                            } else {
                                _tmpSendId_1 = cursor.getString(_cursorIndexOfSendId);
                            }
                            _item.setSendId(_tmpSendId_1);
                            final String _tmpMessage_id;
                            if (cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmpMessage_id = null;
                            } else {
                                _tmpMessage_id = cursor.getString(_cursorIndexOfMessageId);
                            }
                            _item.setMessage_id(_tmpMessage_id);
                            final String _tmpSenderType;
                            if (cursor.isNull(_cursorIndexOfSenderType)) {
                                _tmpSenderType = null;
                            } else {
                                _tmpSenderType = cursor.getString(_cursorIndexOfSenderType);
                            }
                            _item.setSenderType(_tmpSenderType);
                            final String _tmpFromUserId;
                            if (cursor.isNull(_cursorIndexOfFromUserId)) {
                                _tmpFromUserId = null;
                            } else {
                                _tmpFromUserId = cursor.getString(_cursorIndexOfFromUserId);
                            }
                            _item.setFromUserId(_tmpFromUserId);
                            final String _tmpToUserId;
                            if (cursor.isNull(_cursorIndexOfToUserId)) {
                                _tmpToUserId = null;
                            } else {
                                _tmpToUserId = cursor.getString(_cursorIndexOfToUserId);
                            }
                            _item.setToUserId(_tmpToUserId);
                            final long _tmpDateTimestamp;
                            _tmpDateTimestamp = cursor.getLong(_cursorIndexOfDateTimestamp);
                            _item.setDateTimestamp(_tmpDateTimestamp);
                            final long _tmpReceivedDateTimestamp;
                            _tmpReceivedDateTimestamp = cursor.getLong(_cursorIndexOfReceivedDateTimestamp);
                            _item.setReceivedDateTimestamp(_tmpReceivedDateTimestamp);
                            final String _tmpDescription;
                            if (cursor.isNull(_cursorIndexOfDescription)) {
                                _tmpDescription = null;
                            } else {
                                _tmpDescription = cursor.getString(_cursorIndexOfDescription);
                            }
                            _item.setDescription(_tmpDescription);
                            final double _tmpLatitude;
                            _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
                            _item.setLatitude(_tmpLatitude);
                            final double _tmpLongitude;
                            _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
                            _item.setLongitude(_tmpLongitude);
                            final String _tmpTaskId;
                            if (cursor.isNull(_cursorIndexOfTaskId)) {
                                _tmpTaskId = null;
                            } else {
                                _tmpTaskId = cursor.getString(_cursorIndexOfTaskId);
                            }
                            _item.setTaskId(_tmpTaskId);
                            final String _tmpTaskId2;
                            if (cursor.isNull(_cursorIndexOfTaskId2)) {
                                _tmpTaskId2 = null;
                            } else {
                                _tmpTaskId2 = cursor.getString(_cursorIndexOfTaskId2);
                            }
                            _item.setTaskId2(_tmpTaskId2);
                            final boolean _tmpIsSend;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfIsSend);
                            _tmpIsSend = _tmp != 0;
                            _item.setSend(_tmpIsSend);
                            final boolean _tmpIsNew;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfIsNew);
                            _tmpIsNew = _tmp_1 != 0;
                            _item.setNew(_tmpIsNew);
                            final boolean _tmpIsSms;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsSms);
                            _tmpIsSms = _tmp_2 != 0;
                            _item.setSms(_tmpIsSms);
                            _item.setFiles(_tmpFilesCollection_1);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    // Pages through all messages, newest first. Each item also carries the names of its sender and
    // recipient, taken from the `receiver` table, along with its files.
    @Override
    public DataSource.Factory<Integer, MessageWithFiles> getMessageFileListAll() {
        // Each LEFT JOIN keeps a message even when no receiver row has its id, and the name alias
        // is then NULL. If several receiver rows share an id, the message row repeats once for
        // each match.
        final String _sql = "select sendId, message_id, senderType, fromUserId, toUserId, dateTimestamp, receivedDateTimestamp, description,  latitude, longitude, taskId, taskId2, isSend, isNew, isSms, r_from.name as fromUserName, r_to.name as toUserName from message m  left join receiver r_from on m.fromUserId = r_from.id  left join receiver r_to on m.toUserId = r_to.id  order by receivedDateTimestamp desc";
        // The query has no parameters, so the statement has zero argument slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, MessageWithFiles>() {
            @Override
            public LimitOffsetDataSource<MessageWithFiles> create() {
                return new LimitOffsetDataSource<MessageWithFiles>(__db, _statement,
                        true, true, "file", "message", "receiver") {
                    @Override
                    protected List<MessageWithFiles> convertRows(Cursor cursor) {
                        final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(cursor, "sendId");
                        final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                        final int _cursorIndexOfSenderType = CursorUtil.getColumnIndexOrThrow(cursor, "senderType");
                        final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(cursor, "fromUserId");
                        final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(cursor, "toUserId");
                        final int _cursorIndexOfDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "dateTimestamp");
                        final int _cursorIndexOfReceivedDateTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "receivedDateTimestamp");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
                        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(cursor, "taskId");
                        final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(cursor, "taskId2");
                        final int _cursorIndexOfIsSend = CursorUtil.getColumnIndexOrThrow(cursor, "isSend");
                        final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(cursor, "isNew");
                        final int _cursorIndexOfIsSms = CursorUtil.getColumnIndexOrThrow(cursor, "isSms");
                        // The name aliases exist only in this query, so only this method fills the
                        // items' user names.
                        final int _cursorIndexOfFromUserName = CursorUtil.getColumnIndexOrThrow(cursor, "fromUserName");
                        final int _cursorIndexOfToUserName = CursorUtil.getColumnIndexOrThrow(cursor, "toUserName");
                        final ArrayMap<String, ArrayList<File>> _collectionFiles = new ArrayMap<String, ArrayList<File>>();
                        while (cursor.moveToNext()) {
                            final String _tmpKey = cursor.getString(_cursorIndexOfSendId);
                            ArrayList<File> _tmpFilesCollection = _collectionFiles.get(_tmpKey);
                            if (_tmpFilesCollection == null) {
                                _tmpFilesCollection = new ArrayList<File>();
                                _collectionFiles.put(_tmpKey, _tmpFilesCollection);
                            }
                        }
                        // Moves the cursor back to before the first row for the second pass.
                        cursor.moveToPosition(-1);
                        __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(_collectionFiles);
                        final List<MessageWithFiles> _result = new ArrayList<MessageWithFiles>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final MessageWithFiles _item;
                            final String _tmpSendId;
                            _tmpSendId = cursor.getString(_cursorIndexOfSendId);
                            ArrayList<File> _tmpFilesCollection_1 = _collectionFiles.get(_tmpSendId);
                            if (_tmpFilesCollection_1 == null) {
                                _tmpFilesCollection_1 = new ArrayList<File>();
                            }
                            _item = new MessageWithFiles();
                            final String _tmpSendId_1;
                            if (cursor.isNull(_cursorIndexOfSendId)) {
                                _tmpSendId_1 = null;
                            } else {
                                _tmpSendId_1 = cursor.getString(_cursorIndexOfSendId);
                            }
                            _item.setSendId(_tmpSendId_1);
                            final String _tmpMessage_id;
                            if (cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmpMessage_id = null;
                            } else {
                                _tmpMessage_id = cursor.getString(_cursorIndexOfMessageId);
                            }
                            _item.setMessage_id(_tmpMessage_id);
                            final String _tmpSenderType;
                            if (cursor.isNull(_cursorIndexOfSenderType)) {
                                _tmpSenderType = null;
                            } else {
                                _tmpSenderType = cursor.getString(_cursorIndexOfSenderType);
                            }
                            _item.setSenderType(_tmpSenderType);
                            final String _tmpFromUserId;
                            if (cursor.isNull(_cursorIndexOfFromUserId)) {
                                _tmpFromUserId = null;
                            } else {
                                _tmpFromUserId = cursor.getString(_cursorIndexOfFromUserId);
                            }
                            _item.setFromUserId(_tmpFromUserId);
                            final String _tmpToUserId;
                            if (cursor.isNull(_cursorIndexOfToUserId)) {
                                _tmpToUserId = null;
                            } else {
                                _tmpToUserId = cursor.getString(_cursorIndexOfToUserId);
                            }
                            _item.setToUserId(_tmpToUserId);
                            final long _tmpDateTimestamp;
                            _tmpDateTimestamp = cursor.getLong(_cursorIndexOfDateTimestamp);
                            _item.setDateTimestamp(_tmpDateTimestamp);
                            final long _tmpReceivedDateTimestamp;
                            _tmpReceivedDateTimestamp = cursor.getLong(_cursorIndexOfReceivedDateTimestamp);
                            _item.setReceivedDateTimestamp(_tmpReceivedDateTimestamp);
                            final String _tmpDescription;
                            if (cursor.isNull(_cursorIndexOfDescription)) {
                                _tmpDescription = null;
                            } else {
                                _tmpDescription = cursor.getString(_cursorIndexOfDescription);
                            }
                            _item.setDescription(_tmpDescription);
                            final double _tmpLatitude;
                            _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
                            _item.setLatitude(_tmpLatitude);
                            final double _tmpLongitude;
                            _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
                            _item.setLongitude(_tmpLongitude);
                            final String _tmpTaskId;
                            if (cursor.isNull(_cursorIndexOfTaskId)) {
                                _tmpTaskId = null;
                            } else {
                                _tmpTaskId = cursor.getString(_cursorIndexOfTaskId);
                            }
                            _item.setTaskId(_tmpTaskId);
                            final String _tmpTaskId2;
                            if (cursor.isNull(_cursorIndexOfTaskId2)) {
                                _tmpTaskId2 = null;
                            } else {
                                _tmpTaskId2 = cursor.getString(_cursorIndexOfTaskId2);
                            }
                            _item.setTaskId2(_tmpTaskId2);
                            final boolean _tmpIsSend;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfIsSend);
                            _tmpIsSend = _tmp != 0;
                            _item.setSend(_tmpIsSend);
                            final boolean _tmpIsNew;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfIsNew);
                            _tmpIsNew = _tmp_1 != 0;
                            _item.setNew(_tmpIsNew);
                            final boolean _tmpIsSms;
                            final int _tmp_2;
                            _tmp_2 = cursor.getInt(_cursorIndexOfIsSms);
                            _tmpIsSms = _tmp_2 != 0;
                            _item.setSms(_tmpIsSms);
                            // A name is null when the LEFT JOIN found no receiver row for the id,
                            // or when the stored name is NULL.
                            final String _tmpFromUserName;
                            if (cursor.isNull(_cursorIndexOfFromUserName)) {
                                _tmpFromUserName = null;
                            } else {
                                _tmpFromUserName = cursor.getString(_cursorIndexOfFromUserName);
                            }
                            _item.setFromUserName(_tmpFromUserName);
                            final String _tmpToUserName;
                            if (cursor.isNull(_cursorIndexOfToUserName)) {
                                _tmpToUserName = null;
                            } else {
                                _tmpToUserName = cursor.getString(_cursorIndexOfToUserName);
                            }
                            _item.setToUserName(_tmpToUserName);
                            _item.setFiles(_tmpFilesCollection_1);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    // Returns the messages with `isNew` equal to 1 where `receiverId` matches either `fromUserId`
    // or `senderType` under `LIKE`. The same argument is bound to both placeholders. Files are not
    // loaded, and no ordering is applied.
    @Override
    public List<Message> getNewMessageList(final String receiverId) {
        final String _sql = "select * from message where isNew = 1 and (fromUserId like ? or senderType like ? )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (receiverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiverId);
        }
        _argIndex = 2;
        if (receiverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, receiverId);
        }
        // The read runs inside a transaction that is marked successful only after every row has
        // been turned into a `Message`. If mapping throws, the transaction is ended without
        // success.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The inner `try` closes the cursor and releases the pooled query before the outer
            // `finally` ends the transaction.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
                final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
                final int _cursorIndexOfSenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "senderType");
                final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserId");
                final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "toUserId");
                final int _cursorIndexOfDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimestamp");
                final int _cursorIndexOfReceivedDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "receivedDateTimestamp");
                final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
                final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId2");
                final int _cursorIndexOfIsSend = CursorUtil.getColumnIndexOrThrow(_cursor, "isSend");
                final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
                final int _cursorIndexOfIsSms = CursorUtil.getColumnIndexOrThrow(_cursor, "isSms");
                // The list is sized from the row count, so it never grows while rows are appended.
                final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Message _item;
                    final String _tmpSendId;
                    if (_cursor.isNull(_cursorIndexOfSendId)) {
                        _tmpSendId = null;
                    } else {
                        _tmpSendId = _cursor.getString(_cursorIndexOfSendId);
                    }
                    final String _tmpMessage_id;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmpMessage_id = null;
                    } else {
                        _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    final String _tmpSenderType;
                    if (_cursor.isNull(_cursorIndexOfSenderType)) {
                        _tmpSenderType = null;
                    } else {
                        _tmpSenderType = _cursor.getString(_cursorIndexOfSenderType);
                    }
                    final String _tmpFromUserId;
                    if (_cursor.isNull(_cursorIndexOfFromUserId)) {
                        _tmpFromUserId = null;
                    } else {
                        _tmpFromUserId = _cursor.getString(_cursorIndexOfFromUserId);
                    }
                    final String _tmpToUserId;
                    if (_cursor.isNull(_cursorIndexOfToUserId)) {
                        _tmpToUserId = null;
                    } else {
                        _tmpToUserId = _cursor.getString(_cursorIndexOfToUserId);
                    }
                    final long _tmpDateTimestamp;
                    _tmpDateTimestamp = _cursor.getLong(_cursorIndexOfDateTimestamp);
                    final long _tmpReceivedDateTimestamp;
                    _tmpReceivedDateTimestamp = _cursor.getLong(_cursorIndexOfReceivedDateTimestamp);
                    final String _tmpDescription;
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final String _tmpTaskId;
                    if (_cursor.isNull(_cursorIndexOfTaskId)) {
                        _tmpTaskId = null;
                    } else {
                        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                    }
                    final String _tmpTaskId2;
                    if (_cursor.isNull(_cursorIndexOfTaskId2)) {
                        _tmpTaskId2 = null;
                    } else {
                        _tmpTaskId2 = _cursor.getString(_cursorIndexOfTaskId2);
                    }
                    final boolean _tmpIsSend;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsSend);
                    _tmpIsSend = _tmp != 0;
                    final boolean _tmpIsNew;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
                    _tmpIsNew = _tmp_1 != 0;
                    final boolean _tmpIsSms;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsSms);
                    _tmpIsSms = _tmp_2 != 0;
                    // The fifteen values are passed to the constructor in table column order. A
                    // change to that constructor's parameter order must be matched here.
                    _item = new Message(_tmpSendId,_tmpMessage_id,_tmpSenderType,_tmpFromUserId,_tmpToUserId,_tmpDateTimestamp,_tmpReceivedDateTimestamp,_tmpDescription,_tmpLatitude,_tmpLongitude,_tmpTaskId,_tmpTaskId2,_tmpIsSend,_tmpIsNew,_tmpIsSms);
                    _result.add(_item);
                }
                // The transaction is marked successful only after the loop has finished, so an
                // exception while mapping leaves it unmarked.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    // Returns every message with `isNew` equal to 1, without filtering, without files and without
    // a transaction. An empty table gives an empty list.
    @Override
    public List<Message> getNewMessageList() {
        // The filter uses the literal 1, the value the adapters store for true.
        final String _sql = "select * from message where isNew = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
            final int _cursorIndexOfSenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "senderType");
            final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserId");
            final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "toUserId");
            final int _cursorIndexOfDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimestamp");
            final int _cursorIndexOfReceivedDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "receivedDateTimestamp");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId2");
            final int _cursorIndexOfIsSend = CursorUtil.getColumnIndexOrThrow(_cursor, "isSend");
            final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
            final int _cursorIndexOfIsSms = CursorUtil.getColumnIndexOrThrow(_cursor, "isSms");
            final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Message _item;
                final String _tmpSendId;
                if (_cursor.isNull(_cursorIndexOfSendId)) {
                    _tmpSendId = null;
                } else {
                    _tmpSendId = _cursor.getString(_cursorIndexOfSendId);
                }
                final String _tmpMessage_id;
                if (_cursor.isNull(_cursorIndexOfMessageId)) {
                    _tmpMessage_id = null;
                } else {
                    _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
                }
                final String _tmpSenderType;
                if (_cursor.isNull(_cursorIndexOfSenderType)) {
                    _tmpSenderType = null;
                } else {
                    _tmpSenderType = _cursor.getString(_cursorIndexOfSenderType);
                }
                final String _tmpFromUserId;
                if (_cursor.isNull(_cursorIndexOfFromUserId)) {
                    _tmpFromUserId = null;
                } else {
                    _tmpFromUserId = _cursor.getString(_cursorIndexOfFromUserId);
                }
                final String _tmpToUserId;
                if (_cursor.isNull(_cursorIndexOfToUserId)) {
                    _tmpToUserId = null;
                } else {
                    _tmpToUserId = _cursor.getString(_cursorIndexOfToUserId);
                }
                final long _tmpDateTimestamp;
                _tmpDateTimestamp = _cursor.getLong(_cursorIndexOfDateTimestamp);
                final long _tmpReceivedDateTimestamp;
                _tmpReceivedDateTimestamp = _cursor.getLong(_cursorIndexOfReceivedDateTimestamp);
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                final String _tmpTaskId;
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                    _tmpTaskId = null;
                } else {
                    _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                }
                final String _tmpTaskId2;
                if (_cursor.isNull(_cursorIndexOfTaskId2)) {
                    _tmpTaskId2 = null;
                } else {
                    _tmpTaskId2 = _cursor.getString(_cursorIndexOfTaskId2);
                }
                final boolean _tmpIsSend;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSend);
                _tmpIsSend = _tmp != 0;
                final boolean _tmpIsNew;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
                _tmpIsNew = _tmp_1 != 0;
                final boolean _tmpIsSms;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsSms);
                _tmpIsSms = _tmp_2 != 0;
                _item = new Message(_tmpSendId,_tmpMessage_id,_tmpSenderType,_tmpFromUserId,_tmpToUserId,_tmpDateTimestamp,_tmpReceivedDateTimestamp,_tmpDescription,_tmpLatitude,_tmpLongitude,_tmpTaskId,_tmpTaskId2,_tmpIsSend,_tmpIsNew,_tmpIsSms);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts the unsent messages. `count(sendId)` skips rows whose sendId is NULL, so the count
    // can be lower than the number of rows that `getNotSendMessageList` returns.
    @Override
    public int getNotSendMessageCount() {
        final String _sql = "select count(sendId) from message where isSend = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every message whose `isSend` is 0, each with its files, all at once rather than
    // paged. The read and the file lookup run in one transaction, so they see the same state.
    @Override
    public List<MessageWithFiles> getNotSendMessageList() {
        final String _sql = "select * from message where isSend = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The `true` lets the library copy a large result into memory, which matters here
            // because the rows are walked twice: once for keys and once for items.
            final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
            try {
                final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
                final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
                final int _cursorIndexOfSenderType = CursorUtil.getColumnIndexOrThrow(_cursor, "senderType");
                final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUserId");
                final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "toUserId");
                final int _cursorIndexOfDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTimestamp");
                final int _cursorIndexOfReceivedDateTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "receivedDateTimestamp");
                final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
                final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId2");
                final int _cursorIndexOfIsSend = CursorUtil.getColumnIndexOrThrow(_cursor, "isSend");
                final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
                final int _cursorIndexOfIsSms = CursorUtil.getColumnIndexOrThrow(_cursor, "isSms");
                // The map is seeded with one empty list per sendId, and the loader appends the
                // matching files into these lists.
                final ArrayMap<String, ArrayList<File>> _collectionFiles = new ArrayMap<String, ArrayList<File>>();
                while (_cursor.moveToNext()) {
                    final String _tmpKey = _cursor.getString(_cursorIndexOfSendId);
                    ArrayList<File> _tmpFilesCollection = _collectionFiles.get(_tmpKey);
                    if (_tmpFilesCollection == null) {
                        _tmpFilesCollection = new ArrayList<File>();
                        _collectionFiles.put(_tmpKey, _tmpFilesCollection);
                    }
                }
                // Moves the cursor back to before the first row so that the item-building pass
                // sees every row again.
                _cursor.moveToPosition(-1);
                // Runs inside this method's transaction, so the file rows are read together with
                // the message rows.
                __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(_collectionFiles);
                final List<MessageWithFiles> _result = new ArrayList<MessageWithFiles>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final MessageWithFiles _item;
                    final String _tmpSendId;
                    _tmpSendId = _cursor.getString(_cursorIndexOfSendId);
                    ArrayList<File> _tmpFilesCollection_1 = _collectionFiles.get(_tmpSendId);
                    if (_tmpFilesCollection_1 == null) {
                        _tmpFilesCollection_1 = new ArrayList<File>();
                    }
                    _item = new MessageWithFiles();
                    final String _tmpSendId_1;
                    if (_cursor.isNull(_cursorIndexOfSendId)) {
                        _tmpSendId_1 = null;
                    } else {
                        _tmpSendId_1 = _cursor.getString(_cursorIndexOfSendId);
                    }
                    _item.setSendId(_tmpSendId_1);
                    final String _tmpMessage_id;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmpMessage_id = null;
                    } else {
                        _tmpMessage_id = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _item.setMessage_id(_tmpMessage_id);
                    final String _tmpSenderType;
                    if (_cursor.isNull(_cursorIndexOfSenderType)) {
                        _tmpSenderType = null;
                    } else {
                        _tmpSenderType = _cursor.getString(_cursorIndexOfSenderType);
                    }
                    _item.setSenderType(_tmpSenderType);
                    final String _tmpFromUserId;
                    if (_cursor.isNull(_cursorIndexOfFromUserId)) {
                        _tmpFromUserId = null;
                    } else {
                        _tmpFromUserId = _cursor.getString(_cursorIndexOfFromUserId);
                    }
                    _item.setFromUserId(_tmpFromUserId);
                    final String _tmpToUserId;
                    if (_cursor.isNull(_cursorIndexOfToUserId)) {
                        _tmpToUserId = null;
                    } else {
                        _tmpToUserId = _cursor.getString(_cursorIndexOfToUserId);
                    }
                    _item.setToUserId(_tmpToUserId);
                    final long _tmpDateTimestamp;
                    _tmpDateTimestamp = _cursor.getLong(_cursorIndexOfDateTimestamp);
                    _item.setDateTimestamp(_tmpDateTimestamp);
                    final long _tmpReceivedDateTimestamp;
                    _tmpReceivedDateTimestamp = _cursor.getLong(_cursorIndexOfReceivedDateTimestamp);
                    _item.setReceivedDateTimestamp(_tmpReceivedDateTimestamp);
                    final String _tmpDescription;
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                    }
                    _item.setDescription(_tmpDescription);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    _item.setLatitude(_tmpLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    _item.setLongitude(_tmpLongitude);
                    final String _tmpTaskId;
                    if (_cursor.isNull(_cursorIndexOfTaskId)) {
                        _tmpTaskId = null;
                    } else {
                        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                    }
                    _item.setTaskId(_tmpTaskId);
                    final String _tmpTaskId2;
                    if (_cursor.isNull(_cursorIndexOfTaskId2)) {
                        _tmpTaskId2 = null;
                    } else {
                        _tmpTaskId2 = _cursor.getString(_cursorIndexOfTaskId2);
                    }
                    _item.setTaskId2(_tmpTaskId2);
                    final boolean _tmpIsSend;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsSend);
                    _tmpIsSend = _tmp != 0;
                    _item.setSend(_tmpIsSend);
                    final boolean _tmpIsNew;
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
                    _tmpIsNew = _tmp_1 != 0;
                    _item.setNew(_tmpIsNew);
                    final boolean _tmpIsSms;
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsSms);
                    _tmpIsSms = _tmp_2 != 0;
                    _item.setSms(_tmpIsSms);
                    _item.setFiles(_tmpFilesCollection_1);
                    _result.add(_item);
                }
                // The transaction is marked successful only after all items have been built.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    // Sets `isNew` to 0 for every message whose sendId is in `idSet`. Ids with no matching row are
    // ignored, and ids that already have `isNew` at 0 stay at 0.
    @Override
    public void resetIsNew(final Set<String> idSet) {
        __db.assertNotSuspendingTransaction();
        // The statement text depends on the set's size, so it is built and compiled on each call
        // rather than kept as a shared statement.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("update message set isNew = 0 where sendId in (");
        final int _inputSize = idSet.size();
        // Appends one placeholder per id, separated by commas. For example, three ids give `in
        // (?,?,?)`.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds the ids in the set's iteration order, starting at index 1. Order does not matter
        // for `IN`, but the count must equal the placeholder count computed above.
        for (String _item : idSet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The update runs in its own transaction, so either all listed rows are reset or, on
        // failure, none are.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Reports that no converter types have to be supplied from outside. The `FileStateConverter`
    // used for file rows is created by this class itself.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Fills each list in `_map` with the `file` rows whose `sendId` equals that list's key. It
    // works in place on the caller's lists and returns nothing. It runs inside whatever
    // transaction the caller has open.
    private void __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(
            final ArrayMap<String, ArrayList<File>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // An empty map means there are no keys to look up, so the method returns before building
        // an `IN ()` query.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // A map larger than the bind-parameter limit is split into chunks, and each chunk is
        // looked up by a recursive call. For example, if the limit were 999, then 2,000 keys would
        // be sent as chunks of 999, 999 and 2.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            ArrayMap<String, ArrayList<File>> _tmpInnerMap = new ArrayMap<String, ArrayList<File>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // Each chunk holds the same list objects as the full map, so files found for a
                // chunk land in the caller's lists.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // When a chunk reaches the limit, it is looked up and a new empty chunk is
                // started.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<File>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Any keys left over after the last full chunk are looked up here.
            if (_tmpIndex > 0) {
                __fetchRelationshipfileAscomBtsMessageRepositoryDbEntityFile(_tmpInnerMap);
            }
            // Returns after the chunked lookups, so the single-query path below runs only for maps
            // within the limit.
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The SELECT column list is independent of the order of the `File` constructor's
        // arguments, because each column is read by name.
        _stringBuilder.append("SELECT `id`,`sendId`,`name`,`url`,`size`,`path`,`state`,`pointId`,`vehicleId`,`task_id_2` FROM `file` WHERE `sendId` IN (");
        final int _inputSize = __mapKeySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The only arguments are the keys. For example, three keys give three argument slots.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null key is bound as NULL. Under `IN`, NULL matches no row, so a message with a null
        // sendId keeps an empty file list.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The `false` means no copying is requested, because this cursor is read in a single
        // forward pass.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // The key column is looked up without throwing. If it is absent, the method returns
            // and every list stays as it was.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "sendId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "pointId");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
            final int _cursorIndexOfTaskId2 = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id_2");
            while (_cursor.moveToNext()) {
                // The file's own sendId selects the list to append to. A file whose key is not in
                // this map is skipped.
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                final ArrayList<File> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final File _item_1;
                    final Integer _tmpId;
                    // The id is boxed as `Integer`, so a NULL id reaches the constructor as null
                    // rather than as 0.
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmpId = null;
                    } else {
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                    }
                    final String _tmpSendId;
                    if (_cursor.isNull(_cursorIndexOfSendId)) {
                        _tmpSendId = null;
                    } else {
                        _tmpSendId = _cursor.getString(_cursorIndexOfSendId);
                    }
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final String _tmpUrl;
                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                        _tmpUrl = null;
                    } else {
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                    }
                    final long _tmpSize;
                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                    final String _tmpPath;
                    if (_cursor.isNull(_cursorIndexOfPath)) {
                        _tmpPath = null;
                    } else {
                        _tmpPath = _cursor.getString(_cursorIndexOfPath);
                    }
                    final FileState _tmpState;
                    // The state is read as text, possibly null, and the converter decides what
                    // `FileState` that text becomes.
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfState)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfState);
                    }
                    _tmpState = __fileStateConverter.toFileState(_tmp);
                    final String _tmpPointId;
                    if (_cursor.isNull(_cursorIndexOfPointId)) {
                        _tmpPointId = null;
                    } else {
                        _tmpPointId = _cursor.getString(_cursorIndexOfPointId);
                    }
                    final String _tmpVehicleId;
                    if (_cursor.isNull(_cursorIndexOfVehicleId)) {
                        _tmpVehicleId = null;
                    } else {
                        _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
                    }
                    final int _tmpTask_id_2;
                    // `task_id_2` is read as a primitive int with no null check, unlike the text
                    // columns.
                    _tmpTask_id_2 = _cursor.getInt(_cursorIndexOfTaskId2);
                    // The constructor takes id, name, url, size, path, sendId, state, pointId,
                    // vehicleId and the task value, in that order, which differs from the SELECT
                    // order.
                    _item_1 = new File(_tmpId,_tmpName,_tmpUrl,_tmpSize,_tmpPath,_tmpSendId,_tmpState,_tmpPointId,_tmpVehicleId,_tmpTask_id_2);
                    // The file is appended to the list that the caller's item will hold. The query
                    // has no ORDER BY, so the order of files within a message is not defined.
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            // The cursor is closed even if building a `File` throws, so a failure does not leave
            // it open.
            _cursor.close();
        }
    }
}
