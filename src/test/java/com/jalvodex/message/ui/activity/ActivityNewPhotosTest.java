/*
 * Tests the new photos screen end to end: photos are taken through the photo library's camera
 * activity, shown in a list, one is deleted, and the rest are sent. takePhoto clicks the new-photo
 * button and builds the camera activity from the intent the screen started for a result. It then
 * lets PhotoLibraryTest answer with a picture of the given width and feeds the camera's result
 * back to the screen. The test then checks the files left in the photo folder, and that the stub
 * server received one message carrying those same bytes.
 */
package com.jalvodex.message.ui.activity;

import static com.jalvodex.message.repository.ServerTestSupport.await;
import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.btsphotolibrary.CameraDefaultActivity;
import com.jalvodex.btsphotolibrary.PhotoLibraryTest;
import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;
import com.jalvodex.message.R;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.ServerTestSupport;
import com.jalvodex.message.repository.net.retrofit.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewPhotosTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(context);
        assertEquals(Resource.Status.SUCCESS,
                await(DataRepository.getInstance(context).login("driver", "driver1", "")).status);
        // Grants the camera permission and installs a camera app in Robolectric before each test.
        PhotoLibraryTest.grantCameraAndInstallCameraApp(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the file name shown in the last row, which is the photo just added. Each call passes
     * a different width, so each picture has a different size.
     */
    private String takePhoto(ActivityNewPhotos screen, int width) throws Exception {
        screen.findViewById(R.id.newPhoto).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        CameraDefaultActivity camera = Robolectric.buildActivity(CameraDefaultActivity.class, request).setup().get();
        PhotoLibraryTest.answerCamera(camera, width, 60);
        shadowOf(screen).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        RecyclerView list = screen.findViewById(R.id.rv_photos);
        // Measuring with unspecified specs and laying out to 1000 by 2000 creates the row views,
        // so the last row can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Keeps the messages seen by the driver account that come from user id "101" and carry at
     * least one file.
     */
    private List<StubServer.Msg> sentWithFiles() {
        return server.getMessages("driver").stream()
                .filter(m -> "101".equals(m.fromUserId) && !m.files.isEmpty()).collect(Collectors.toList());
    }

    @Test
    public void photosTakenAndNotDeletedAreSentAsOneMessage() throws Exception {
        // with compression off the camera screen returns the picture as taken
        PreferenceUtilPhoto.setCompressQuality(context, "NONE");
        ActivityNewPhotos screen = Robolectric.buildActivity(ActivityNewPhotos.class).setup().get();
        takePhoto(screen, 80);
        Thread.sleep(1000); // picture files are named by the second
        String deleted = takePhoto(screen, 90);
        Thread.sleep(1000);
        takePhoto(screen, 100);
        RecyclerView list = screen.findViewById(R.id.rv_photos);
        assertEquals(3, list.getAdapter().getItemCount());

        // Deleting the second photo, the one taken at width 90, removes it both from the list and
        // from the photo folder.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(new File(FileUtils.getFilePath(context), deleted).exists());
        // Filtering with File::isFile leaves out any subfolders, so only picture files are
        // counted.
        File[] kept = new File(FileUtils.getFilePath(context)).listFiles(File::isFile);
        assertEquals(2, kept.length);
        screen.findViewById(R.id.send).performClick();
        // Sending finishes the screen at once. The upload happens afterwards, which is why the
        // test waits on the server.
        assertTrue(screen.isFinishing());

        waitUntil(() -> sentWithFiles().size() == 1 && sentWithFiles().get(0).files.size() == 2);
        StubServer.Msg message = sentWithFiles().get(0);
        // The photos go to receiver id "100".
        assertEquals("100", message.toUserId);
        for (File file : kept) {
            // Each kept file is matched to the message's file of the same name, so the server's
            // file order does not matter. The uploaded bytes must equal the local ones.
            StubServer.FileRef sent = message.files.get(0).name.equals(file.getName()) ? message.files.get(0) : message.files.get(1);
            assertArrayEquals(Files.readAllBytes(file.toPath()), server.getFileBytes(sent.url));
        }
    }
}
