/*
 * Hosts the shared map screen: it inflates the toolbar and buttons, puts a map child fragment into
 * the map container, and receives that child's IMapViewManager through onMapViewCreate. Until that
 * callback arrives, every map operation checks mapViewManager for null and either does nothing or,
 * for follow mode, only records the wanted state. The selected place (toPosition) comes from
 * search results, long presses or reverse geocoding and is drawn as a marker. The route target
 * (positionToNavigate) is set separately by marker taps. Device positions arrive from
 * LocationService as local broadcasts, and geocode results arrive as context broadcasts that are
 * only registered between onResume and onPause.
 */
package com.jalvodex.maps.ui.map;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

public abstract class MapBaseFragment extends Fragment implements View.OnClickListener,
        IMapFragment.MapViewCallBack,
        IMapViewManager.MapInteractionCallback{

    /**
     * Set only by onMapViewCreate; it stays null until the child map fragment reports its manager.
     */
    public IMapViewManager mapViewManager;
    /**
     * Wanted follow state, kept even while there is no manager so that onMapViewCreate can apply
     * it later; it is also saved across recreation.
     */
    boolean isFollowLocationEnabled = false;
    ImageButton ibBuildRoute;
    ImageButton ibMyLocation;
    TextView address;
    /**
     * Selected place drawn as the marker; its address field fills the marker text and the address
     * bar.
     */
    public IMapViewManager.LocationCoord toPosition;
    /**
     * Destination for buildRoute, set by a marker tap or by showSelectedPlace and cleared by a
     * plain map click.
     */
    IMapViewManager.LocationCoord positionToNavigate;
    /**
     * Last device position from LocationService, redrawn through updateCurrentPosition.
     */
    IMapViewManager.LocationCoord currentPosition;
    private GeocodeResponseReceiver geocodeResponseReceiver;
    View searchView;
    private static final String IS_FOLLOW_LOCATION_ENABLED = "is_follow_location_enabled";
    private static final String EXTRA_LOCATION = "extra_location";
    private static final String EXTRA_CURRENT_LOCATION = "extra_current_location";
    private static final int REQUEST_CODE_SEARCH = 102;
    private static final int PERMISSIONS_LOCATION = 111;
    private static final int REQUEST_PLAY_SERVICES = 222;

    public abstract void mapCreated();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_map, container, false);
        rootview.findViewById(R.id.ibChangeMap).setOnClickListener(this);
        rootview.findViewById(R.id.ivBack).setOnClickListener(this);
        rootview.findViewById(R.id.ibZoomIn).setOnClickListener(this);
        rootview.findViewById(R.id.ibZoomOut).setOnClickListener(this);
        ibBuildRoute = rootview.findViewById(R.id.ibBuildRoute);
        ibBuildRoute.setOnClickListener(this);
        // A fragment created with toPosition already set shows the route button from the start.
        if(toPosition == null){
            ibBuildRoute.setVisibility(View.GONE);
        } else {
            ibBuildRoute.setVisibility(View.VISIBLE);
        }
        searchView = rootview.findViewById(R.id.toolbar);
        address = rootview.findViewById(R.id.address);
        address.setOnClickListener(this);
        ibMyLocation = rootview.findViewById(R.id.ibMyLocation);
        ibMyLocation.setOnClickListener(this);
        return rootview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getParcelable gives null for keys that onSaveInstanceState skipped, so null positions
        // come back as null.
        if (savedInstanceState != null) {
            isFollowLocationEnabled = savedInstanceState.getBoolean(IS_FOLLOW_LOCATION_ENABLED);
            toPosition = savedInstanceState.getParcelable(EXTRA_LOCATION);
            currentPosition = savedInstanceState.getParcelable(EXTRA_CURRENT_LOCATION);

            // No manager exists yet at this point, so clearMap and addMarker do nothing here; the
            // marker is drawn later by onMapViewCreate because toPosition is set.
            if (toPosition != null) {
                showSelectedPlace();
            }
        }

        startLocation();

        // attach the map fragment
        getChildFragmentManager().beginTransaction().replace(R.id.flMap,
                (Fragment) MapFactory.getMapFragment(requireContext(),
                null)).commit();
        // Created here because onResume registers it, and onActivityCreated runs before onResume.
        geocodeResponseReceiver = new GeocodeResponseReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(requireContext(), geocodeResponseReceiver,
                new IntentFilter(GeocodeService.GEOCODE_NOTIFICATION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so geocode results that arrive while paused are
        // not delivered.
        requireContext().unregisterReceiver(geocodeResponseReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the callback stops the manager from calling back into this destroyed fragment.
        stopLocation();
        if(mapViewManager != null){
            mapViewManager.setMapInteractionCallback(null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(IS_FOLLOW_LOCATION_ENABLED, isFollowLocationEnabled);
        if (toPosition != null) {
            outState.putParcelable(EXTRA_LOCATION, toPosition);
        }
        if (currentPosition != null) {
            outState.putParcelable(EXTRA_CURRENT_LOCATION, currentPosition);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ibChangeMap){
            showChooseMapDialog();
        } else if (v.getId() == R.id.ivBack) {
            requireActivity().finish();
        } else if (v.getId() == R.id.ibBuildRoute) {
            buildRoute();
        } else if (v.getId() == R.id.ibMyLocation) {
            // Turns following on before startLocation, so the icon is tinted even if a permission
            // request then ends startLocation early.
            followCurrLocation(true);
            startLocation();
            checkGPS();
        } else if (v.getId() == R.id.ibZoomIn) {
            zoomIn();
        } else if (v.getId() == R.id.ibZoomOut) {
            zoomOut();
        } else if (v.getId() == R.id.address) {
            openSearchActivity();
        }
    }

    @Override
    public void onMapViewCreate(IMapViewManager mapViewManager) {
        // Called by the child map fragment each time one is attached, including after a map type
        // switch, so the manager is replaced and the marker is drawn again.
        this.mapViewManager = mapViewManager;
        this.mapViewManager.setMapInteractionCallback(this);
        if (toPosition != null) {
            addMarker(true);
        }
        // A new manager does not follow yet, so following turned on before it existed is turned
        // on again for it, which also tints the icon.
        if (isFollowLocationEnabled) {
            isFollowLocationEnabled = false;
            followCurrLocation(true);
        }

        mapCreated();
    }

    @Override
    public void onMapTouchEvent() {
        // Any touch on the map stops following, so the camera no longer snaps back to the device
        // position.
        followCurrLocation(false);
    }

    @Override
    public void onMarkerSelect(IMapViewManager.LocationCoord positionToNavigate) {
        this.positionToNavigate = positionToNavigate;
        ibBuildRoute.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapClick() {
        positionToNavigate = null;
        ibBuildRoute.setVisibility(View.GONE);
    }

    @Override
    public void onMapLongClick(IMapViewManager.LocationCoord position) {
        // The marker appears at once without an address; when a success broadcast arrives,
        // GeocodeResponseReceiver replaces toPosition with the returned location and redraws it.
        toPosition = position;
        reverseGeocode(toPosition);
        clearMap();
        addMarker(false);
    }

    public void hideSearchView(){
        searchView.setVisibility(View.GONE);
    }


    private void openSearchActivity() {
        startActivityForResult(new Intent(requireContext(), SearchActivity.class),
                REQUEST_CODE_SEARCH,
                ActivityOptionsCompat.makeCustomAnimation(requireContext(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a manager the chosen search result is dropped.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SEARCH) {
            if (mapViewManager != null) {
                AddressItem item = data.getParcelableExtra(SearchActivity.EXTRA_ADDRESS);
                // The search item's description is stored as the address, so the marker text shows
                // it.
                toPosition = new IMapViewManager.LocationCoord(item.latitude, item.longitude);
                toPosition.address = String.valueOf(item.description);
                followCurrLocation(false);
                showSelectedPlace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void zoomIn() {
        if (mapViewManager == null) {
            return;
        }
        mapViewManager.zoomIn();
    }

    private void zoomOut() {
        if (mapViewManager == null) {
            return;
        }

        mapViewManager.zoomOut();
    }

    private void followCurrLocation(boolean enable) {
        // Calls that repeat the current state are ignored, so the map and icon are only changed on
        // a real switch.
        if (isFollowLocationEnabled == enable) {
            return;
        }
        isFollowLocationEnabled = enable;

        // The flag is already stored, so onMapViewCreate can apply it once a manager exists.
        if (mapViewManager == null) {
            return;
        }

        // Primary colour marks following as on, and on-surface marks it as off; black is the
        // fallback if the theme attribute is missing.
        int color;
        if (enable) {
            color = MaterialColors.getColor(requireContext(), R.attr.colorPrimary, Color.BLACK);
        } else {
            color = MaterialColors.getColor(requireContext(), R.attr.colorOnSurface, Color.BLACK);
        }

        mapViewManager.enableFollowLocation(enable);
        ibMyLocation.setColorFilter(color);
    }

    private void showChooseMapDialog(){
        // The stored type is matched against the value array and its index preselects the dialog
        // row; a type that matches nothing leaves row 0 selected.
        String type = PreferenceUtilMap.getMapType(requireContext());
        int currItem = 0;
        final String[] items = getResources().getStringArray(R.array.map_type_values);
        for (int i = 0; i < items.length; i++) {
            if (type.equals(items[i])) {
                currItem = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Тип карты");
        int finalCurrItem = currItem;
        // Labels come from map_type while values come from map_type_values by the same index, so
        // the two arrays must stay in the same order.
        builder.setSingleChoiceItems(R.array.map_type, currItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Picking the current type only closes the dialog and leaves the map fragment
                // alone.
                if(item == finalCurrItem){
                    dialog.dismiss();
                    return;
                }
                // switch to the chosen map type
                getChildFragmentManager().beginTransaction().replace(R.id.flMap, (Fragment) MapFactory.getMapFragment(requireContext(), items[item])).commit();

                PreferenceUtilMap.setMapType(requireContext(), items[item]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Отмена", null);
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void buildRoute() {
        if(positionToNavigate!= null) {
            // The coordinates join as "latitude,longitude", for example 53.9 and 27.56 become
            // "53.9,27.56", and form the destination of a view intent.
            String coord = positionToNavigate.getLatitude() + "," + positionToNavigate.getLongitude();
            Intent navigation =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + coord));
                // resolveActivity checks that some app can handle the intent before it is started;
                // if none can, a toast is shown.
                if (navigation.resolveActivity(requireContext().getPackageManager()) != null) {
                    startActivity(navigation);
                } else {
                    Toast.makeText(requireContext(), getString(R.string.toast_no_map_app), Toast.LENGTH_SHORT).show();
                }
            }
    }

    private void showSelectedPlace() {
        // show the selected place and make it the navigation target
        positionToNavigate = toPosition;
        ibBuildRoute.setVisibility(View.VISIBLE);
        clearMap();
        addMarker(false);
    }

    private void clearSelectedPlace() {
        address.setText("");
        toPosition = null;
        ibBuildRoute.setVisibility(View.GONE);
        clearMap();
    }

    public void clearMap() {
        if(mapViewManager != null){
            mapViewManager.clear();
        }

    }

    /**
     * zoomDefault resets the zoom before the marker is added and the map is centred on it;
     * onMapViewCreate passes true and the other callers pass false.
     */
    public void addMarker(boolean zoomDefault){
        if(mapViewManager != null){
            // With no selected place there is nothing to draw.
            if(this.toPosition == null) return;
            IMapViewManager.MarkerInfo markerInfo = new IMapViewManager.MarkerInfo(
                    toPosition,
                    "Комментарий:",
                    this.toPosition.address == null? "" : this.toPosition.address,
                    ""
            );
            if(zoomDefault) {
                mapViewManager.setDefaultZoom();
            }
            mapViewManager.addMarker(markerInfo);
            mapViewManager.setCenter(toPosition);
        }
    }

    public void updateCurrentPosition() {
        if (mapViewManager != null) {
            mapViewManager.addCurrentPosition(currentPosition);
        }
    }

    private void startLocation() {
        // request location permission, then start location updates and listen for them
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // A permission request is made only when neither fine nor coarse location is granted,
            // since either one is enough. The fragment makes the request, so its result reaches
            // onRequestPermissionsResult below.
            if (ActivityCompat.checkSelfPermission(requireContext(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_LOCATION);
                return;
            }
        }

        // This is reached only when at least one location permission is held or the SDK is below
        // M.
        LocationService.startLocationUpdate(requireContext());

        // The receiver object is reused, and stopLocation clears it.
        if (locationUpdateReceiver == null) {
            locationUpdateReceiver = new LocationUpdateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationService.SEND_LOCATION);
        intentFilter.addAction(LocationService.LOCATION_ERROR);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(locationUpdateReceiver,
                intentFilter);
    }

    private void stopLocation() {
        LocationService.stopLocationUpdate(requireContext());
        if (locationUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(locationUpdateReceiver);
        }
        locationUpdateReceiver = null;
    }

    private boolean checkGPS() {
        // check if the gps is enabled
        if (!LocationService.isGpsAvailable(requireContext())) {
            openGpsSettingsDialog();
            return false;
        }
        return true;
    }

    private void openGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder
                .setMessage("Геолокация отключена. Включить?")
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Отмена",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_LOCATION) {
            // One granted permission is enough, since fine and coarse are both requested and
            // either one will do. An empty grantResults array, which is what a cancelled request
            // gives, passes this loop, and the check below catches it.
            boolean isAnyGranted = grantResults.length == 0;
            // Any single granted result is enough, so one denied permission does not stop the
            // rest.
            for (int grant : grantResults) {
                if (grant == PackageManager.PERMISSION_GRANTED)
                    isAnyGranted = true;
            }
            if (!isAnyGranted)
                return;
            // Checking the granted state again makes sure a location permission really is held
            // before location starts.
            if (ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startLocation();
            checkGPS();
        }
    }

    private void reverseGeocode(IMapViewManager.LocationCoord coord) {
        // GeocodeService handles the request and replies with a GEOCODE_NOTIFICATION broadcast,
        // which GeocodeResponseReceiver handles.
        Intent intent = new Intent(requireContext(), GeocodeService.class);
        intent.setAction(GeocodeService.ACTION_REVERSE_GEOCODE);
        intent.putExtra(GeocodeService.EXTRA_LOCATION, coord);
        requireContext().startService(intent);
    }

    private class GeocodeResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null
                    && intent.getAction().equals(GeocodeService.GEOCODE_NOTIFICATION)) {
                GeocodeService.AlertType alertType = (GeocodeService.AlertType) intent
                        .getSerializableExtra(GeocodeService.GEOCODE_NOTIFICATION_TYPE);
                // A broadcast without a result type is ignored.
                if (alertType == null) {
                    return;
                }

                switch (alertType) {
                    case success: {
                        IMapViewManager.LocationCoord location = intent
                                .getParcelableExtra(GeocodeService.GEOCODE_LOCATION_EXTRA);
                        if (location == null) {
                            return;
                        }

                        // The returned location carries the resolved address, which is shown in
                        // both the marker and the address bar.
                        toPosition = location;
                        // Following is turned off so the camera stays on the geocoded place.
                        followCurrLocation(false);
                        clearMap();
                        addMarker(false);
                        address.setText(toPosition.address);
                        break;
                    }
                    case errorNoConnection:
                        Toast.makeText(requireContext(), getString(R.string.string_network_off),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Result types other than success and errorNoConnection are ignored here.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager by startLocation and unregistered by stopLocation.
     */
    private LocationUpdateReceiver locationUpdateReceiver;
    public class LocationUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (intent.getAction() == null) return;

            switch (intent.getAction()) {
                case LocationService.SEND_LOCATION: {
                    // Each new device position replaces the previous one and is drawn on the map
                    // straight away.
                    currentPosition = intent.getParcelableExtra(LocationService.EXTRA_LOCATION);
                    updateCurrentPosition();
                    break;
                }
                // Location errors reach this receiver but change nothing.
                case LocationService.LOCATION_ERROR: {
                    break;
                }
            }
        }
    }

}
