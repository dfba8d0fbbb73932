/*
 * Drives an osmdroid map view with the app's overlays: a track polyline, markers with info-window
 * bubbles, and a current-position marker rotated to the bearing. Touches pass through a
 * GestureDetector, where a new touch notifies the interaction callback, a single tap closes all
 * info windows and reports a map click, and a long press reports the pressed coordinate.
 * markerInfoMap links each marker to its MarkerInfo, and the info window code looks entries up
 * there when a bubble opens or is clicked. clear() empties the overlay manager, so addPoint and
 * addCurrentPosition put the track and position marker back when next called. Tile downloading
 * starts switched off and is toggled by setUseDataConnection.
 */
package com.jalvodex.maps.ui.map.mapviewmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalvodex.maps.R;
import com.jalvodex.maps.services.location.LocationService;
import com.jalvodex.maps.ui.view.osmdroid.MyMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class OsmMapViewManager extends AbstractMapViewManager {
    private final MyMapView mMapView;
    /**
     * Fed by the view's touch listener; its handlers turn taps and long presses into interaction
     * callbacks.
     */
    private final GestureDetector mMapDetector;
    private final Polyline mTrackPolyline;
    /**
     * Every point of the track so far; addPoint redraws the polyline from the whole list, and
     * clear() swaps in an empty one.
     */
    private ArrayList<IMapViewManager.LocationCoord> roadPoints;
    /**
     * Keys are the markers from addMarker; hideAllInfoWindows walks the keys and the info window
     * handlers look up their marker's data here.
     */
    private final HashMap<Marker, IMapViewManager.MarkerInfo> markerInfoMap;
    private Marker markerCurrentPosition;
    private final ArrayList<Marker> markerList;
    private IMapViewManager.MarkerInfo.MarkerClickListener mOnInfoWindowClickListener;
    private final Drawable defaultMarker;
    Drawable iconCurrentPosition;
    private final Context mContext;

    public OsmMapViewManager(MyMapView mapView, Context context) {
        super(mapView);
        mContext = context;
        iconCurrentPosition = mContext.getResources().getDrawable(R.drawable.ic_arrow);
        roadPoints = new ArrayList<>();
        int bitmapSize = dpToPx(40);
        // Default icon scaled to a square with a 40 dp side and shared by every marker added
        // without a bitmap.
        Bitmap bitmapToDraw = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.default_marker), bitmapSize, bitmapSize, false);
        defaultMarker = new BitmapDrawable(mContext.getResources(), bitmapToDraw);

        mMapView = mapView;
        mMapView.setMultiTouchControls(true);
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Open bubbles are closed before the map click is reported; returning false leaves
                // the tap unconsumed.
                hideAllInfoWindows();
                if(mapInteractionCallback!=null)
                    mapInteractionCallback.onMapClick();
                return false;
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                if (mapInteractionCallback != null) {
                    // The pressed screen pixel is converted to latitude and longitude through the
                    // view's current projection before being reported.
                    IGeoPoint point = mMapView.getProjection().fromPixels((int) motionEvent.getX(), (int) motionEvent.getY());
                    mapInteractionCallback.onMapLongClick(new IMapViewManager.LocationCoord(point.getLatitude(), point.getLongitude()));
                }
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
                return false;
            }
        };
        mMapDetector = new GestureDetector(mapView.getContext(), gestureListener);
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A new touch is reported on ACTION_DOWN before the detector sees the event;
                // because the detector's handlers return false, the result passed back is mostly
                // false and the map's own pan and zoom handling still runs.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)
                    if(mapInteractionCallback!=null)
                        mapInteractionCallback.onMapTouchEvent();
                return mMapDetector.onTouchEvent(motionEvent);
            }
        });
        OverlayManager om = mapView.getOverlayManager();
        markerInfoMap = new HashMap<>();
        // Tiles are not downloaded until setUseDataConnection(true) is called.
        mapView.setUseDataConnection(false);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);
        // Added once here; after clear() it comes back through addPoint.
        mTrackPolyline = new Polyline();
        mTrackPolyline.setColor(PATH_COLOR);
        mTrackPolyline.setWidth(PATH_WIDTH);
        om.add(mTrackPolyline);
        markerList = new ArrayList<>();
        setDefaultZoom();
        // Starts at the last location known to LocationService; setCenter does nothing when that
        // is null.
        lastLocation = LocationService.getLastLocation(mContext);
        setCenter(lastLocation);
    }

    private void hideAllInfoWindows() {
        // Only markers from addMarker are visited; the current-position marker is not in the map
        // and has no info window anyway.
        for (Marker marker : markerInfoMap.keySet()) {
            if (marker != null)
                if (marker.getInfoWindow() != null)
                    marker.getInfoWindow().close();
        }
    }

    @Override
    public void addPoint(IMapViewManager.LocationCoord coord) {
        // Each call rebuilds the polyline from all stored points, so adding n points one at a time
        // converts 1 + 2 + ... + n points: 100 points cost 5050 conversions.
        roadPoints.add(coord);
        List<GeoPoint> geoPoints = new ArrayList<>();
        for (IMapViewManager.LocationCoord roadPoint : roadPoints) {
            geoPoints.add(new GeoPoint(roadPoint.getLatitude(), roadPoint.getLongitude()));
        }
        mTrackPolyline.setPoints(geoPoints);
        // clear() takes the track off the map, so it is put back with the first new point.
        if (!mMapView.getOverlayManager().contains(mTrackPolyline))
            mMapView.getOverlayManager().add(mTrackPolyline);
        mMapView.invalidate();
    }

    @Override
    public void addPoints(ArrayList<LocationCoord> coords) {
        // The view is fitted first, then the points are appended one by one; roadPoints is not
        // reset, so they extend any track already drawn.
        setBtsBounds(getBounds(coords));
        for (int i = 0; i < coords.size(); i++) {
            addPoint(coords.get(i));
        }
    }

    /**
     * Copies latitude, longitude and bearing; the bearing later sets the position marker's
     * rotation.
     */
    public IMapViewManager.LocationCoord getLocationCoord(Location l) {
        IMapViewManager.LocationCoord c = new IMapViewManager.LocationCoord();
        c.setLatitude(l.getLatitude());
        c.setLongitude(l.getLongitude());
        c.setBearing(l.getBearing());
        return c;
    }

    public GeoPoint getGeoPoint(IMapViewManager.LocationCoord c) {
        return new GeoPoint(c.getLatitude(), c.getLongitude());
    }


    @Override
    public void clear() {
        // Emptying the overlays also removes the track and the position marker; with markerInfoMap
        // cleared, the click handler of any bubble still on screen finds no entry and reports
        // nothing.
        roadPoints = new ArrayList<>();
        mMapView.getOverlayManager().clear();
        mMapView.invalidate();
        markerList.clear();
        markerInfoMap.clear();
    }

    @Override
    public void close() {
        clear();
    }

    @Override
    public void setDefaultZoom() {
        setZoom(10);
    }

    @Override
    public void setZoom(int zoom) {
        // Asking for the current level changes nothing; any other value goes to the controller.
        if (zoom == mMapView.getZoomLevel())
            return;
        IMapController mapController = mMapView.getController();
        mapController.setZoom(zoom);
    }

    @Override
    public void zoomIn() {
        mMapView.getController().zoomIn();
    }

    @Override
    public void zoomOut() {
        mMapView.getController().zoomOut();
    }

    @Override
    public int getBaseZoomLevel() {
        return 0;
    }

    @Override
    public void setMapFile(File pathToMapFile) {

    }

    @Override
    public void setUseDataConnection(boolean useDataConnection) {
        mMapView.setUseDataConnection(useDataConnection);
    }

    @Override
    public void setMapClickable(boolean clickable) {
        mMapView.setClickable(clickable);
    }

    @Override
    public View getMap() {
        return mMapView;
    }

    @Override
    public void boundMarkers() {

    }

    @Override
    public IMapViewManager.BtsBounds getBounds() {
        // osmdroid's west, north, east and south edges fill BtsBounds as left, top, right and
        // bottom.
        BoundingBox box = mMapView.getBoundingBox();
        return new IMapViewManager.BtsBounds(
                box.getLonWest(),
                box.getLatNorth(),
                box.getLonEast(),
                box.getLatSouth());
    }

    @Override
    public void setBtsBounds(IMapViewManager.BtsBounds mapBounds) {
        // osmdroid's box takes north, east, south, west, so top, right, bottom and left are passed
        // in that order.
        BoundingBox box = new BoundingBox(
                mapBounds.getTop(),
                mapBounds.getRight(),
                mapBounds.getBottom(),
                mapBounds.getLeft());
        mMapView.setBoundingBox(box);
    }

    @Override
    public void setMarkerClickListener(IMapViewManager.MarkerInfo.MarkerClickListener onInfoWindowClickListener) {
        this.mOnInfoWindowClickListener = onInfoWindowClickListener;
    }

    @Override
    public void enableCurrentPositionPath(boolean enableCurrentPositionPath) {
    }

    @Override
    public void enableFollowLocation(boolean enableFollowLocation)
    {
        super.enableFollowLocation(enableFollowLocation);
        // Re-centers at once only when addCurrentPosition has already created the position marker.
        if(markerCurrentPosition !=null && enableFollowLocation)
            setCenter(getCurrentLocation());
    }

    @Override
    public void setCenter(IMapViewManager.LocationCoord location) {
        if(location!=null)
            mMapView.getController().animateTo(getGeoPoint(location));
    }

    @Override
    public void addCurrentPosition(IMapViewManager.LocationCoord location) {
        setCurrentLocation(location);
        if (markerCurrentPosition == null) {
            // Built once with no info window, so tapping it opens no bubble; clear() removes it
            // and the else branch re-adds it.
            markerCurrentPosition = new Marker(mMapView);
            markerCurrentPosition.setInfoWindow(null);
            markerCurrentPosition.setIcon(iconCurrentPosition);
            mMapView.getOverlayManager().add(markerCurrentPosition);
        } else {
            if (!mMapView.getOverlayManager().contains(markerCurrentPosition))
                mMapView.getOverlayManager().add(markerCurrentPosition);
        }

        // Position and rotation are updated before any centering, then invalidate redraws the
        // view.
        markerCurrentPosition.setPosition(getGeoPoint(location));
        markerCurrentPosition.setRotation(location.getBearing());
        if(!isFollowLocationPaused() && isFollowLocationEnabled())
            setCenter(location);

        mMapView.invalidate();
    }

    @Override
    public void addMarker(MarkerInfo markerInfo) {
        addMarker(markerInfo, null);
    }

    @Override
    public void addMarker(MarkerInfo markerInfo, Bitmap bitmap) {
        // A passed bitmap is wrapped for this marker alone; with null, the shared default icon is
        // used.
        Drawable markerIcon = bitmap == null ? defaultMarker : new BitmapDrawable(mContext.getResources(), bitmap);

        final Marker marker = new Marker(mMapView);
        marker.setPosition(getGeoPoint(markerInfo.getLocation()));
        marker.setIcon(markerIcon);
        marker.setSnippet(markerInfo.getDescription());
        marker.setTitle(markerInfo.getTitle());
        marker.setSubDescription(markerInfo.getSubDescription());
        // Bottom-center anchor puts the icon's lower edge on the coordinate.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

        marker.setInfoWindow(new MarkerInfoWindow(R.layout.bonuspack_bubble, mMapView) {
            @Override
            public void onOpen(Object item) {
                super.onOpen(item);
                // Data comes from markerInfoMap rather than the method parameter, so it reflects
                // what is registered for this marker when the bubble opens.
                IMapViewManager.MarkerInfo markerInfo = markerInfoMap.get(marker);
                if(OsmMapViewManager.this.mapInteractionCallback != null)
                    OsmMapViewManager.this.mapInteractionCallback.onMarkerSelect(markerInfo.getLocation());
                // The click handler is set on each open and reads the listener field at click
                // time, so a listener set later through setMarkerClickListener still receives the
                // marker id.
                mView.findViewById(R.id.linearLayout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnInfoWindowClickListener != null) {
                            IMapViewManager.MarkerInfo markerInfoClient = markerInfoMap.get(marker);
                            if (markerInfoClient != null && mOnInfoWindowClickListener != null) {
                                mOnInfoWindowClickListener.onInfoWindowClick(markerInfoClient.getMarkerId());
                            }
                        }
                    }
                });
            }
        });

        // The marker is registered in the map and list before the view is redrawn, so its info
        // window finds its data once it opens.
        markerInfoMap.put(marker, markerInfo);
        mMapView.getOverlayManager().add(marker);
        markerList.add(marker);
        mMapView.invalidate();
    }
}
