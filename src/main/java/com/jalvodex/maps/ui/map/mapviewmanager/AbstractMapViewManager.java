/*
 * Shared base for map view managers: it keeps the current location and a follow-location mode,
 * passes touch events on to registered listeners, and computes padded bounds. The touch listener
 * it installs on the view starts an Animator thread each time the finger lifts. That thread posts
 * a pause message, then a re-enable message, through animateHandler. The handler calls
 * handleOnMapClick, which sets the pause flag and recenters through the subclass's setCenter.
 */
package com.jalvodex.maps.ui.map.mapviewmanager;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class AbstractMapViewManager implements IMapViewManager {
    /**
     * Mutable statics shared by every subclass instance that draws a track polyline, so changing
     * one affects all managers.
     */
    protected static float PATH_WIDTH = 8;
    protected static int PATH_COLOR = Color.BLUE;
    private static final String TAG = AbstractMapViewManager.class.getSimpleName();
    protected MapInteractionCallback mapInteractionCallback;
    /**
     * Static so the last bounds applied outlive a single manager; a new subclass instance can
     * restore them.
     */
    protected static BtsBounds previousBtsBounds;
    private LocationCoord currentLocation;
    private boolean isFollowLocationEnabled;
    /**
     * Codes carried in Message.what from Animator to animateHandler and tested in
     * handleOnMapClick; the field names use the value 1 to re-enable following and 0 to pause it.
     */
    public static int ENABLE_FOLLOW_LOCATION = 1;
    public static int PAUSE_FOLLOW_LOCATION = 0;
    private boolean pauseFollowLocation = false;
    public LocationCoord lastLocation;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * messages sent from the Animator thread run handleOnMapClick, and hence camera calls, on that
     * thread.
     */
    protected Handler animateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleOnMapClick(msg.what);
        }
    };
    protected OnTouchMapListener onTouchMapListener;

    /**
     * Installs the fan-out listener on the given view, replacing any touch listener the view
     * already had.
     */
    public AbstractMapViewManager(View view) {
        this.onTouchMapListener = new OnTouchMapListener();
        view.setOnTouchListener(onTouchMapListener);
    }

    public LocationCoord getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public void enableFollowLocation(boolean enable) {
        this.isFollowLocationEnabled = enable;
    }

    public boolean isFollowLocationEnabled() {
        return isFollowLocationEnabled;
    }

    public boolean isFollowLocationPaused() {
        return pauseFollowLocation;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchMapListener.addListener(onTouchListener);
    }

    @Override
    public void setMapInteractionCallback(MapInteractionCallback mapInteractionCallback) {
        this.mapInteractionCallback = mapInteractionCallback;
    }

    /**
     * Takes the min and max latitude and longitude, then widens each side by 0.05 degrees. Points
     * (lat 10, lon 20) and (12, 25) give left 19.95, top 12.05, right 25.05, bottom 9.95. An empty
     * list gives a 0.1-degree box around 0,0.
     */
    public BtsBounds getBounds(List<LocationCoord> points) {
        double minLon = 0;
        double maxLat = 0;
        double maxLon = 0;
        double minLat = 0;
        boolean firstCoord = true;

        for (LocationCoord lc : points) {
            // The first point seeds all four extremes, so the zero starting values never enter the
            // comparison.
            if (firstCoord) {
                minLat = lc.getLatitude();
                maxLat = lc.getLatitude();
                minLon = lc.getLongitude();
                maxLon = lc.getLongitude();
            }
            if (minLon > lc.getLongitude()) minLon = lc.getLongitude();
            if (maxLon < lc.getLongitude()) maxLon = lc.getLongitude();
            if (maxLat < lc.getLatitude()) maxLat = lc.getLatitude();
            if (minLat > lc.getLatitude()) minLat = lc.getLatitude();
            firstCoord = false;
        }

        return new BtsBounds(minLon - 0.05, maxLat + 0.05, maxLon + 0.05, minLat - 0.05);
    }

    /**
     * Uses system display metrics and truncates; 40 dp at density 2.75 gives 110 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    protected void setCurrentLocation(LocationCoord currentLocation) {
        this.currentLocation = currentLocation;
    }

   /**
    * ENABLE recenters on the stored current location and clears the pause; PAUSE only sets the
    * flag; any other code is ignored.
    */
   public void handleOnMapClick(int what) {
        if (what == ENABLE_FOLLOW_LOCATION) {
            setCenter(currentLocation);
            pauseFollowLocation = false;
        } else if (what == PAUSE_FOLLOW_LOCATION) {
            pauseFollowLocation = true;
        }
    }

    protected class OnTouchMapListener implements View.OnTouchListener {
        public List<View.OnTouchListener> onTouchListeners = new ArrayList<View.OnTouchListener>();
        Animator animator = null;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Every registered listener sees each event first; their return values are ignored.
            for (View.OnTouchListener onTouchListener : onTouchListeners) {
                onTouchListener.onTouch(view, motionEvent);
            }

            if (isFollowLocationEnabled()) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Each release starts a new thread. Earlier threads are not stopped here,
                        // so one still sleeping can send its own ENABLE later.
                        animator = new Animator();
                        animator.start();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // Only the most recently started thread is flagged. It still sleeps out
                        // its 3 seconds but skips the re-enable.
                        if (animator != null) animator.stopThread();
                        break;
                }
            }

            // Returning false leaves the event unconsumed, so the view's own handling still runs.
            return false;
        }

        public void addListener(View.OnTouchListener onTouchListener) {
            // A null listener fails here with NullPointerException instead of later inside
            // onTouch.
            Objects.requireNonNull(onTouchListener);
            this.onTouchListeners.add(onTouchListener);
        }

        // Pauses following the location for a few seconds after the user lets go of the map
        class Animator extends Thread {
            /**
             * Volatile so the flag set from the touch thread is seen by the sleeping thread.
             */
            private volatile boolean stop = false;

            @Override
            public void run() {
                animateHandler.sendEmptyMessage(PAUSE_FOLLOW_LOCATION);
                try {
                    // An interrupt is swallowed and falls through to the stop check, acting like a
                    // shortened pause.
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                }

                if (!stop) {
                    animateHandler.sendEmptyMessage(ENABLE_FOLLOW_LOCATION);
                }
            }

            public void stopThread() {
                stop = true;
            }
        }
    }
}
