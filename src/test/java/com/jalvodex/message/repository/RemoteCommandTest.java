/*
 * Drives the repository against a stub server to check how office commands are answered. setUp
 * logs in as the driver, syncs until the two seeded messages are stored as new, and then settles
 * background work. Each test posts a command from the office, triggers another sync, and inspects
 * the message the repository sends back to the server. answerTo chains the post, the sync and
 * answer(). answer() polls the server until a non-seed message with from-id 101 appears, and
 * checks that it is addressed to 100 and that the local new-message count is still two.
 */
package com.jalvodex.message.repository;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.onDisk;
import static com.jalvodex.message.repository.ServerTestSupport.settle;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;
import com.jalvodex.maps.services.location.LocationService;
import com.jalvodex.message.repository.net.retrofit.Resource;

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
 * A command in a message from the office is carried out on sync and answered with a message the
 * server receives; the command itself is not flagged new.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    /**
     * Robolectric's application context, shared by the repository, the preference reads and the
     * shadows used below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * startServer clears the repository singleton, so getInstance in setUp builds a repository
     * bound to this test's server.
     */
    private StubServer server;
    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        repository = DataRepository.getInstance(context);
        // Login must succeed before any sync; await blocks until the returned LiveData leaves
        // LOADING.
        assertEquals(Resource.Status.SUCCESS, await(repository.login("driver", "driver1", "")).status);
        repository.getNewMessages();
        // The count is read on the disk executor, so it sees inserts already queued there; polling
        // covers the sync's network round trip.
        waitUntil(() -> newMessageCount() == 2);
        // a sync still under way would fetch the test's command too, and answer it twice
        settle(repository);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int newMessageCount() {
        // Goes through onDisk rather than the calling thread, so the query runs after the
        // repository's pending database writes.
        return onDisk(repository, () -> repository.getDatabase().messageDao().getNewMessageList().size());
    }

    /**
     * Puts the command on the server, syncs, and waits for the driver's answer to reach it.
     */
    private StubServer.Msg answerTo(String command) {
        server.postMessage("office1", "101", command);
        // The sync only fetches the command; the test sees how it was carried out through the
        // message that later reaches the server.
        repository.getNewMessages();
        return answer();
    }

    /**
     * The driver's answer: its message on the server beyond the seed's.
     */
    private StubServer.Msg answer() {
        AtomicReference<StubServer.Msg> answer = new AtomicReference<>();
        // The loop keeps the last match in the server's order, and polling ends at the first pass
        // that finds one.
        waitUntil(() -> {
            for (StubServer.Msg message : server.getMessages("driver")) {
                if ("101".equals(message.fromUserId) && !message.send_id.startsWith("seed-")) {
                    answer.set(message);
                }
            }
            return answer.get() != null;
        });
        assertEquals("100", answer.get().toUserId);
        // Still two after the sync: the fetched command was not stored among new messages.
        assertEquals(2, newMessageCount());
        return answer.get();
    }

    @Test
    public void photoCompressionIsSetAndReported() {
        // The first command only changes the photo preference, so the test waits for that value
        // before asking for it back.
        server.postMessage("office1", "101", "btsdoc_photo_compress_high");
        repository.getNewMessages();
        waitUntil(() -> "HIGH".equals(PreferenceUtilPhoto.getCompressQuality(context)));

        // The get command reports the stored quality in the answer's description.
        assertEquals("HIGH", answerTo("btsdoc_get_photo_compress").description);
    }

    @Test
    public void theLogFileIsSentZipped() {
        StubServer.Msg answer = answerTo("bts_get_log_file");

        // The attached file's bytes are fetched from the stub server by the URL given in the
        // answer.
        byte[] zip = server.getFileBytes(answer.files.get(0).url);
        assertEquals("log.zip", answer.files.get(0).name);
        // 'P' 'K' are the first two bytes of every ZIP local file header.
        assertTrue(zip[0] == 'P' && zip[1] == 'K');
    }

    @Test
    public void theTrafficReportIsSentAsPdf() {
        StubServer.Msg answer = answerTo("btsdoc_get_traffic_statistic");

        assertTrue(answer.files.get(0).name.endsWith(".pdf"));
        // A PDF file starts with the ASCII header %PDF.
        assertTrue(new String(server.getFileBytes(answer.files.get(0).url), 0, 4).equals("%PDF"));
    }

    @Test
    public void theLocationIsSentBack() {
        // Both location permissions are granted before the command arrives, because it leads to a
        // location request.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        server.postMessage("office1", "101", "btsdoc_get_location");
        repository.getNewMessages();
        // Robolectric records a started service but does not run it, so the test waits for the
        // start intent and then creates and starts LocationService with that intent by hand.
        waitUntil(() -> shadowOf((Application) context).peekNextStartedService() != null);
        Robolectric.buildService(LocationService.class,
                shadowOf((Application) context).getNextStartedService()).create().startCommand(0, 1);

        // A simulated GPS fix at 53.9, 27.56 with a current time; the answer must carry these
        // coordinates within 1e-6.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.9);
        fix.setLongitude(27.56);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        StubServer.Msg answer = answer();
        assertEquals(53.9, answer.latitude, 1e-6);
        assertEquals(27.56, answer.longitude, 1e-6);
    }
}
