/*
 * An abstract map screen that hosts a swappable map fragment and keeps track of a selected place,
 * the device's current position and the "follow my location" mode. onCreate starts location
 * updates (or asks for permission) and puts a fragment from MapFactory into the layout. That
 * fragment later hands back an IMapViewManager through onMapViewCreate, and all drawing then goes
 * through it. The fields toPosition, currentPosition, positionToNavigate and
 * isFollowLocationEnabled are shared by the click handlers, the map callbacks and two broadcast
 * receivers: one for location fixes and one for GeocodeService replies after a long press. When
 * launched with ACTION_GET_LOCATION, the screen can hand the chosen place back to its caller;
 * subclasses supply mapCreated.
 */
package com.jalvodex.maps.ui.map;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.geocode.GeocodeService;
import com.jalvodex.maps.services.location.LocationService;
import com.jalvodex.maps.services.search.model.AddressItem;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.maps.ui.search.SearchActivity;
import com.jalvodex.maps.utils.MapFactory;
import com.jalvodex.maps.utils.PreferenceUtilMap;
import com.google.android.material.color.MaterialColors;

/**
 * Acts as the click listener for every button, as the fragment's MapViewCallBack and as the
 * manager's MapInteractionCallback, so all three sources of events change the same fields.
 */
public abstract class MapBaseActivity extends AppCompatActivity implements
        View.OnClickListener,
        IMapFragment.MapViewCallBack,
        IMapViewManager.MapInteractionCallback {

    /**
     * A caller that starts this activity with this action opens it in pick mode; the chosen place
     * comes back in the result intent under RESULT_LOCATION.
     */
    public static String ACTION_GET_LOCATION = "action_get_location";
    public static String RESULT_LOCATION = "result_location";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String IS_FOLLOW_LOCATION_ENABLED = "is_follow_location_enabled";
    private static final String EXTRA_LOCATION = "extra_location";
    private static final String EXTRA_CURRENT_LOCATION = "extra_current_location";


    /**
     * Request codes that route replies to the right handler: the search result in onActivityResult
     * and the location permission in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SEARCH = 102;
    private static final int PERMISSIONS_LOCATION = 111;
    private static final int REQUEST_PLAY_SERVICES = 222;

    /**
     * Stays null until the fragment calls onMapViewCreate, and every method here that draws
     * through it checks for null first.
     */
    public IMapViewManager mapViewManager;

    /**
     * The place the user picked by search, by long press, from a geocode reply or from saved
     * state; its address text feeds the marker and the return button, and null means no place is
     * selected.
     */
    public IMapViewManager.LocationCoord toPosition;
    TextView address;
    ImageButton ibMyLocation;
    ImageButton ibBuildRoute;
    View btnReturnAddress;

    /**
     * Set only in onCreate from the intent action; addMarker reads it to decide whether the return
     * button may be enabled.
     */
    private boolean isActionGetLocation = false;

    /**
     * currentPosition is the last device fix from LocationUpdateReceiver; positionToNavigate is
     * the target used by buildRoute, set by marker selection or showSelectedPlace and cleared by a
     * plain map tap.
     */
    IMapViewManager.LocationCoord currentPosition;
    IMapViewManager.LocationCoord positionToNavigate;

    /**
     * The requested follow mode; followCurrLocation compares against it, so a repeated call with
     * the same value does nothing.
     */
    boolean isFollowLocationEnabled = false;

    private LocationUpdateReceiver locationUpdateReceiver;
    private GeocodeResponseReceiver geocodeResponseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set; if permission is missing it only asks and returns, and
        // onRequestPermissionsResult calls it again once access is granted.
        startLocation();

        setContentView(R.layout.activity_map);

        ImageButton btn = findViewById(R.id.ibChangeMap);
        btn.setOnClickListener(this);

        // In this case the map-type button is hidden and the offline type is written to
        // preferences before the fragment is created below.
        if (PreferenceUtilMap.isPrimum(this)) {
            btn.setVisibility(View.GONE);
            PreferenceUtilMap.setMapType(this, getString(R.string.pr_osmdroid_offline));
        }

        // The fragment's manager arrives later through onMapViewCreate, so nothing in onCreate can
        // draw on the map yet.
        getSupportFragmentManager().beginTransaction().replace(R.id.flMap, (Fragment) MapFactory.getMapFragment(getApplicationContext(), null)).commit();

        btnReturnAddress = findViewById(R.id.ibReturnAddress);
        btnReturnAddress.setOnClickListener(this);
        ibBuildRoute = findViewById(R.id.ibBuildRoute);
        ibBuildRoute.setOnClickListener(this);

        // toPosition has not been restored at this point, so the route button starts hidden;
        // showSelectedPlace below shows it again when a saved place exists.
        if (toPosition == null) {
            ibBuildRoute.setVisibility(View.GONE);
        } else {
            ibBuildRoute.setVisibility(View.VISIBLE);
        }

        address = findViewById(R.id.address);
        address.setOnClickListener(this);

        ibMyLocation = findViewById(R.id.ibMyLocation);
        ibMyLocation.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ibZoomIn).setOnClickListener(this);
        findViewById(R.id.ibZoomOut).setOnClickListener(this);


        // Восстановление состония активити
        if (savedInstanceState != null) {
            // showSelectedPlace's clearMap and addMarker do nothing while mapViewManager is still
            // null, so the restored marker is really drawn by addMarker(true) in onMapViewCreate.
            isFollowLocationEnabled = savedInstanceState.getBoolean(IS_FOLLOW_LOCATION_ENABLED);
            toPosition = savedInstanceState.getParcelable(EXTRA_LOCATION);
            currentPosition = savedInstanceState.getParcelable(EXTRA_CURRENT_LOCATION);

            if (toPosition != null)
                showSelectedPlace();
        }

        if (ACTION_GET_LOCATION.equals(getIntent().getAction())) {
            btnReturnAddress.setVisibility(View.VISIBLE);
            isActionGetLocation = true;
        }

        // Only created here; it is registered in onResume and unregistered in onPause, so geocode
        // replies are handled only while the activity is in the foreground.
        geocodeResponseReceiver = new GeocodeResponseReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, geocodeResponseReceiver,
                new IntentFilter(GeocodeService.GEOCODE_NOTIFICATION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(geocodeResponseReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        // Detaches this activity so the manager no longer calls back into it after destruction.
        // The manager is null when no map reported in (Google without Play services).
        if (mapViewManager != null)
            mapViewManager.setMapInteractionCallback(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The follow flag is always saved, but positions only when set, because a missing key
        // reads back as null in onCreate.
        outState.putBoolean(IS_FOLLOW_LOCATION_ENABLED, isFollowLocationEnabled);
        if (toPosition != null)
            outState.putParcelable(EXTRA_LOCATION, toPosition);
        if (currentPosition != null)
            outState.putParcelable(EXTRA_CURRENT_LOCATION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibChangeMap) {
            showChooseMapDialog();
        } else if (v.getId() == R.id.ivBack) {
            finish();
        } else if (v.getId() == R.id.ibBuildRoute) {
            buildRoute();
        } else if (v.getId() == R.id.ibMyLocation) {
            // Following is turned on first, then updates are restarted (or permission asked), and
            // finally the user is offered GPS settings if GPS is off.
            followCurrLocation(true);
            startLocation();
            checkGPS();
        } else if (v.getId() == R.id.ibZoomIn) {
            zoomIn();
        } else if (v.getId() == R.id.ibZoomOut) {
            zoomOut();
        } else if (v.getId() == R.id.address) {
            openSearchActivity();
        } else if (v.getId() == R.id.ibReturnAddress) {
            returnAddress();
        }
    }

    @Override
    public void onMapViewCreate(IMapViewManager mapViewManager) {
        this.mapViewManager = mapViewManager;
        this.mapViewManager.setMapInteractionCallback(this);

        // true resets the zoom, so a place restored or chosen before the map existed gets the
        // default view.
        if (toPosition != null)
            addMarker(true);

        // A new manager does not follow yet, so following turned on before it existed is turned
        // on again for it, which also tints the button.
        if (isFollowLocationEnabled) {
            isFollowLocationEnabled = false;
            followCurrLocation(true);
        }

        mapCreated();
    }

    @Override
    public void onMapTouchEvent() {
        // Any touch on the map turns following off and tints the location button back to the
        // surface color.
        followCurrLocation(false);
    }

    @Override
    public void onMarkerSelect(IMapViewManager.LocationCoord coord) {
        // A tapped marker becomes the route target and reveals the route button.
        positionToNavigate = coord;
        ibBuildRoute.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapClick() {
        positionToNavigate = null;
        ibBuildRoute.setVisibility(View.GONE);
    }

    @Override
    public void onMapLongClick(IMapViewManager.LocationCoord coord) {
        // The marker is drawn at once without an address; reverseGeocode replies later through
        // GeocodeResponseReceiver, which replaces toPosition with a coordinate that carries the
        // address and redraws it.
        toPosition = coord;
        reverseGeocode(toPosition);
        clearMap();
        addMarker(false);
    }

    private void openSearchActivity() {
        // The search screen opens with a fade-in/fade-out animation instead of the default
        // transition.
        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(getApplicationContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        Intent i = new Intent(this, SearchActivity.class);
        startActivityForResult(i, REQUEST_CODE_SEARCH, bundle);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful search result is used, and only while the map manager exists; a result
        // that arrives before that is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEARCH && mapViewManager != null) {
            AddressItem item = data.getParcelableExtra(SearchActivity.EXTRA_ADDRESS);

            // A new coordinate is built from the search item, and following is turned off so the
            // map stays on the chosen place instead of moving to the device.
            toPosition = new IMapViewManager.LocationCoord(item.latitude, item.longitude);
            toPosition.address = String.valueOf(item.description);

            followCurrLocation(false);
            showSelectedPlace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void zoomIn() {
        if (mapViewManager == null) return;
        mapViewManager.zoomIn();
    }

    private void zoomOut() {
        if (mapViewManager == null) return;
        mapViewManager.zoomOut();
    }

    private void followCurrLocation(boolean enable) {

        // The flag is stored before the manager check, so a request made while the map is missing
        // is remembered and applied again in onMapViewCreate.
        if (isFollowLocationEnabled == enable) return;
        isFollowLocationEnabled = enable;

        if (mapViewManager == null) return;

        // Enabled tints the button with colorPrimary and disabled with colorOnSurface; if the
        // theme lacks the attribute, black is used.
        int color = MaterialColors.getColor(this, enable ? R.attr.colorPrimary : R.attr.colorOnSurface, Color.BLACK);

        mapViewManager.enableFollowLocation(enable);
        ibMyLocation.setColorFilter(color);
    }

    /**
     * Диалог выбора типа карты
     */
    private void showChooseMapDialog() {

        // Находим текущий тип карты
        String mapTypeStr = PreferenceUtilMap.getMapType(this);
        // Finds the index of the stored type in the values array; if nothing matches, currItem
        // stays 0 and the first entry is shown as checked.
        final String[] mapTypeArray = getResources().getStringArray(R.array.map_type_values);
        int currItem = 0;
        for (int i = 0; i < mapTypeArray.length; i++) {
            if (mapTypeStr.equals(mapTypeArray[i]))
                currItem = i;
        }

        final int finalCurrItem = currItem;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Тип карты");
        builder.setSingleChoiceItems(R.array.map_type, currItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Picking the current type only closes the dialog; any other choice swaps in a new
                // fragment and saves the type, and the new fragment then calls onMapViewCreate
                // again.
                if (item == finalCurrItem) {
                    dialog.dismiss();
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.flMap, (Fragment) MapFactory.getMapFragment(getApplicationContext(), mapTypeArray[item])).commit();
                    PreferenceUtilMap.setMapType(MapBaseActivity.this, mapTypeArray[item]);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("Отмена", null);
        builder.create().show();
    }

    /**
     * Построение маршрута
     */
    private void buildRoute() {
        if (positionToNavigate != null) {
            // For example, latitude 55.75 and longitude 37.62 give daddr=55.75,37.62;
            // resolveActivity checks that some app can open the link before starting it, otherwise
            // a toast is shown.
            String coord = positionToNavigate.getLatitude() + "," + positionToNavigate.getLongitude();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + coord));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.toast_no_map_app), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Отображение ранее выбранного места
     */
    private void showSelectedPlace() {
        // A place shown this way is also made the route target, so the route button works without
        // tapping the marker.
        positionToNavigate = toPosition;
        ibBuildRoute.setVisibility(View.VISIBLE);
        clearMap();
        addMarker(false);
    }

    /**
     * Очистка
     */
    private void clearSelectedPlace() {
        address.setText("");
        toPosition = null;
        ibBuildRoute.setVisibility(View.GONE);
        clearMap();
        btnReturnAddress.setEnabled(false);
    }

    /**
     * Очистить карту
     */
    public void clearMap() {
        if (mapViewManager != null)
            mapViewManager.clear();
    }

    /**
     * @param setDefaultZoom установить масштаб по умолчанию
     */
    public void addMarker(boolean setDefaultZoom) {
        // Both a manager and a selected place are needed; otherwise nothing is drawn.
        if (mapViewManager == null || toPosition == null) return;

        // The snippet uses an empty string when the address is not known yet, as right after a
        // long press.
        IMapViewManager.MarkerInfo markerInfo = new IMapViewManager.MarkerInfo(toPosition, "Комментарий:",
                toPosition.address == null ? "" : toPosition.address, "");

        // The default zoom is applied before the map is centred on the marker.
        if (setDefaultZoom)
            mapViewManager.setDefaultZoom();

        mapViewManager.addMarker(markerInfo);
        mapViewManager.setCenter(toPosition);

        // The return button is only ever enabled here, in pick mode once a non-empty address is
        // known; GeocodeResponseReceiver disables it when there is no connection.
        if (isActionGetLocation && toPosition.address != null && toPosition.address.length() > 0)
            btnReturnAddress.setEnabled(true);
    }

    public void updateCurrentPosition() {
        // Redraws the device marker on every fix delivered by LocationUpdateReceiver.
        if (mapViewManager != null)
            mapViewManager.addCurrentPosition(currentPosition);
    }

    // ===========================================================
    // Location
    // ===========================================================

    /**
     * Запуск получения местоположения
     */
    private void startLocation() {

        // проверяем разрешения для Android 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On API 23 and later, with neither fine nor coarse location granted, both are
            // requested, and the return keeps the service and receiver from starting without
            // access.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_LOCATION
            );
            return;
        }

        // Updates are started in the service before the local receiver is registered for both fix
        // and error broadcasts.
        LocationService.startLocationUpdate(getApplicationContext());

        // The same receiver object is reused across repeated calls while it is still set.
        if (locationUpdateReceiver == null)
            locationUpdateReceiver = new LocationUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationService.SEND_LOCATION);
        filter.addAction(LocationService.LOCATION_ERROR);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(locationUpdateReceiver, filter);
    }

    /**
     * Останавливаем получение местоположения
     */
    private void stopLocation() {
        // The field is cleared so that a later startLocation creates a new receiver.
        LocationService.stopLocationUpdate(getApplicationContext());
        if (locationUpdateReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(locationUpdateReceiver);
        locationUpdateReceiver = null;
    }

    /**
     * Проверка включен ли GPS
     */
    private boolean checkGPS() {
        // When GPS is unavailable, the settings dialog is shown and false is returned.
        if (!LocationService.isGpsAvailable(getApplicationContext())) {
            openGpsSettingsDialog();
            return false;
        }
        return true;
    }

    /**
     * Диалог перехода к настройкам GPS
     */
    private void openGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Геолокация отключена. Включить?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the system location-source settings so the user can turn location
                        // on.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .create().show();
    }

    // ===========================================================
    // BroadcastReceiver
    // ===========================================================

    /**
     * Приемник, обновления местоположения
     */
    public class LocationUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, since the switch below needs one.
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {
                case LocationService.SEND_LOCATION:
                    // The new fix is stored first so that updateCurrentPosition draws it; error
                    // broadcasts are received but trigger nothing.
                    currentPosition = intent.getParcelableExtra(LocationService.EXTRA_LOCATION);
                    updateCurrentPosition();
                    break;
                case LocationService.LOCATION_ERROR:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_LOCATION) {

            boolean isAnyGranted = grantResults.length == 0;
            // Fine and coarse are both requested, and either one is enough, so a grant of coarse
            // only goes on. An empty result array leaves the flag true, and the check below
            // decides.
            for (int grant : grantResults)
                if (grant == PackageManager.PERMISSION_GRANTED)
                    isAnyGranted = true;

            if (!isAnyGranted) {
                return;
            }

            // The real permission state is checked again before updates are restarted and the GPS
            // prompt is shown.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;

            startLocation();
            checkGPS();
        }
    }

    private void reverseGeocode(IMapViewManager.LocationCoord loc) {
        // Sends the coordinate to GeocodeService with the reverse-geocode action; the reply comes
        // back as a GEOCODE_NOTIFICATION broadcast.
        Intent intent = new Intent(this, GeocodeService.class);
        intent.setAction(GeocodeService.ACTION_REVERSE_GEOCODE);
        intent.putExtra(GeocodeService.EXTRA_LOCATION, loc);
        startService(intent);
    }

    private void returnAddress() {
        // Hands toPosition to the caller under RESULT_LOCATION and closes; this is reached only
        // through the return button in pick mode.
        Intent intent = new Intent();
        intent.putExtra(RESULT_LOCATION, toPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called at the end of onMapViewCreate, after the marker and follow mode have been applied to
     * the new manager.
     */
    public abstract void mapCreated();

    private class GeocodeResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the geocode notification action is handled.
            if (intent.getAction() != null && intent.getAction().equals(GeocodeService.GEOCODE_NOTIFICATION)) {

                // A missing alert type, or one not listed below, changes nothing.
                GeocodeService.AlertType alertType = (GeocodeService.AlertType) intent.getSerializableExtra(GeocodeService.GEOCODE_NOTIFICATION_TYPE);
                if (alertType == null) return;

                switch (alertType) {
                    case success:
                        IMapViewManager.LocationCoord location = intent.getParcelableExtra(GeocodeService.GEOCODE_LOCATION_EXTRA);
                        if (location != null) {
                            // The geocoded coordinate replaces toPosition and is redrawn, which
                            // also lets addMarker enable the return button now that an address is
                            // present.
                            toPosition = location;
                            followCurrLocation(false);
                            clearMap();
                            addMarker(false);
                            address.setText(toPosition.address);
                        }
                        break;

                    case errorNoConnection:
                        // Without a connection no address can be fetched, so returning the place
                        // is blocked and the user is told the network is off.
                        btnReturnAddress.setEnabled(false);
                        Toast.makeText(MapBaseActivity.this, getString(R.string.string_network_off), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
