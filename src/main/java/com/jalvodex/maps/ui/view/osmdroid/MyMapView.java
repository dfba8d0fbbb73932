/*
 * osmdroid map view that zooms to a bounding box once it has been laid out. setBoundingBox stores
 * the box and applies it at once if layout has already happened; otherwise onLayout applies it.
 * Unlike the Mapsforge view, the box is cleared after one use, so later layouts keep the current
 * position.
 */
package com.jalvodex.maps.ui.view.osmdroid;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

public class MyMapView extends MapView {
    /**
     * Stays true after the first layout and is never reset.
     */
    boolean laidOut = false;
    BoundingBox box = null;

    public MyMapView(Context context) {
        super(context);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMapView(Context context, MapTileProviderBase tileProvider) {
        super(context, tileProvider);
    }

    public MyMapView(Context context, MapTileProviderBase tileProvider, Handler tileRequestCompleteHandler) {
        super(context, tileProvider, tileRequestCompleteHandler);
    }

    protected MyMapView(Context context, MapTileProviderBase tileProvider, Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(context, tileProvider, tileRequestCompleteHandler, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs before laidOut is set, so the first layout applies any box that setBoundingBox
        // queued.
        setBounds();
        laidOut = true;
    }

    private void setBounds(){
        if (box != null) {
            // Starts from maximum zoom, then zoomToBoundingBox fits box with animation turned off.
            getController().setZoom(getMaxZoomLevel());
            zoomToBoundingBox(box, false);
            // Cleared so the fit happens once per setBoundingBox call, not on every layout.
            box = null;
        }
    }

    public void setBoundingBox(BoundingBox boundingBox){
        this.box = boundingBox;
        if (laidOut) {
            setBounds();
        }
    }
}
