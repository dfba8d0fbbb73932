/*
 * Draws an offline Mapsforge map and the app's overlays on it: a track polyline, tappable place
 * markers that open a one-at-a-time info bubble, and an arrow for the current position. The
 * constructor builds the tile cache, the marker bitmaps and the track polyline, and sets a start
 * center and zoom. The base map appears only once setMapFile has added a tile renderer layer, and
 * clear() puts that layer back after wiping the layer list. Every overlay lives in the view's
 * layer list, so the track and current-position marker are re-added by addPoint, addPoints and
 * addCurrentPosition once clear() has removed them. close() and destroy() release the map
 * resources.
 */
package com.jalvodex.maps.ui.map.mapviewmanager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalvodex.maps.R;
import com.jalvodex.maps.ui.view.mapsforge.MyMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class MapsForgeViewManager extends AbstractMapViewManager {
    public static final int MARKER_HORIZONTAL_OFFSET = 0;
    /**
     * Pixel offset given to each place marker; a negative value draws the icon above its
     * coordinate, and the bubble placement in the tap handler adds it back so the bubble follows
     * the shifted icon.
     */
    public static final int MARKER_VERTICAL_OFFSET = -30;
    private final MyMapView mMapView;
    private final TileCache tileCache;
    /**
     * Stays null until setMapFile runs; clear() re-adds it after wiping the layers so the base map
     * keeps rendering.
     */
    private TileRendererLayer tileRendererLayer;
    private final Bitmap defaultMarker;
    private final Bitmap currentLocationBitmap;
    /**
     * Bubble markers on the map; a marker tap empties it before adding the new bubble, so it holds
     * at most one entry after each tap.
     */
    private final ArrayList<Marker> infoWindowList;
    private IMapViewManager.MarkerInfo.MarkerClickListener infoWindowClickListener;
    private AbstractMapViewManager.OnTouchMapListener mapListener;
    private final Polyline roadOverlay;
    public static final String TAG = "MapsForgeViewManager";
    private Marker currentLocationMarker;
    private final int pathPointLimit = 100;
    /**
     * Kept in step with the points of roadOverlay; addPoints replaces it and clear() resets it to
     * an empty list.
     */
    private List<LatLong> pathPoints;
    private Polyline currentPathOverlay;
    private Drawable itemDrawable;

    public MapsForgeViewManager(MyMapView mMapView) {
        super(mMapView);
        this.mMapView = mMapView;
        mapListener = onTouchMapListener;
        tileCache = AndroidUtil.createTileCache(mMapView.getContext(), "mapcache",
                mMapView.getModel().displayModel.getTileSize(), 1f,
                mMapView.getModel().frameBufferModel.getOverdrawFactor());

        // The default icon is a square with a 40 dp side, and its bitmap height is what the bubble
        // placement later subtracts.
        int bitmapSize = dpToPx(40);
        defaultMarker = AndroidGraphicFactory.convertToBitmap(
                new BitmapDrawable(mMapView.getResources(), android.graphics.Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(mMapView.getContext().getResources(), R.drawable.default_marker),
                        bitmapSize, bitmapSize, false)));

        currentLocationBitmap =
                AndroidGraphicFactory.convertToBitmap(
                        ContextCompat.getDrawable(mMapView.getContext(), R.drawable.ic_arrow));

        mMapView.getMapScaleBar().setVisible(false);
        mMapView.setZoomLevelMax((byte) 22);

        infoWindowList = new ArrayList<>();

        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setStyle(Style.STROKE);
        paint.setColor(PATH_COLOR);
        paint.setStrokeWidth(PATH_WIDTH);
        // One polyline holds the whole track; it is added here once, and addPoint and addPoints
        // add it again after clear() has removed it.
        roadOverlay = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
        mMapView.getLayerManager().getLayers().add(roadOverlay);
        pathPoints = new ArrayList<>();

        // Fixed start center used until a location arrives; setDefaultZoom then puts the view at
        // zoom 10.
        mMapView.getModel().mapViewPosition.setCenter(new LatLong(53.901734, 27.561886));
        setDefaultZoom();
    }


    @Override
    public void addCurrentPosition(IMapViewManager.LocationCoord currentLocation) {
        setCurrentLocation(currentLocation);
        // The arrow marker is built once and reused; clear() takes it out of the layer list, so
        // the else branch puts it back.
        if (currentLocationMarker == null) {
            currentLocationMarker = new Marker(
                    new LatLong(currentLocation.getLatitude(), currentLocation.getLongitude()),
                    currentLocationBitmap, 0, 0);
            mMapView.getLayerManager().getLayers().add(currentLocationMarker);
        } else {
            if (!mMapView.getLayerManager().getLayers().contains(currentLocationMarker)) {
                mMapView.getLayerManager().getLayers().add(currentLocationMarker);
            }
        }
        // Centering happens only while following is enabled and not paused; the marker is moved to
        // the new coordinates in every case.
        if(!isFollowLocationPaused() && isFollowLocationEnabled())
            setCenter(currentLocation);
        currentLocationMarker.setLatLong(new LatLong(currentLocation.getLatitude(), currentLocation.getLongitude()));
    }

    @Override
    public void addPoint(IMapViewManager.LocationCoord location) {
        if(location==null)
            return;
        // The point goes into both lists so pathPoints keeps matching the drawn line.
        pathPoints.add(new LatLong(location.getLatitude(),location.getLongitude()));
        roadOverlay.getLatLongs().add(new LatLong(location.getLatitude(),location.getLongitude()));
        // Removing and re-adding appends the polyline to the end of the layer list, drawing it
        // after the layers added before it, and restores it after clear().
        mMapView.getLayerManager().getLayers().remove(roadOverlay);
        mMapView.getLayerManager().getLayers().add(roadOverlay);
    }

    @Override
    public void addMarker(IMapViewManager.MarkerInfo markerInfo) {
        addMarker(markerInfo, null);
    }

    @Override
    public void addMarker(IMapViewManager.MarkerInfo markerInfo, android.graphics.Bitmap bitmap) {
        // A passed bitmap is wrapped for this marker alone; with null, every such marker shares
        // the one default icon.
        Bitmap markerIcon = bitmap == null ? defaultMarker : AndroidGraphicFactory.convertToBitmap(
                new BitmapDrawable(mMapView.getResources(), bitmap));

        Marker marker = new Marker(
                new LatLong(markerInfo.getLocation().getLatitude(), markerInfo.getLocation().getLongitude()),
                markerIcon, MARKER_HORIZONTAL_OFFSET, MARKER_VERTICAL_OFFSET) {
            @Override
            public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                // Only a tap inside the icon opens the bubble; returning false otherwise lets the
                // tap go on to other layers.
                if (contains(viewPosition, tapPoint)) {
                    // mapSize is the world width in pixels at the current zoom, tile size shifted
                    // left by the zoom: 256 px tiles at zoom 10 give 262144 px, and markerY is the
                    // marker's pixel row in that space.
                    long mapSize = MercatorProjection.getMapSize(mMapView.getModel().mapViewPosition.getZoomLevel(), this.displayModel.getTileSize());

                    double markerY = MercatorProjection.latitudeToPixelY(markerInfo.getLocation().getLatitude(), mapSize);

                    LayoutInflater inflater = (LayoutInflater)mMapView.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View bubbleView = inflater.inflate(R.layout.bonuspack_bubble, null);

                    TextView bubbleTitle = bubbleView.findViewById(R.id.bubble_title);
                    bubbleTitle.setText(markerInfo.getTitle());
                    TextView bubbleDescription = bubbleView.findViewById(R.id.bubble_description);
                    bubbleDescription.setText(markerInfo.getDescription());

                    TextView  bubbleSubDescription = bubbleView.findViewById(R.id.bubble_subdescription);
                    bubbleSubDescription.setText(markerInfo.getSubDescription());
                    bubbleSubDescription.setVisibility(View.VISIBLE);

                    // Measuring with no size limit and laying out at the measured size gives the
                    // view its natural width and height, so the drawing cache holds the filled
                    // bubble instead of an empty bitmap.
                    bubbleView.setDrawingCacheEnabled(true);
                    bubbleView.buildDrawingCache();
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    bubbleView.measure(widthMeasureSpec, heightMeasureSpec);
                    bubbleView.layout(0, 0, bubbleView.getMeasuredWidth(), bubbleView.getMeasuredHeight());
                    bubbleView.buildDrawingCache(true);

                    // The bubble's center row is markerY minus half the icon height, minus half
                    // the bubble height, plus the vertical offset: an 80 px icon, a 100 px bubble
                    // and offset -30 give markerY - 40 - 50 - 30 = markerY - 120, turned back into
                    // a latitude at this zoom.
                    Bitmap bubbleBitmap = AndroidGraphicFactory.convertToBitmap(
                            new BitmapDrawable(mMapView.getContext().getResources(),
                                    bubbleView.getDrawingCache()));

                    // Place the bubble directly above the marker icon
                    LatLong bubblePosition = new LatLong(MercatorProjection.pixelYToLatitude(markerY - (markerIcon.getHeight() / 2)
                            - (bubbleBitmap.getHeight() / 2) + this.getVerticalOffset(), mapSize),
                            markerInfo.getLocation().getLongitude());

                    // A tap inside the bubble reports the marker id to the click listener and is
                    // consumed; a tap anywhere else takes the bubble off the map and out of
                    // infoWindowList and lets the tap pass on.
                    Marker bubbleMarker = new Marker(bubblePosition, bubbleBitmap, 0, 0) {
                        @Override
                        public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
                            if (contains(viewPosition, tapPoint)) {
                                if (infoWindowClickListener != null)
                                    infoWindowClickListener.onInfoWindowClick(markerInfo.getMarkerId());
                                return true;
                            } else {
                                mMapView.getLayerManager().getLayers().remove(this);
                                infoWindowList.remove(this);
                                return false;
                            }
                        }
                    };

                    // Any open bubble is removed first, so only the newest one stays on the map.
                    for (Marker marker : infoWindowList)
                        mMapView.getLayerManager().getLayers().remove(marker);
                    infoWindowList.clear();
                    infoWindowList.add(bubbleMarker);

                    // The map animates to the marker before the bubble is added and the
                    // interaction callback hears of the selection.
                    setCenter(markerInfo.getLocation());
                    mMapView.getLayerManager().getLayers().add(bubbleMarker);

                    if(MapsForgeViewManager.this.mapInteractionCallback!=null)
                        MapsForgeViewManager.this.mapInteractionCallback.onMarkerSelect(markerInfo.getLocation());
                    return true;
                }
                return false;
            }
        };
        mMapView.getLayerManager().getLayers().add(marker);
    }

    @Override
    public void addPoints(ArrayList<IMapViewManager.LocationCoord> points) {
        // Replaces the track outright: the new list is built, copied into the polyline's own point
        // list, and the view is fitted to the points' bounds from the inherited getBounds(points).
        pathPoints = new ArrayList<>();
        List<LatLong> overlayLatLongs = roadOverlay.getLatLongs();
        for (IMapViewManager.LocationCoord point : points)
            pathPoints.add(new LatLong(point.getLatitude(),point.getLongitude()));
        overlayLatLongs.clear();
        overlayLatLongs.addAll(pathPoints);
        mMapView.getLayerManager().getLayers().remove(roadOverlay);
        mMapView.getLayerManager().getLayers().add(roadOverlay);
        setBtsBounds(getBounds(points));
    }

    @Override
    public void clear() {
        // Clearing the layers removes the track, the arrow, every marker and bubble; only the tile
        // layer is restored, and the rest come back on the next addPoint, addCurrentPosition or
        // addMarker call.
        infoWindowList.clear();
        roadOverlay.getLatLongs().clear();
        mMapView.getLayerManager().getLayers().clear();
        if (tileRendererLayer != null)
            mMapView.getLayerManager().getLayers().add(tileRendererLayer);
        infoWindowList.clear();
        pathPoints = new ArrayList<>();
    }

    @Override
    public void close() {
        mMapView.getLayerManager().getLayers().clear();
        // Destroys the tile cache the renderer layer draws from, so this is meant as the last call
        // on the manager.
        tileCache.destroy();
        mMapView.getModel().mapViewPosition.destroy();
        AndroidResourceBitmap.clearResourceBitmaps();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // Touch listeners go to the inherited onTouchMapListener captured in the constructor
        // rather than onto the view.
        mapListener.addListener(listener);
    }

    @Override
    public void setDefaultZoom() {
        setZoom(10);
    }

    @Override
    public void setZoom(int zoom) {
        mMapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
    }

    @Override
    public void zoomIn() {
        // The level is read, stepped by one and cast to byte, with no range check in this method.
        mMapView.getModel().mapViewPosition.setZoomLevel(
                (byte) (mMapView.getModel().mapViewPosition.getZoomLevel() + 1));

    }

    @Override
    public void zoomOut() {
        mMapView.getModel().mapViewPosition.setZoomLevel(
                (byte) (mMapView.getModel().mapViewPosition.getZoomLevel() - 1));
    }

    @Override
    public int getBaseZoomLevel() {
        return mMapView.getModel().mapViewPosition.getZoomLevel();
    }

    @Override
    public void setMapFile(File pathToMapFile) {
        // Builds a renderer for the given file over the shared tile cache, styled with the
        // built-in default theme, and appends it to the layers.
        MapFile mapFile = new MapFile(pathToMapFile);
        tileRendererLayer = new TileRendererLayer(tileCache, mapFile,
                mMapView.getModel().mapViewPosition, false, true, false, AndroidGraphicFactory.INSTANCE);
        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);
        mMapView.getLayerManager().getLayers().add(tileRendererLayer);
    }
    @Override
    public void setUseDataConnection(boolean useDataConnection) {

    }

    @Override
    public void setMapClickable(boolean clickable) {
        if (this.mMapView != null)
            this.mMapView.setClickable(clickable);
    }

    @Override
    public View getMap() {
        return mMapView;
    }

    @Override
    public void boundMarkers() {

    }

    @Override
    public void setBtsBounds(IMapViewManager.BtsBounds mapBounds) {
        // Mapsforge's box takes minimum latitude, minimum longitude, maximum latitude, maximum
        // longitude, so bottom, left, top and right are passed in that order.
        mMapView.setBoundingBox(new BoundingBox(
                mapBounds.getBottom(),
                mapBounds.getLeft(),
                mapBounds.getTop(),
                mapBounds.getRight()));
    }

    @Override
    public IMapViewManager.BtsBounds getBounds() {
        return null;
    }

    @Override
    public void setMarkerClickListener(IMapViewManager.MarkerInfo.MarkerClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    @Override
    public void enableCurrentPositionPath(boolean enableCurrentPositionPath) {
    }

    @Override
    public void enableFollowLocation(boolean enableFollowLocation) {
        super.enableFollowLocation(enableFollowLocation);
        // Re-centers at once only when addCurrentPosition has already created the arrow marker.
        if(enableFollowLocation && currentLocationMarker!=null)
            setCenter(getCurrentLocation());
    }


    public void destroy() {
        // Wipes the layers down to the tile layer, then has the view release everything it holds.
        clear();
        mMapView.destroyAll();
    }

    @Override
    public void setCenter(IMapViewManager.LocationCoord location) {
        // A null location leaves the map where it is; otherwise the center moves by animation.
        if(location!=null)
            mMapView.getModel().mapViewPosition.animateTo(new LatLong(location.getLatitude(),location.getLongitude()));
    }
}
