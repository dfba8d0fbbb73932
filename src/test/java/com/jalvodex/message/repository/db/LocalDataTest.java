/*
 * Exercises the Room DAOs directly on an in-memory AppDatabase. setUp replaces ArchTaskExecutor
 * with a delegate that runs disk and main-thread work inline and reports every thread as the main
 * thread, so valueOf can read a LiveData right after observeForever without idling a looper. Each
 * test fills tables through one DAO family and checks the ordering, filtering, counting and flag
 * updates of its queries. tearDown closes the database and puts back the default executor, so
 * later tests do not inherit the inline delegate.
 */
package com.jalvodex.message.repository.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.Room;
import androidx.room.paging.LimitOffsetDataSource;

import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.constant.UserType;
import com.jalvodex.message.repository.db.dao.MessageDao;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.db.entity.ReceiverMessage;
import com.jalvodex.message.repository.db.entity.StatusAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private AppDatabase db;

    @Before
    public void setUp() {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                // Inline execution means a query posted to the IO executor has finished by the
                // time the call that posted it returns.
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                // observeForever asserts it is on the main thread; answering true lets the test
                // thread register observers.
                return true;
            }
        });
        // DAO calls run on the test thread, so main-thread queries must be allowed or Room would
        // throw.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void tearDown() {
        db.close();
        // A null delegate makes ArchTaskExecutor fall back to its default executors.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /**
     * The same received value fills both time arguments, and the text is derived from the send id,
     * so rows differ only in the given fields.
     */
    private static Message message(String sendId, String senderType, String from, String to,
                                   long received, boolean isSend, boolean isNew) {
        return new Message(sendId, null, senderType, from, to, received, received, "text " + sendId,
                0, 0, null, null, isSend, isNew, false);
    }

    private static Receiver receiver(String id, String name, UserType type, boolean contact) {
        Receiver receiver = new Receiver();
        receiver.setId(id);
        receiver.setName(name);
        receiver.setUserType(type);
        receiver.setContact(contact);
        return receiver;
    }

    /**
     * No looper is idled here, so a value is present only if it was delivered inline during
     * observeForever.
     */
    private static <T> T valueOf(LiveData<T> liveData) {
        liveData.observeForever(value -> {
        });
        return liveData.getValue();
    }

    private static List<String> sendIds(DataSource.Factory<Integer, MessageWithFiles> factory) {
        List<String> ids = new ArrayList<>();
        // Reads the first 50 rows of the paged query in query order; the cast assumes the factory
        // yields Room's LimitOffsetDataSource.
        for (MessageWithFiles m : ((LimitOffsetDataSource<MessageWithFiles>) factory.create()).loadRange(0, 50)) {
            ids.add(m.getSendId());
        }
        return ids;
    }

    @Test
    public void conversationQueriesReadTheMessageRows() {
        MessageDao dao = db.messageDao();
        // a (from 101, t=1000, new), b (to 101, t=3000), c (sender type 1, t=2000, new) and d (to
        // 102, t=4000, not sent).
        dao.insertMessageList(Arrays.asList(
                message("a", "0", "101", "200", 1000, true, true),
                message("b", "0", "200", "101", 3000, true, false),
                message("c", "1", "300", "200", 2000, true, true),
                message("d", "0", "200", "102", 4000, false, false)));
        // an insert of a known message is ignored, the stored row stays
        dao.insertMessageList(Collections.singletonList(message("a", "0", "101", "200", 9000, true, false)));
        // The file row carries "d" and comes back below as d's file.
        db.fileDao().insertFileList(Collections.singletonList(
                new File(null, "photo.jpg", "files/1/photo.jpg", 10, null, "d", FileState.NEED_UPLOAD, null, null, 0)));

        // Both a (from 101) and b (to 101) match receiver 101, newest first: b at 3000 before a at
        // 1000.
        assertEquals(Arrays.asList("b", "a"), sendIds(dao.getMessageFileListByReceiverId("101")));
        assertEquals(Collections.singletonList("c"), sendIds(dao.getMessageFileListBySenderType("1")));
        // The order d, b, c, a is by time descending; had the reinsert of a at 9000 replaced the
        // row, a would come first.
        assertEquals(Arrays.asList("d", "b", "c", "a"), sendIds(dao.getMessageFileListAll()));

        // Only d was inserted with isSend false, so only d is returned, with its file still in
        // NEED_UPLOAD.
        List<MessageWithFiles> notSent = dao.getNotSendMessageList();
        assertEquals(1, notSent.size());
        assertEquals("photo.jpg", notSent.get(0).getFiles().get(0).getName());
        assertEquals(FileState.NEED_UPLOAD, notSent.get(0).getFiles().get(0).getState());
        dao.setMessageAsSend("d");
        assertTrue(dao.getNotSendMessageList().isEmpty());

        // a and c are new; a stays new because the reinsert with isNew false was ignored. For
        // receiver 101, only a is new, since b was not.
        assertEquals(2, dao.getNewMessageList().size());
        assertEquals(1, dao.getNewMessageList("101").size());
        // Clearing both new rows by send id leaves no new messages.
        dao.resetIsNew(new HashSet<>(Arrays.asList("a", "c")));
        assertTrue(dao.getNewMessageList().isEmpty());
    }

    @Test
    public void conversationsListCountsNewMessagesAndKeepsFavourites() {
        // Two contacts, one non-contact, and the CURRENT user, so the list queries can be checked
        // for what they include.
        db.receiverDao().insert(Arrays.asList(
                receiver("101", "Иван", UserType.USER, true),
                receiver("1", "Офис", UserType.OFFICE, true),
                receiver("102", "Пётр", UserType.USER, false),
                receiver("200", "Я", UserType.CURRENT, false)));
        db.messageDao().insertMessageList(Arrays.asList(
                message("a", "0", "101", "200", 1000, true, true),
                message("b", "0", "101", "200", 2000, true, true),
                message("c", "1", "300", "200", 3000, true, true)));
        // b becomes 101's last message and c the office's; 101 is also marked as a favourite.
        db.receiverDao().updateSendId("b", "101");
        db.receiverDao().updateSendId("c", "1");
        db.receiverDao().updateIsFavorite(1, "101");

        // Of the four receivers, only the two given a last message come back, the office row
        // first.
        List<ReceiverMessage> rows = valueOf(db.receiverDao().getReceiverMessageList());
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0).getId());
        // The office's count is 1, from c; 101's count is 2, because both a and b are new.
        assertEquals(1, rows.get(0).getNewCount());
        assertEquals("c", rows.get(0).getLastMessage().getSendId());
        assertEquals("101", rows.get(1).getId());
        assertEquals(2, rows.get(1).getNewCount());
        assertEquals("b", rows.get(1).getLastMessage().getSendId());

        // The search "ва" matches only "Иван", and the returned row carries the favourite flag.
        List<Receiver> contacts = valueOf(db.receiverDao().getMessengerReceiverList(UserType.CURRENT.name(), "ва"));
        assertEquals(1, contacts.size());
        assertTrue(contacts.get(0).isFavorite());
        assertEquals(Collections.singletonList("101"), idsOf(db.receiverDao().getFavoriteReceivers()));
        // Without a search, 101 and then the office 1 are returned; 102 and 200 are absent.
        assertEquals(Arrays.asList("101", "1"), idsOf(valueOf(db.receiverDao().getMessengerReceiverList(UserType.CURRENT.name()))));
    }

    private static List<String> idsOf(List<Receiver> receivers) {
        List<String> ids = new ArrayList<>();
        for (Receiver receiver : receivers) {
            ids.add(receiver.getId());
        }
        return ids;
    }

    @Test
    public void infoMessagesAreKeptPerEntryAndCountedWhenNew() {
        // Two new entries under the same "5" value; only the second has a file path, and its state
        // is NEED_DOWNLOAD.
        InfoMessage first = new InfoMessage("11", "5", "text", null, "one", null, FileState.DOWNLOADED, true, null, false);
        InfoMessage second = new InfoMessage("12", "5", null, "files/a.txt", "two", null, FileState.NEED_DOWNLOAD, true, null, true);
        db.infoMessageDao().insert(Arrays.asList(first, second));

        assertEquals(2, db.infoMessageDao().getNewInfoMessageCount());
        // After the second's file is marked downloaded and entry 11 is cleared of new, one new
        // entry remains, and every stored row reads DOWNLOADED.
        db.infoMessageDao().updateFileState(second.getId(), FileState.DOWNLOADED);
        db.infoMessageDao().resetIsNew(Collections.singleton("11"));

        // The count LiveData holds an Integer, so the expected value is boxed for assertEquals.
        assertEquals(Integer.valueOf(1), valueOf(db.infoMessageDao().getNewInfoMessageCountLiveData()));
        for (InfoMessage stored : db.infoMessageDao().getAll()) {
            assertEquals(FileState.DOWNLOADED, stored.getState());
        }
    }

    @Test
    public void statusActionsAreListedByStatusType() {
        // Both actions share action id 1 but differ in status type, so the type filter alone
        // decides which one is listed.
        StatusAction driving = new StatusAction();
        driving.setStatusId("1");
        driving.setActionId("1");
        driving.setStatusType("work");
        StatusAction resting = new StatusAction();
        resting.setStatusId("2");
        resting.setActionId("1");
        resting.setStatusType("rest");
        db.statusActionDao().insertStatusActionList(Arrays.asList(driving, resting));

        List<StatusAction> work = valueOf(db.statusActionDao().getStatusActionList("work"));
        assertEquals(1, work.size());
        assertEquals("1", work.get(0).getStatusId());
        // After deleteAll, the other type's list is empty as well.
        db.statusActionDao().deleteAll();
        assertTrue(valueOf(db.statusActionDao().getStatusActionList("rest")).isEmpty());
    }
}
