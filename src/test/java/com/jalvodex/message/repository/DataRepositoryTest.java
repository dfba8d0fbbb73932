/*
 * Tests of the data repository against a stub server: login, message sync, uploads, file download,
 * alarm-based sync, documentation, logout and the no-network case. Each test takes the repository
 * singleton and its database, and reads tables through onDisk, waits on live or future results
 * through valueOf, await and waitUntil, and lets pending work finish through settle. Tests that
 * need messages on the server call loginAndSync first, which logs in and waits until both seeded
 * new messages are stored.
 */
package com.jalvodex.message.repository;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.settle;
import static com.jalvodex.message.repository.ServerTestSupport.valueOf;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.room.paging.LimitOffsetDataSource;

import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.documentation.DocumentationUtils;
import com.jalvodex.message.documentation.entities.Children;
import com.jalvodex.message.repository.db.AppDatabase;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.db.entity.TrafficDay;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.repository.prefs.PrimumUtils;
import com.jalvodex.message.worker.WorkManagerHelper;
import com.jalvodex.message.worker.sync.SyncHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Singleton from getInstance, so the same instance and database carry across calls within a
     * test.
     */
    private DataRepository repository;
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        db = repository.getDatabase();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in as the seeded driver, asks for new messages and waits until exactly two are stored
     * as new.
     */
    private void loginAndSync() {
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        repository.getNewMessages();
        waitUntil(() -> onDisk(repository, () -> db.messageDao().getNewMessageList().size()) == 2);
    }

    @Test
    public void loginChecksThePasswordAndSavesTheAccount() {
        // A wrong password gives AUTHORIZATION_FAILED and leaves the token empty.
        assertEquals(Resource.Status.AUTHORIZATION_FAILED,
                await(repository.login("driver", "wrong", "")).status);
        assertEquals("", AccountUtils.getToken(context));

        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        // A successful login opens a server session, saves a token and user id 101, and stores the
        // account's status, contacts and status actions.
        assertTrue(server.isLoggedIn("driver"));
        assertFalse(AccountUtils.getToken(context).isEmpty());
        assertEquals("101", AccountUtils.getUserId(context));
        assertFalse(PrimumUtils.isPrimum(context));
        assertEquals("На линии", valueOf(repository.getCurrentStatusActionLiveData()).getActionName());
        List<String> contacts = new ArrayList<>();
        for (Receiver receiver : onDisk(repository, () -> db.receiverDao().getAvailableReceiverList())) {
            contacts.add(receiver.getId());
        }
        // Four receivers are available, including 102 and 1.
        assertEquals(4, contacts.size());
        assertTrue(contacts.contains("102") && contacts.contains("1"));
        // Three status actions belong to the WORK group.
        assertEquals(3, valueOf(repository.getStatusActionList("WORK")).size());
        // the day's traffic counts both requests
        TrafficDay today = onDisk(repository, () -> db.trafficDao().getTrafficDayList(0, Long.MAX_VALUE)).get(0);
        assertTrue(today.getSentBytes() > 0 && today.getReceivedBytes() > 0);
    }

    @Test
    public void syncStoresNewMessagesAndInfoMessagesAndConfirmsDelivery() {
        loginAndSync();

        List<Message> newMessages = onDisk(repository, () -> db.messageDao().getNewMessageList());
        for (Message message : newMessages) {
            // No stored new message comes from the user's own id 101.
            assertFalse("101".equals(message.getFromUserId()));
        }
        // Status 1 on the server's copy of seed-102-1 is the sign that delivery was confirmed.
        waitUntil(() -> {
            for (StubServer.Msg message : server.getMessages("driver")) {
                if (message.send_id.equals("seed-102-1") && message.status == 1) {
                    return true;
                }
            }
            return false;
        });
        // one notification for the user and one for the office group, the same sender in both
        NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        // All five info messages are stored, and none of them is counted as new.
        waitUntil(() -> onDisk(repository, () -> db.infoMessageDao().getAll().size()) == 5);
        assertEquals(0, (int) onDisk(repository, () -> db.infoMessageDao().getNewInfoMessageCount()));
    }

    @Test
    public void outgoingMessagesAreUploadedAndMarkedSent() throws Exception {
        loginAndSync();
        // A five-byte file in the app's files directory serves as the attachment.
        java.io.File photo = new java.io.File(context.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});

        // One message without a file and one with a file, both to the admin.
        repository.newMessageToAdmin("Выехал", null);
        repository.newMessageToAdmin("Фото", photo);

        // The not-sent list empties once both messages are uploaded.
        waitUntil(() -> onDisk(repository, () -> db.messageDao().getNotSendMessageList().isEmpty()));
        StubServer.Msg text = null;
        StubServer.Msg withFile = null;
        for (StubServer.Msg message : server.getMessages("driver")) {
            if ("Выехал".equals(message.description)) {
                text = message;
            } else if ("Фото".equals(message.description)) {
                withFile = message;
            }
        }
        assertNotNull(text);
        // The admin's user id on the server is 100.
        assertEquals("100", text.toUserId);
        assertNotNull(withFile);
        // The server must hold exactly the five bytes written above.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, server.getFileBytes(withFile.files.get(0).url));
        MessageWithFiles stored = null;
        // The paged factory is cast to a LimitOffsetDataSource, and loadRange(0, 20) reads the
        // first 20 rows; if the photo message is not among them, stored stays null and the next
        // assertion fails.
        for (MessageWithFiles message : onDisk(repository, () -> ((LimitOffsetDataSource<MessageWithFiles>)
                db.messageDao().getMessageFileListAll().create()).loadRange(0, 20))) {
            if ("Фото".equals(message.getDescription())) {
                stored = message;
            }
        }
        assertEquals(FileState.UPLOADED, stored.getFiles().get(0).getState());
        // After upload, the local file row takes the server's file id.
        assertEquals(withFile.files.get(0).id, (int) stored.getFiles().get(0).getId());
    }

    @Test
    public void aDownloadedFileLandsOnDisk() throws Exception {
        loginAndSync();
        // File 1 arrives through the sync and waits to be downloaded.
        File file = onDisk(repository, () -> db.fileDao().getFileById(1));
        assertEquals(FileState.NEED_DOWNLOAD, file.getState());

        WorkManagerHelper.startFileDownload(context, file);

        // The worker marks the file DOWNLOADED; its bytes on disk must match the server's
        // instruction.txt when both are read as UTF-8.
        waitUntil(() -> onDisk(repository, () -> db.fileDao().getFileById(1)).getState() == FileState.DOWNLOADED);
        File downloaded = onDisk(repository, () -> db.fileDao().getFileById(1));
        assertEquals(FileState.DOWNLOADED, downloaded.getState());
        assertEquals(new String(server.getFileBytes("files/1/instruction.txt"), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new java.io.File(downloaded.getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void intervalsUnderFifteenMinutesSyncByAlarm() {
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A 60 interval must schedule an alarm and 900 must cancel it, the boundary the test name
        // gives as fifteen minutes.
        AccountUtils.setDataUpdate(context, "60");
        SyncHelper.onRefreshIntervalChanged(context);
        waitUntil(() -> shadowOf(alarms).getNextScheduledAlarm() != null);

        AccountUtils.setDataUpdate(context, "900");
        SyncHelper.onRefreshIntervalChanged(context);
        waitUntil(() -> shadowOf(alarms).getNextScheduledAlarm() == null);
    }

    @Test
    public void documentationMenuAndContentAreSaved() {
        repository.updateDocumentation();
        // Documentation is saved asynchronously, so the test waits until it can be read back.
        waitUntil(() -> DocumentationUtils.getAppDocs(context) != null);

        Children docs = DocumentationUtils.getAppDocs(context);
        // Root 165 holds page 170, whose content and first child's content carry the page titles.
        assertEquals("165", docs.itemId);
        assertEquals("170", docs.children.get(0).itemId);
        assertTrue(docs.children.get(0).content.contains("Начало работы"));
        assertTrue(docs.children.get(0).children.get(0).content.contains("Вход в приложение"));
    }

    @Test
    public void logoutWipesTheLocalData() {
        loginAndSync();
        // a late answer to the login's syncs would fill the tables again after the wipe
        settle(repository);

        // Logout must end the server session, clear the token and empty the message, receiver and
        // info-message tables.
        assertEquals(Resource.Status.SUCCESS, await(repository.logout()).status);

        assertFalse(server.isLoggedIn("driver"));
        assertEquals("", AccountUtils.getToken(context));
        assertTrue(onDisk(repository, () -> db.messageDao().getNewMessageList().isEmpty()
                && db.receiverDao().getAvailableReceiverList().isEmpty()
                && db.infoMessageDao().getAll().isEmpty()));
    }

    @Test
    public void noNetworkGivesNoInternet() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes login return NO_INTERNET without opening a server session.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        assertEquals(Resource.Status.NO_INTERNET,
                await(repository.login("driver", "driver1", "")).status);
        assertFalse(server.isLoggedIn("driver"));
    }
}
