/*
 * Robolectric tests of the map screen, its location service and its map-file download, run against
 * a stub HTTP server that is started before each test and stopped after it. Helpers hold the steps
 * the tests share: fetch copies a file from the server onto a device path, openMap stores an
 * engine preference and then builds MapActivity, startedService finds a recorded service start so
 * the test can run that service by hand, and giveFix feeds one GPS fix through the shadow
 * LocationManager. Download tests must call acceptDownload before finishDownload, because
 * finishDownload reads the download id that acceptDownload waits to see saved. After each step
 * that posts work, the tests idle the main looper so posted callbacks have run before the
 * assertions.
 */
package com.jalvodex.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jalvodex.maps.services.location.LocationService;
import com.jalvodex.maps.ui.map.MapActivity;
import com.jalvodex.maps.ui.map.MapBaseFragment;
import com.jalvodex.maps.services.download.DownloadFileService;
import com.jalvodex.maps.ui.map.MapsForgeFragment;
import com.jalvodex.maps.ui.map.OsmdroidOfflineFragment;
import com.jalvodex.maps.ui.map.mapviewmanager.AbstractMapViewManager;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.maps.utils.LocationUtils;
import com.jalvodex.maps.utils.PreferenceUtilMap;
import com.jalvodex.message.repository.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Application through which every test reads preferences, permissions and system services, and
     * whose shadow records started services and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and stopped in tearDown; base URL of the files the helpers download.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(app);
        // Location and storage are granted up front so screens open without asking; tests that
        // need a denial revoke the permissions themselves before opening the screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Downloads name from the server's android_maplib_maps directory to path, so
     * fetch("belarus.map", p) reads baseUrl + "/android_maplib_maps/belarus.map" and overwrites
     * any file already at p.
     */
    private void fetch(String name, String path) throws Exception {
        File file = new File(path);
        // Device paths may point into directories that do not exist yet; the mkdirs result is
        // ignored, so an existing directory is fine.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(server.getBaseUrl() + "/android_maplib_maps/" + name).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void offlineMapShowsTheFileAndMyLocation() throws Exception {
        // The map file and the engine preference are set before the activity is built, so the
        // fragment created in setup already sees both.
        fetch("belarus.map", DownloadFileService.getBelarusPath(app));
        PreferenceUtilMap.setMapType(app, app.getString(R.string.pr_maps_forge));
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent(app, MapActivity.class)).setup();
        MapActivity activity = controller.get();
        // Runs the main-thread work posted during setup, such as fragment transactions, before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flMap) instanceof MapsForgeFragment);
        org.mapsforge.map.android.view.MapView map = (org.mapsforge.map.android.view.MapView) activity.mapViewManager.getMap();

        // Robolectric only records startService calls, so the intent the activity sent is taken
        // from the record and the service is created and started by hand with flags 0 and start id
        // 1.
        Intent start = startedService(LocationService.class);
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        giveFix(53.9, 27.56);

        boolean tiles = false;
        Marker me = null;
        // Walks every layer: tiles becomes true if any layer renders tiles, and me keeps the last
        // marker found, which the test takes as the location marker.
        for (Layer layer : map.getLayerManager().getLayers()) {
            tiles |= layer instanceof TileRendererLayer;
            if (layer instanceof Marker) me = (Marker) layer;
        }
        assertTrue(tiles);
        assertNotNull(me);
        // Only latitude is compared, with a tolerance of 1e-6 degrees.
        assertEquals(53.9, me.getLatLong().latitude, 1e-6);
        // Runs the rest of the lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Builds a GPS fix with 5 m accuracy and the current time, hands it to the shadow
     * LocationManager, then idles the main looper so the listeners' posted work has run on return.
     */
    private void giveFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSingleFixIsBroadcastToTheCaller() {
        List<Intent> got = new ArrayList<>();
        // Collects every broadcast with the one-shot action, so the assertion below can count
        // them.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(LocationService.SEND_LOCATION_ONCE_BTS_MESSAGE));
        // The one-shot request is made first; it records a start of LocationService, which the
        // next line finds and runs.
        LocationService.getLocationOnce(app, LocationService.SEND_LOCATION_ONCE_BTS_MESSAGE);
        Robolectric.buildService(LocationService.class, startedService(LocationService.class)).create().startCommand(0, 1);

        giveFix(53.95, 27.6);

        // One fix must give exactly one broadcast.
        assertEquals(1, got.size());
        IMapViewManager.LocationCoord location = got.get(0).getParcelableExtra(LocationService.EXTRA_LOCATION);
        assertEquals(53.95, location.getLatitude(), 1e-6);
        assertEquals(27.6, location.getLongitude(), 1e-6);
    }

    /**
     * Pops recorded service starts until one names type, dropping starts of other services before
     * it; if none matches, getNextStartedService returns null and the loop fails the test with a
     * NullPointerException.
     */
    private Intent startedService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * type is the string resource whose value is stored as the engine preference, so the activity
     * is built with that engine.
     */
    private ActivityController<MapActivity> openMap(int type) {
        PreferenceUtilMap.setMapType(app, app.getString(type));
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class,
                new Intent(app, MapActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Casts to the mapsforge view, so it only works for the maps-forge engine; tests read a
     * tile-rendering layer as the sign that a map file is loaded.
     */
    private static boolean hasTiles(MapActivity activity) {
        org.mapsforge.map.android.view.MapView map = (org.mapsforge.map.android.view.MapView) activity.mapViewManager.getMap();
        for (Layer layer : map.getLayerManager().getLayers()) {
            if (layer instanceof TileRendererLayer) return true;
        }
        return false;
    }

    /** Accepts the download dialog, runs DownloadFileService and returns its DownloadManager request. */
    private DownloadManager.Request acceptDownload() {
        // The latest dialog is taken to be the download offer; its positive button accepts it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting records a start of DownloadFileService, which is run here by hand.
        Intent start = startedService(DownloadFileService.class);
        Robolectric.buildService(DownloadFileService.class, start).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE);
        // -1 is the stored value while no download id is saved; the wait ends once the service has
        // enqueued a request and saved its id.
        ServerTestSupport.waitUntil(() -> PreferenceUtilMap.getMapDownloadId(app) != -1);
        // The in-progress flag must be set while the download runs.
        assertTrue(PreferenceUtilMap.getMapDownloadStatus(app));
        // The shadow DownloadManager returns the request that was enqueued under the saved id.
        return shadowOf(dm).getRequest(PreferenceUtilMap.getMapDownloadId(app));
    }

    /** The host's download manager: fetches the request's address and reports the end. */
    private void finishDownload(DownloadManager.Request request) throws Exception {
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The file goes where the request's destination points, so the app later finds it at the
        // path it chose.
        File target = new File(shadow.getDestination().getPath());
        target.getParentFile().mkdirs();
        // A failed read, as when the server is stopped, marks the request FAILED instead of
        // SUCCESSFUL.
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (java.io.IOException e) {
            shadow.setStatus(DownloadManager.STATUS_FAILED);
        }
        // The completion broadcast is sent in both cases and carries the saved id, so the app
        // handles success and failure on the same path.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, PreferenceUtilMap.getMapDownloadId(app)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadedMapFileIsUsedByTheMap() throws Exception {
        // With no map file on disk, no tile layer is present yet.
        ActivityController<MapActivity> controller = openMap(R.string.pr_maps_forge);
        assertFalse(hasTiles(controller.get()));

        DownloadManager.Request request = acceptDownload();
        // The request must point at the server's belarus.map.
        assertTrue(shadowOf(request).getUri().toString().startsWith(server.getBaseUrl() + "/android_maplib_maps/belarus.map"));
        // With the download marked running, a notification click is expected to open the downloads
        // screen, whose intent is taken from the record and built.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent downloads = shadowOf(app).getNextStartedActivity();
        android.app.Activity screen = Robolectric.buildActivity(com.jalvodex.maps.ui.download.DownloadActivity.class, downloads).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The downloads list must hold one entry, the running download.
        assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
        finishDownload(request);

        // After success the in-progress flag is cleared and the file is not empty.
        assertFalse(PreferenceUtilMap.getMapDownloadStatus(app));
        assertTrue(new File(DownloadFileService.getBelarusPath(app)).length() > 0);
        // Pausing and resuming is what should make the screen pick up the new file.
        controller.pause().resume();
        assertTrue(hasTiles(controller.get()));
    }

    @Test
    public void aFailedDownloadClearsTheInProgressFlag() throws Exception {
        // With the server stopped, the copy in finishDownload throws, so the request ends as
        // FAILED.
        server.stop();
        openMap(R.string.pr_maps_forge);
        DownloadManager.Request request = acceptDownload();

        finishDownload(request);

        assertEquals(DownloadManager.STATUS_FAILED, shadowOf(request).getStatus());
        assertFalse(PreferenceUtilMap.getMapDownloadStatus(app));
    }

    @Test
    public void theEngineChoiceReplacesTheMapAndIsKept() {
        MapActivity activity = openMap(R.string.pr_google_normal).get();
        // The screen starts on the Google engine's fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flMap) instanceof com.jalvodex.maps.ui.map.MyGoogleMapFragment);

        activity.findViewById(R.id.ibChangeMap).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 of the engine dialog is expected to be the offline osmdroid engine; the
        // choice must both swap the fragment and be saved as the preference.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flMap) instanceof OsmdroidOfflineFragment);
        assertEquals(app.getString(R.string.pr_osmdroid_offline), PreferenceUtilMap.getMapType(app));
    }

    @Test
    public void myLocationAsksForGpsOnlyWhileItIsOffAndKeepsFollowingAfterRecreation() {
        LocationManager locationManager = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
        // With GPS on, the my-location button must show no dialog; once GPS is off, a second click
        // must show exactly one more.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(LocationService.isGpsAvailable(app));
        ActivityController<MapActivity> controller = openMap(R.string.pr_maps_forge);
        int dialogs = ShadowDialog.getShownDialogs().size();

        controller.get().findViewById(R.id.ibMyLocation).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(LocationUtils.checkGPS(controller.get()));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.get().findViewById(R.id.ibMyLocation).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // Recreating the activity must keep follow mode, which the first click turned on.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AbstractMapViewManager) controller.get().mapViewManager).isFollowLocationEnabled());
    }

    @Test
    public void anApproximateLocationGrantStartsTheLocationUpdates() {
        // Both location permissions are denied, so the activity asks for them on start; the last
        // request is read back here.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapActivity activity = openMap(R.string.pr_google_normal).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Results are given in request order, the first denied and the second granted; an
        // approximate grant alone must still start LocationService.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backgroundLocationIsAskedOnlyOnceFineLocationIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // checkLocationPermissions returns what is missing, and background location is only listed
        // once fine location is granted.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LocationUtils.checkLocationPermissions(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LocationUtils.checkLocationPermissions(app));
    }

    @Test
    public void aPartlyDownloadedMapFileIsOfferedForDownloadAgain() throws Exception {
        ActivityController<MapActivity> controller = openMap(R.string.pr_maps_forge);
        Path file = new File(DownloadFileService.getBelarusPath(app)).toPath();
        fetch("belarus.map", file.toString());
        // Keeping only the first 16 bytes leaves a partial file; on resume it must be deleted and
        // the download offered again.
        Files.write(file, Arrays.copyOf(Files.readAllBytes(file), 16));
        int dialogs = ShadowDialog.getShownDialogs().size();

        controller.pause().resume();

        assertFalse(Files.exists(file));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theStoragePermissionGrantedLaterLoadsTheOfflineMap() throws Exception {
        fetch("eurasia.sqlite", DownloadFileService.getEurasiaPath(app));
        // With storage denied, the offline engine asks for it; granting it afterwards must load
        // the fetched database through an OfflineTileProvider.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MapActivity activity = openMap(R.string.pr_osmdroid_offline).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        OsmdroidOfflineFragment map = (OsmdroidOfflineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flMap);
        assertTrue(map.getMapView().getTileProvider() instanceof OfflineTileProvider);
    }

    /** A screen that embeds the map through the base fragment. */
    public static class MapScreen extends MapBaseFragment {
        @Override
        public void mapCreated() {
        }
    }

    @Test
    public void theEmbeddedMapKeepsFollowingWhenItsEngineChanges() {
        PreferenceUtilMap.setMapType(app, app.getString(R.string.pr_osmdroid_offline));
        // A plain AppCompat activity hosts the fragment in its content view; commitNow adds it at
        // once instead of posting the transaction.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MapScreen screen = new MapScreen();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The my-location click shows no dialog and turns follow mode on.
        screen.requireView().findViewById(R.id.ibMyLocation).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        screen.requireView().findViewById(R.id.ibChangeMap).performClick();
        // Position 1 of the engine dialog is expected to be maps-forge; the map lives in the
        // fragment's child fragment manager, and follow mode must survive the swap.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.getChildFragmentManager().findFragmentById(R.id.flMap) instanceof MapsForgeFragment);
        assertTrue(((AbstractMapViewManager) screen.mapViewManager).isFollowLocationEnabled());
    }
}
