/*
 * Robolectric tests of the photo library's flow. A simulated camera app answers the capture
 * request. The save screen then compresses, turns and names the picture according to the
 * compression setting. The viewer copies a saved photo to the gallery and shares it. setUp
 * registers the camera and clears FileProvider's cached roots before each test.
 * grantCameraAndInstallCameraApp and answerCamera are public static so other tests can drive the
 * same camera. Asynchronous work is awaited with waitUntil; one test instead captures the
 * compression task through the paused AsyncTask executor so the test decides when it runs.
 */
package com.jalvodex.btsphotolibrary;

import static com.jalvodex.message.repository.ServerTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.jalvodex.btsphotolibrary.settings.ActivitySettingsPhoto;
import com.jalvodex.btsphotolibrary.utils.FileUtils;
import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;
import com.jalvodex.message.repository.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        grantCameraAndInstallCameraApp(context);
    }

    /**
     * The host has no camera app: one is registered for ACTION_IMAGE_CAPTURE and answered by
     * answerCamera. FileProvider keeps its roots in a static cache across tests, while each test
     * has its own directories, so the cache is emptied.
     */
    public static void grantCameraAndInstallCameraApp(Context context) throws Exception {
        ServerTestSupport.resetFileProvider();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Answers the capture request the way a camera app does: a JPEG picture written through the
     * EXTRA_OUTPUT uri, then RESULT_OK.
     */
    public static void answerCamera(Activity cameraScreen, int width, int height) throws Exception {
        // getNextStartedActivityForResult consumes the recorded start, so it is called once per
        // capture. The action check makes sure the consumed start is the capture request and not
        // some other screen.
        Intent capture = shadowOf(cameraScreen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Builds an opaque gradient where red grows with the column and blue with the row. For
            // width 1600 and height 1200, pixel i=800 is column 800 and row 0, which gives red
            // 800*255/1600=127 and blue 0.
            pixels[i] = 0xff000000 | (i % width * 255 / width) << 16 | (i / width * 255 / height);
        }
        picture.setPixels(pixels, 0, width, 0, 0, width, height);
        // Writes through the content resolver to the uri the capturing screen put in EXTRA_OUTPUT,
        // so the JPEG lands where that screen looks for it.
        try (OutputStream out = cameraScreen.getContentResolver()
                .openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The result carries no data intent, so the screen must read the picture from the uri it
        // chose.
        shadowOf(cameraScreen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private SavePhotoActivity openSaveScreen(Intent intent) {
        SavePhotoActivity saveScreen = Robolectric.buildActivity(SavePhotoActivity.class, intent).setup().get();
        // Waits until the save button becomes enabled before handing the screen back, so clicks in
        // the tests do not land before the screen is ready.
        waitUntil(() -> saveScreen.findViewById(R.id.ibSaveImage).isEnabled());
        return saveScreen;
    }

    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read, so outWidth and outHeight come back
        // without decoding pixels. On an unreadable file they are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void aCapturedPhotoIsCompressedAsChosenInSettingsTurnedAndNamedAsTyped() throws Exception {
        ActivitySettingsPhoto settings = Robolectric.buildActivity(ActivitySettingsPhoto.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ListPreference compression = fragment.findPreference(context.getString(R.string.pr_photo_compress_type));
        compression.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list position 3. The wait below confirms the stored value became HIGH, since the
        // click is handled asynchronously.
        dialog.getListView().performItemClick(null, 3, 3); // "Сильное сжатие"
        waitUntil(() -> "HIGH".equals(PreferenceUtilPhoto.getCompressQuality(context)));
        assertEquals(context.getString(R.string.pr_summary_photo_quality_min), compression.getSummary());

        CameraDefaultActivity camera = Robolectric.buildActivity(CameraDefaultActivity.class).setup().get();
        answerCamera(camera, 1600, 1200);
        // The camera screen forwards the picture to SavePhotoActivity for a result. Robolectric
        // only records that start, so the save screen is built here from the recorded intent.
        Intent save = shadowOf(camera).getNextStartedActivityForResult().intent;
        SavePhotoActivity saveScreen = openSaveScreen(save);
        // One right turn swaps the sides, which is why the width asserted below is the smaller
        // number.
        shadowOf(saveScreen).clickMenuItem(R.id.action_rotate_right);
        ((EditText) saveScreen.findViewById(R.id.etFileName)).setText("Склад 1");
        saveScreen.findViewById(R.id.ibSaveImage).performClick();
        assertTrue(saveScreen.isFinishing());
        // The save screen's result is fed back to the camera screen by hand, and the camera screen
        // then sets its own result from it.
        shadowOf(camera).receiveResult(save, shadowOf(saveScreen).getResultCode(), shadowOf(saveScreen).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        FileInfo photo = shadowOf(camera).getResultIntent().getParcelableExtra(CameraDefaultActivity.KEY_CAPTURED_IMAGE);
        // The typed name is kept as typed, space and non-Latin letters included, and gets the
        // .webp extension in the app's file folder.
        assertEquals(FileUtils.getFilePath(context) + "Склад 1.webp", photo.getImagePath());
        // HIGH halves while the short side stays over 500 px: 1600x1200 becomes 800x600, turned
        assertEquals(600, size(photo.getImagePath())[0]);
        assertEquals(800, size(photo.getImagePath())[1]);
        // the camera's own file is gone once compressed
        assertEquals(1, new File(FileUtils.getFilePath(context)).listFiles(File::isFile).length);
    }

    /**
     * Writes a small 40x30 WebP into the temporary folder and returns its path. The tests pair
     * that path with the file name "photo.webp".
     */
    private String savedPhoto() throws Exception {
        File picture = new File(FileUtils.getTmpFilePath(context), "photo.webp");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 90, out);
        }
        return picture.getPath();
    }

    @Test
    public void aNameThatIsEmptyOrHasOtherSignsIsRefused() throws Exception {
        SavePhotoActivity saveScreen = openSaveScreen(SavePhotoActivity.newInstance(context,
                new FileInfo(savedPhoto(), "photo.webp")));
        EditText name = saveScreen.findViewById(R.id.etFileName);
        // The name field starts as the file name without its extension.
        assertEquals("photo", name.getText().toString());

        // An empty name and a name containing a dot are both refused with a toast, and the screen
        // stays open after both attempts.
        name.setText("");
        saveScreen.findViewById(R.id.ibSaveImage).performClick();
        assertEquals("Имя файла не может быть пустым", ShadowToast.getTextOfLatestToast());
        name.setText("photo.jpg");
        saveScreen.findViewById(R.id.ibSaveImage).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Недопустимое имя файла"));
        assertFalse(saveScreen.isFinishing());
    }

    @Test
    public void aTurnWaitsForTheCompressionAndAPictureThatCannotBeReadIsNotTurned() throws Exception {
        List<Runnable> compressions = new ArrayList<>();
        // overrideExecutor collects AsyncTask work instead of running it, so the compression stays
        // pending until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(compressions::add);
        File picture = new File(savedPhoto());
        byte[] bytes = Files.readAllBytes(picture.toPath());
        SavePhotoActivity saveScreen = Robolectric.buildActivity(SavePhotoActivity.class,
                SavePhotoActivity.newInstance(context, new FileInfo(picture.getPath(), "photo.webp"))).setup().get();
        // while the compression still reads the picture, a turn leaves it alone
        shadowOf(saveScreen).clickMenuItem(R.id.action_rotate_right);
        assertArrayEquals(bytes, Files.readAllBytes(picture.toPath()));

        // a picture that cannot be decoded (as a device's decoder finds it) is refused with a message
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The file is overwritten before the pending compression runs, so that run meets
        // undecodable data. Idling the main looper then delivers its result.
        Files.write(picture.toPath(), "not a picture".getBytes());
        compressions.remove(0).run();
        ShadowLooper.idleMainLooper();
        // Earlier toasts are cleared so the assertion sees only the one this turn produces.
        ShadowToast.reset();
        shadowOf(saveScreen).clickMenuItem(R.id.action_rotate_right);
        assertEquals(context.getString(R.string.toast_cant_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theViewerOpensASavedPhotoSavesItToTheGalleryAndSharesIt() throws Exception {
        String path = savedPhoto();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // openFile is expected to start PhotoActivity for the path. The start is only recorded, so
        // the viewer is built from it below.
        FileUtils.openFile(caller, path);
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());

        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        com.github.chrisbanes.photoview.PhotoView image = viewer.findViewById(R.id.imageView);
        // The picture loads asynchronously, so the test waits for a drawable before using the
        // menu.
        waitUntil(() -> image.getDrawable() != null);
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.save_to_gallery));
        assertEquals(context.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast());
        // The first image row of the media store is taken as the saved copy, and its bytes must
        // equal the original file's.
        try (Cursor gallery = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            assertTrue(gallery.moveToFirst());
            Uri copy = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(0));
            try (InputStream in = context.getContentResolver().openInputStream(copy)) {
                assertArrayEquals(Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
            }
        }
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        // Sharing goes through a chooser. The real share intent is the chooser's EXTRA_INTENT, and
        // its stream is a content uri, not a file path, with the same length as the file.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(new File(path).length(), viewer.getContentResolver().openAssetFileDescriptor(stream, "r").getLength());
    }
}
