/*
 * Each test logs in against a fresh stub server and waits for the two seeded new messages from the
 * sync that login starts. It then triggers one entry point and waits for the effect on the server
 * or in the local database. Database reads go through onDisk so they run on the repository's disk
 * thread. startMessagingService runs the service by hand, because Robolectric only records service
 * starts.
 */
package com.jalvodex.documentation.fcm;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * A push message comes as the broadcast Play services send to Firebase's receiver, and a new
 * token as the client hands it on; both reach MyFirebaseMessagingService the way the Firebase
 * client delivers them (its broadcast processor starts the manifest's MESSAGING_EVENT service).
 * Boot reaches BootUpReceiver through its BOOT_COMPLETED filter.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndBootTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        // the sync that login starts
        waitUntil(() -> newMessages() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int newMessages() {
        // onDisk returns the lambda's value, so the count is read on the disk thread and handed
        // back here.
        return onDisk(repository, () -> repository.getDatabase().messageDao().getNewMessageList().size());
    }

    private boolean hasMessage(String text) {
        for (Message message : onDisk(repository, () -> repository.getDatabase().messageDao().getNewMessageList())) {
            if (text.equals(message.getDescription())) {
                return true;
            }
        }
        return false;
    }

    private void deliverToMessagingService(Intent intent) {
        // The processor handles the intent as a delivered push and starts a service for it.
        // startMessagingService then finds that start and runs it.
        new FcmBroadcastProcessor(context).process(intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        startMessagingService();
    }

    /**
     * Starts the service the Firebase client asked for (its token request to Play services, which
     * are not here, is passed over).
     */
    private void startMessagingService() {
        // The AtomicReference carries the found intent out of the lambda, which cannot assign a
        // local variable.
        AtomicReference<Intent> started = new AtomicReference<>();
        waitUntil(() -> {
            // Each poll consumes one recorded start. Polling goes on until a start with a
            // component appears.
            Intent intent = shadowOf(context).getNextStartedService();
            if (intent != null && intent.getComponent() != null) {
                started.set(intent);
            }
            return started.get() != null;
        });
        assertEquals(MyFirebaseMessagingService.class.getName(), started.get().getComponent().getClassName());
        // Creates the service and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, started.get()).create().startCommand(0, 1);
    }

    @Test
    public void aPushMessageSyncsNewMessages() {
        server.postMessage("office1", "101", "Заберите груз");

        // The RECEIVE action, limited to the app's package, reaches the receiver the manifest
        // declares for it. The extras are the id and sender fields a push broadcast carries.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("google.message_id", "push-1").putExtra("from", "1234"));
        startMessagingService();

        waitUntil(() -> hasMessage("Заберите груз"));
    }

    @Test
    public void aNewTokenReachesTheServerAsDeviceInfo() {
        deliverToMessagingService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "push-token-2"));

        // The test passes once the server has stored the new token as the device's id for user
        // "driver".
        waitUntil(() -> "push-token-2".equals(server.getGcmId("driver")));
    }

    @Test
    public void bootStartsASync() {
        server.postMessage("office1", "101", "Смена начинается в 8:00");

        // The boot broadcast names no package and reaches the receiver through its intent filter.
        // The message posted just before it appears only if boot starts a sync.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        waitUntil(() -> hasMessage("Смена начинается в 8:00"));
    }
}
