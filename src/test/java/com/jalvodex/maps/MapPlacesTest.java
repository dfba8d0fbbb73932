/*
 * Exercises the maps module with both map engines against the stub server. It covers address
 * search through SearchService, picking a result that marks the map and offers a route in an
 * outside app, long-press geocoding through GeocodeService, returning a picked location to the
 * caller, drawing a route file, and the osmdroid and mapsforge views behind mapViewManager. setUp
 * grants location and storage permissions and copies the server's Belarus map to the path
 * DownloadFileService reports, so the offline maps open without a download. Screens start
 * IntentServices; runService finds each started intent, runs the service and idles the main looper
 * so its results reach the screen.
 */
package com.jalvodex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvodex.maps.services.download.DownloadFileService;
import com.jalvodex.maps.services.geocode.GeocodeService;
import com.jalvodex.maps.services.search.SearchService;
import com.jalvodex.maps.services.search.model.AddressItem;
import com.jalvodex.maps.ui.map.MapActivity;
import com.jalvodex.maps.ui.map.MapBaseActivity;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.maps.ui.search.SearchActivity;
import com.jalvodex.maps.utils.PreferenceUtilMap;
import com.jalvodex.message.repository.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapPlacesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // mkdirs creates the map folder if it is missing.
        File file = new File(DownloadFileService.getBelarusPath(app));
        file.getParentFile().mkdirs();
        // Fetched from the server over plain HTTP and not through the app; REPLACE_EXISTING lets
        // the copy overwrite a file left by an earlier test.
        try (InputStream in = new URL(server.getBaseUrl() + "/android_maplib_maps/belarus.map").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MapActivity openMap(int type, Intent intent) {
        // The engine is a stored preference read when the activity is created, so it must be set
        // before building; the argument is the engine's string resource.
        PreferenceUtilMap.setMapType(app, app.getString(type));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // Idling runs the work posted while the map view was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the service the screen started (IntentService: on its own thread) until it stops. */
    private <T extends Service> void runService(Class<T> type) {
        Intent intent;
        // Skips services of other types until the wanted one appears; if none was started,
        // getNextStartedService gives null and the loop throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // startCommand(0, 1) passes no flags and start id 1; the service then works on its own
        // thread until it stops itself.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        ServerTestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        // Idling after the stop delivers the service's results to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SearchActivity search(String text) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        runService(SearchService.class);
        RecyclerView list = search.findViewById(R.id.rvAddresses);
        // RecyclerView only binds rows once laid out; measuring and laying it out at 480 by 800
        // pixels creates the rows that getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return search;
    }

    @Test
    public void aTypedQueryListsMatchingPlacesAndTheChosenOneIsMarked() {
        // mapsforge is chosen because the test reads mapsforge layers afterwards.
        MapActivity map = openMap(R.string.pr_maps_forge, new Intent(app, MapActivity.class));
        map.findViewById(R.id.address).performClick();
        // The address field starts search for a result; the intent is kept to hand that result
        // back later.
        Intent searchIntent = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        SearchActivity search = search("площадь");
        RecyclerView list = search.findViewById(R.id.rvAddresses);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtMain)).getText().toString());
        }
        assertTrue(names.contains("Площадь Независимости"));
        assertTrue(names.contains("Железнодорожный вокзал"));
        // The three rows laid out must be the two named places and one more.
        assertEquals(3, names.size());
        // Tapping a row leads to SearchService being started again for the chosen place, so the
        // service runs before the screen can finish.
        list.getChildAt(names.indexOf("Железнодорожный вокзал")).findViewById(R.id.container).performClick();
        runService(SearchService.class);

        assertTrue(search.isFinishing());
        // The result is handed to the map by hand, because the two activities were built
        // separately and nothing passes it between them.
        shadowOf(map).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Marker marker = null;
        // The last Marker in the layer list wins; the map is expected to hold only one.
        for (Layer layer : ((org.mapsforge.map.android.view.MapView) map.mapViewManager.getMap()).getLayerManager().getLayers()) {
            if (layer instanceof Marker) marker = (Marker) layer;
        }
        assertNotNull(marker);
        // Both sides are rounded to four decimals, e.g. 53.89071 gives round(538907.1) / 1e4 =
        // 53.8907, so small floating-point errors do not break the equality.
        assertEquals(new LatLong(53.8907, 27.5508), new LatLong(Math.round(marker.getLatLong().latitude * 1e4) / 1e4,
                Math.round(marker.getLatLong().longitude * 1e4) / 1e4));
        assertEquals(View.VISIBLE, map.findViewById(R.id.ibBuildRoute).getVisibility());

        ComponentName navigator = new ComponentName("host.navigator", "host.navigator.Route");
        // Nothing under Robolectric resolves an http VIEW intent, so a made-up activity is
        // registered for one to give the route intent a target.
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(navigator);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(navigator, http);
        map.findViewById(R.id.ibBuildRoute).performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The route link carries the marker's latitude as its destination.
        assertTrue(started.getDataString().startsWith("http://maps.google.com/maps?daddr=53.890"));
    }

    @Test
    public void aSearchWithoutMatchesListsNothing() {
        SearchActivity search = search("Гродно");

        // No match leaves the adapter empty and shows no toast, because an empty result is not an
        // error.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rvAddresses)).getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aQueryThatStopsMatchingClearsTheListAndAPlaceWithoutDetailsShowsAnError() {
        SearchActivity search = search("площадь");
        ((EditText) search.findViewById(R.id.etSearch)).setText("площадь Гродно");
        runService(SearchService.class);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rvAddresses)).getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());

        // Written field by field in the order AddressItem's CREATOR reads them, two strings, a
        // null parcelable and two zero floats, giving an item the server has no details for.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("Склад, Минск");
        parcel.writeString("closed-place");
        parcel.writeParcelable(null, 0);
        parcel.writeFloat(0);
        parcel.writeFloat(0);
        // Rewinding to 0 is needed, or the read would start after the data just written.
        parcel.setDataPosition(0);
        search.onAddressClick(AddressItem.CREATOR.createFromParcel(parcel));
        runService(SearchService.class);
        // An item without details ends in the generic error toast and the search stays open.
        assertEquals(app.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    /** Long-presses the centre of the osmdroid map, centred on the given point, and geocodes it. */
    private void longPress(MapActivity map, double lat, double lon) {
        org.osmdroid.views.MapView view = (org.osmdroid.views.MapView) map.mapViewManager.getMap();
        view.getController().setCenter(new GeoPoint(lat, lon));
        long now = SystemClock.uptimeMillis();
        // The centre of the view is the point the map was just centred on.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper by one second between down and up lets the long-press timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // The long press starts GeocodeService, which is run here to resolve the address.
        runService(GeocodeService.class);
    }

    @Test
    public void aLongPressShowsTheNearestAddress() {
        MapActivity map = openMap(R.string.pr_osmdroid_offline, new Intent(app, MapActivity.class));

        longPress(map, 53.9080, 27.5752);

        assertEquals("проспект Независимости 40, Минск", ((TextView) map.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void aPickedLocationComesBackWithItsAddress() {
        // ACTION_GET_LOCATION opens the map as a picker, which shows the return button.
        MapActivity map = openMap(R.string.pr_osmdroid_offline,
                new Intent(app, MapActivity.class).setAction(MapBaseActivity.ACTION_GET_LOCATION));
        View pick = map.findViewById(R.id.ibReturnAddress);
        assertEquals(View.VISIBLE, pick.getVisibility());

        longPress(map, 53.9012, 27.5701);
        // The button is enabled once the long press has resolved an address.
        assertTrue(pick.isEnabled());
        pick.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        IMapViewManager.LocationCoord picked = shadowOf(map).getResultIntent().getParcelableExtra(MapBaseActivity.RESULT_LOCATION);
        assertEquals("улица Фрунзе 2, Минск", picked.address);
        // A tolerance of 0.01 degrees allows for the point passing through the map's screen
        // projection.
        assertEquals(53.9012, picked.getLatitude(), 0.01);
        assertEquals(27.5701, picked.getLongitude(), 0.01);
    }

    @Test
    public void aRouteFileDrawsItsPathAndPoints() throws Exception {
        File route = new File(app.getFilesDir(), "route.txt");
        // A stat section with one label line, a path section with latitude;longitude pairs (three
        // points here), and a place line of key=label=value fields split by semicolons.
        Files.write(route.toPath(), ("stat\ndistance=Пробег=12 км\npath\n53.89;27.54;53.90;27.56;53.91;27.58\n"
                + "place=Адрес=Вокзал;lat=Широта=53.8907;lon=Долгота=27.5508;comment=Комментарий=разгрузка\n")
                .getBytes(StandardCharsets.UTF_8));

        MapActivity map = openMap(R.string.pr_maps_forge, new Intent(app, MapActivity.class)
                .putExtra(MapActivity.FILE_PATH_EXTRA, route.getPath()));

        Polyline path = null;
        Marker point = null;
        for (Layer layer : ((org.mapsforge.map.android.view.MapView) map.mapViewManager.getMap()).getLayerManager().getLayers()) {
            if (layer instanceof Polyline) path = (Polyline) layer;
            if (layer instanceof Marker) point = (Marker) layer;
        }
        // The three pairs give three polyline points, the last being 53.91, 27.58; the place's lat
        // and lon give the marker.
        assertEquals(3, path.getLatLongs().size());
        assertEquals(new LatLong(53.91, 27.58), path.getLatLongs().get(2));
        assertEquals(new LatLong(53.8907, 27.5508), point.getLatLong());
    }

    @Test
    public void theOsmdroidMapGivesItsBoundsInDegreesAndDrawsATrackAfterClear() {
        MapActivity map = openMap(R.string.pr_osmdroid_offline, new Intent(app, MapActivity.class));
        org.osmdroid.views.MapView view = (org.osmdroid.views.MapView) map.mapViewManager.getMap();
        view.getController().setCenter(new GeoPoint(53.9, 27.56));
        // The bounds are in degrees, so the centre 53.9, 27.56 lies strictly inside them.
        IMapViewManager.BtsBounds bounds = map.mapViewManager.getBounds();
        assertTrue(bounds.getBottom() < 53.9 && 53.9 < bounds.getTop());
        assertTrue(bounds.getLeft() < 27.56 && 27.56 < bounds.getRight());

        // After clear(), the two added points must still form a new track instead of being lost
        // with the removed overlays.
        map.mapViewManager.clear();
        map.mapViewManager.addPoint(new IMapViewManager.LocationCoord(53.89, 27.54));
        map.mapViewManager.addPoint(new IMapViewManager.LocationCoord(53.91, 27.58));
        org.osmdroid.views.overlay.Polyline track = null;
        for (Overlay overlay : view.getOverlays()) {
            if (overlay instanceof org.osmdroid.views.overlay.Polyline) track = (org.osmdroid.views.overlay.Polyline) overlay;
        }
        assertNotNull(track);
        assertEquals(2, track.getActualPoints().size());
    }

    @Test
    public void aTouchListenerOnTheMapsforgeMapGetsTheTouches() {
        MapActivity map = openMap(R.string.pr_maps_forge, new Intent(app, MapActivity.class));
        List<MotionEvent> touches = new ArrayList<>();
        // The lambda returns the result of touches.add, which is true, so the event counts as
        // handled.
        map.mapViewManager.setOnTouchListener((view, event) -> touches.add(event));

        long now = SystemClock.uptimeMillis();
        map.mapViewManager.getMap().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

        // A single ACTION_DOWN must reach the listener exactly once.
        assertEquals(1, touches.size());
    }
}
