/*
 * Implements the map view manager on Google Maps. The constructor configures UI settings and wires
 * marker, info-window, click, long-click and camera listeners to mapInteractionCallback and the
 * marker click listener. It then centers on the last known location and restores the shared
 * bounds. Markers added through addMarker are stored in markerInfoMap so listeners can map a
 * clicked Marker back to its MarkerInfo. Track points build up in pointList and are pushed to one
 * lazily created polyline, and clear removes both markers and track.
 */
package com.jalvodex.maps.ui.map.mapviewmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.location.LocationService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GoogleMapViewManager extends AbstractMapViewManager {

    private final GoogleMap mMap;
    /**
     * Keys are the Marker objects returned by GoogleMap.addMarker; every listener looks them up
     * here, so a marker added any other way yields null and is ignored.
     */
    private final HashMap<Marker, IMapViewManager.MarkerInfo> markerInfoMap;
    private final Bitmap defaultMarker;
    private MarkerInfo.MarkerClickListener mInfoWindowListener;
    private final Context mContext;
    private Polyline mTrackPolyline;
    private boolean isCurrentPathEnabled = true;
    private List<LatLng> pointList;

    public GoogleMapViewManager(GoogleMap map, Context context, View view, TileProvider tileProvider) {
        this(map, context, view);
    }

    public GoogleMapViewManager(GoogleMap map, Context context, View view) {
        super(view);
        mContext = context;
        // The default icon is scaled once to 40 dp square, e.g. 80 px at density 2, and reused for
        // every marker added without an icon.
        int size = dpToPx(40);
        defaultMarker = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_marker), size, size, false);
        mMap = map;
        mMap.getUiSettings().setZoomControlsEnabled(false);

        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        pointList = new ArrayList<>();

        markerInfoMap = new HashMap<Marker, MarkerInfo>();

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Google Maps calls this when a marker's info window is about to show, so
                // onMarkerSelect fires on each display, not only on a click.
                LayoutInflater inflater =
                        (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                MarkerInfo markerInfo = markerInfoMap.get(marker);
                if (mapInteractionCallback != null && markerInfo != null) {
                    mapInteractionCallback.onMarkerSelect(markerInfo.getLocation());
                }

                if (markerInfo != null) {
                    View view = inflater.inflate(
                            R.layout.bonuspack_bubble, null);
                    TextView title = view
                            .findViewById(R.id.bubble_title);
                    title.setText(markerInfo.getTitle());
                    TextView description = view
                            .findViewById(R.id.bubble_description);
                    description.setText(markerInfo.getDescription());
                    TextView subdescription = view
                            .findViewById(R.id.bubble_subdescription);
                    subdescription.setText(markerInfo.getSubDescription());
                    // The subdescription view is made visible only when the text is non-empty;
                    // otherwise it keeps the visibility set in the layout.
                    if (markerInfo.getSubDescription() != null && markerInfo
                            .getSubDescription()
                            .length() > 0)
                        subdescription.setVisibility(View.VISIBLE);

                    return view;
                }

                // With null here and null from getInfoContents, the library falls back to its
                // default info window for markers not in the map.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (mInfoWindowListener != null) {
                    MarkerInfo markerInfo = markerInfoMap.get(marker);
                    if (markerInfo != null)
                        mInfoWindowListener.onMarkerClick(markerInfo.getMarkerId());
                }
                // Returning false keeps the default marker-click behaviour, so the camera moves to
                // the marker and its info window opens.
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (mInfoWindowListener != null) {
                    MarkerInfo markerInfo = markerInfoMap.get(marker);
                    if (markerInfo != null)
                        mInfoWindowListener.onInfoWindowClick(markerInfo.getMarkerId());
                }
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                if (mapInteractionCallback != null) {
                    if (latLng != null) {
                        mapInteractionCallback.onMapClick();
                    }
                }
            }
        });

        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures are reported; camera moves started by setCenter, setBtsBounds
                // or zoom calls have other reasons and are ignored.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && mapInteractionCallback != null) {
                    mapInteractionCallback.onMapTouchEvent();
                }
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (mapInteractionCallback != null && latLng != null) {
                    LocationCoord locationCoord = new LocationCoord(latLng.latitude, latLng.longitude);
                    mapInteractionCallback.onMapLongClick(locationCoord);
                }
            }
        });

        // Zoom is set before centering so the first view uses the default zoom at the last known
        // location; setCenterNotAnimate does nothing when no last location is returned.
        this.setDefaultZoom();

        lastLocation = LocationService.getLastLocation(context);
        setCenterNotAnimate(lastLocation);


        // The my-location layer is enabled only when both fine and coarse location permissions are
        // granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        // The saved bounds are reapplied only when all four edges are non-zero, so a box with any
        // edge exactly at 0 degrees is skipped.
        if (previousBtsBounds != null && previousBtsBounds.getBottom() != 0 && previousBtsBounds.getLeft() != 0 && previousBtsBounds.getRight() != 0 && previousBtsBounds.getTop() != 0) {
            setBtsBounds(previousBtsBounds);
        }


    }

    @Override
    public View getMap() {
        return null;
    }

    @Override
    public int getBaseZoomLevel() {
        return 0;
    }


    @Override
    public void addCurrentPosition(LocationCoord currentLocation) {
        setCurrentLocation(currentLocation);

        if (isFollowLocationEnabled() && !isFollowLocationPaused()) {
            setCenter(currentLocation);
        }
    }

    @Override
    public void addPoint(LocationCoord point) {
        // The polyline is created on first use with the shared colour and width, and again after
        // clear sets it to null.
        if (mTrackPolyline == null) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(PATH_COLOR)
                    .width(PATH_WIDTH);
            mTrackPolyline = mMap.addPolyline(polylineOptions);
        }

        pointList.add(new LatLng(point.getLatitude(), point.getLongitude()));

        // setPoints sends the whole accumulated list each time, so the work grows with the track
        // length.
        mTrackPolyline.setPoints(pointList);
    }

    @Override
    public void addMarker(MarkerInfo markerInfo) {
        addMarker(markerInfo, null);
    }

    @Override
    public void addMarker(MarkerInfo markerInfo, Bitmap icon) {

        // A null icon selects the pre-scaled default marker.
        BitmapDescriptor resIcon = (icon == null) ?
                BitmapDescriptorFactory.fromBitmap(defaultMarker) : BitmapDescriptorFactory.fromBitmap(icon);

        MarkerOptions markerOptions = new MarkerOptions().icon(resIcon).position(new LatLng(markerInfo.getLocation().getLatitude(), markerInfo.getLocation().getLongitude()))
                .snippet(markerInfo.getDescription())
                .title(markerInfo.getTitle());

        Marker marker = mMap.addMarker(markerOptions);
        markerInfoMap.put(marker, markerInfo);
    }

    @Override
    public void close() {
    }

    @Override
    public void boundMarkers() {
        // Returns early because getBounds on an empty list would frame a box around 0,0.
        if (markerInfoMap == null || markerInfoMap.size() == 0)
            return;
        boundMarkers(markerInfoMap.values());
    }

    private void boundMarkers(Collection<MarkerInfo> mkList) {
        List<LocationCoord> geoPoints = new ArrayList<>();
        for (MarkerInfo mk : mkList) geoPoints.add(mk.getLocation());
        setBtsBounds(getBounds(geoPoints));
    }

    @Override
    public void addPoints(ArrayList<LocationCoord> points) {
        if (mTrackPolyline == null) {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(PATH_COLOR)
                    .width(PATH_WIDTH);
            mTrackPolyline = mMap.addPolyline(polylineOptions);
        }

        // Replaces the accumulated track rather than extending it, then fits the camera to the new
        // points plus a 0.05-degree margin.
        pointList = new ArrayList<>();

        for (LocationCoord point : points) {
            pointList.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        this.setBtsBounds(getBounds(points));

        mTrackPolyline.setPoints(pointList);
    }

    @Override
    public BtsBounds getBounds() {
        return null;
    }

    @Override
    public void clear() {
        if (markerInfoMap != null) {
            for (Marker m : markerInfoMap.keySet()) {
                m.remove();
            }
            // Markers are removed from the map before the map entries are dropped; otherwise they
            // would stay visible with no MarkerInfo to resolve clicks.
            markerInfoMap.clear();
        }

        if (mTrackPolyline != null) {
            mTrackPolyline.remove();
        }
        mTrackPolyline = null;
        // A fresh list and a null polyline let the next addPoint start a new track.
        pointList = new ArrayList<>();
        isCurrentPathEnabled = false;
    }

    @Override
    public void enableCurrentPositionPath(boolean isCurrentPathEnabled) {
        this.isCurrentPathEnabled = isCurrentPathEnabled;
    }


    @Override
    public void setCenter(LocationCoord locationCoord) {
        // Null is ignored, so following before any location arrives leaves the camera still.
        if (locationCoord != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(locationCoord.getLatitude(), locationCoord.getLongitude())));
    }

    public void setCenterNotAnimate(LocationCoord locationCoord) {
        if (locationCoord != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(locationCoord.getLatitude(), locationCoord.getLongitude())));
    }

    @Override
    public void setBtsBounds(BtsBounds btsBounds) {
        // Stored in the shared static before moving, so a later manager's constructor can restore
        // these bounds.
        previousBtsBounds = btsBounds;
        Pair<Integer, Integer> dimen = getDisplaySize();
        int screenWidth = dimen.first;
        int screenHeight = dimen.second;

        LatLng bottomLeft = new LatLng(btsBounds.getBottom(), btsBounds.getLeft());
        LatLng topRight = new LatLng(btsBounds.getTop(), btsBounds.getRight());

        LatLngBounds latLngBounds = new LatLngBounds(bottomLeft, topRight);


        // Fits the box to the full display size with no padding and moves without animation. The
        // library requires the box's bottom-left to be south of its top-right.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, screenWidth, screenHeight, 0));


    }

    /**
     * Reads the default display's pixel size through the application context's WindowManager, not
     * the map view's size.
     */
    private Pair<Integer, Integer> getDisplaySize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowService = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        windowService.getDefaultDisplay().getMetrics(displayMetrics);

        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    public void setMarkerClickListener(MarkerInfo.MarkerClickListener infoWindowListener) {
        this.mInfoWindowListener = infoWindowListener;
    }

    @Override
    public void setDefaultZoom() {
        // Float max zoom minus 8, truncated to int; a maximum of 21.0 gives 13.
        int zoom = (int) (mMap.getMaxZoomLevel() - 8);
        setZoom(zoom);
    }

    @Override
    public void setZoom(int zoom) {
        mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void zoomIn() {
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    @Override
    public void zoomOut() {
        mMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    @Override
    public void enableFollowLocation(boolean enable) {
        super.enableFollowLocation(enable);
        // Turning following on recenters at once on the stored location, if any, instead of
        // waiting for the next addCurrentPosition.
        if (enable) {
            setCenter(getCurrentLocation());
        }
    }

    @Override
    public void setMapClickable(boolean clickable) {
    }

    @Override
    public void setMapFile(File file) {
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
    }

    @Override
    public void setUseDataConnection(boolean useDataConnection) {
    }
}
