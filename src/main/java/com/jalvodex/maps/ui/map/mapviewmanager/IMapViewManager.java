/*
 * Declares what the screens ask of a map engine: giving its view, drawing position, points, track
 * and markers, moving the camera and zoom, and reporting events back to the host. The nested types
 * are the values passed through these calls. LocationCoord carries points, MarkerInfo carries
 * markers and their click listener, BtsBounds carries lat/lon boxes, and MapInteractionCallback
 * reports events. Implementations register listeners through the setters and draw through the add
 * methods.
 */
package com.jalvodex.maps.ui.map.mapviewmanager;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

/**
 * Common operations of a map engine (Google, mapsforge, osmdroid), plus the value types passed
 * through them.
 */
public interface IMapViewManager {

    View getMap();

    int getBaseZoomLevel();

    void addCurrentPosition(LocationCoord currentLocation);

    void addPoint(LocationCoord point);

    /**
     * Replaces the drawn track with the given points and fits the camera to them.
     */
    void addPoints(ArrayList<LocationCoord> points);

    void addMarker(MarkerInfo markerInfo);

    /**
     * A null icon selects the default marker.
     */
    void addMarker(MarkerInfo markerInfo, Bitmap icon);

    void close();

    void boundMarkers();

    BtsBounds getBounds();

    void clear();

    void enableCurrentPositionPath(boolean enable);

    void setCenter(LocationCoord location);

    void setBtsBounds(BtsBounds btsBounds);

    void setMarkerClickListener(MarkerInfo.MarkerClickListener listener);

    void setDefaultZoom();

    void setZoom(int zoom);

    void zoomIn();

    void zoomOut();

    void enableFollowLocation(boolean enable);

    void setMapClickable(boolean clickable);

    void setMapFile(File file);

    void setOnTouchListener(View.OnTouchListener onTouchListener);

    void setUseDataConnection(boolean useDataConnection);

    void setMapInteractionCallback(MapInteractionCallback mapInteractionCallback);

    /**
     * A point on the map. The parcel carries latitude, longitude, address, bearing and time;
     * altitude, accuracy, speed and provider are not parcelled.
     */
    class LocationCoord implements Parcelable {
        /**
         * Public so that callers such as the route parser set coordinates directly; the getters
         * and setters below read and write these same fields.
         */
        public double mLatitude;
        public double mLongitude;
        public String address;
        private float bearing;
        private long time;
        private double altitude;
        private float accuracy;
        private float speed;
        private String provider;

        /**
         * Leaves both coordinates at zero and the address null, for callers that fill it through
         * setters.
         */
        public LocationCoord() {
        }

        /**
         * Only the position is set; bearing and time stay zero and the address stays null until
         * set.
         */
        public LocationCoord(double latitude, double longitude) {
            this.mLatitude = latitude;
            this.mLongitude = longitude;
        }

        /**
         * Reads in exactly the order writeToParcel writes: two doubles, a string, a float, then a
         * long. Changing one side without the other shifts every later field.
         */
        protected LocationCoord(Parcel in) {
            mLatitude = in.readDouble();
            mLongitude = in.readDouble();
            address = in.readString();
            bearing = in.readFloat();
            time = in.readLong();
        }

        /**
         * Parcelable requires a static CREATOR under this name, which the system uses to rebuild
         * single instances and arrays.
         */
        public static final Creator<LocationCoord> CREATOR = new Creator<LocationCoord>() {
            @Override
            public LocationCoord createFromParcel(Parcel in) {
                return new LocationCoord(in);
            }

            @Override
            public LocationCoord[] newArray(int size) {
                return new LocationCoord[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are zero.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(mLatitude);
            dest.writeDouble(mLongitude);
            // A null address is allowed, because writeString records null and readString gives it
            // back as null.
            dest.writeString(address);
            dest.writeFloat(bearing);
            dest.writeLong(time);
        }

        public double getLatitude() {
            return mLatitude;
        }

        public void setLatitude(double latitude) {
            this.mLatitude = latitude;
        }

        public double getLongitude() {
            return mLongitude;
        }

        public void setLongitude(double longitude) {
            this.mLongitude = longitude;
        }

        public float getBearing() {
            return bearing;
        }

        public void setBearing(float bearing) {
            this.bearing = bearing;
        }

        /**
         * Time of the fix in milliseconds since the epoch; 0 when unknown.
         */
        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }
    }

    /**
     * A marker with the texts of its info window. The id is handed to MarkerClickListener; no
     * caller sets one, so it is null.
     */
    class MarkerInfo<T> {
        /**
         * The location and texts are final, fixed when the marker is built.
         */
        private final LocationCoord location;
        private final String title;
        private final String description;
        private final String subDescription;
        private T markerId;

        /**
         * Texts are stored as given; MapActivity passes empty strings rather than null.
         */
        public MarkerInfo(LocationCoord location, String title, String description,
                          String subDescription) {
            this.location = location;
            this.title = title;
            this.description = description;
            this.subDescription = subDescription;
        }

        public LocationCoord getLocation() {
            return location;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getSubDescription() {
            return subDescription;
        }

        public T getMarkerId() {
            return markerId;
        }

        /**
         * Both callbacks receive the marker's id, the same T that getMarkerId returns.
         */
        public interface MarkerClickListener<T> {
            void onMarkerClick(T id);

            void onInfoWindowClick(T id);
        }
    }

    /**
     * A lat/lon box: left is the minimum longitude, top the maximum latitude, right the maximum
     * longitude and bottom the minimum latitude.
     */
    class BtsBounds {
        private final double left;
        private final double top;
        private final double right;
        private final double bottom;

        /**
         * Arguments come in left, top, right, bottom order. For example, a box from 30 to 31 east
         * and from 50 to 51 north is new BtsBounds(30, 51, 31, 50).
         */
        public BtsBounds(double left, double top, double right, double bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public double getLeft() {
            return left;
        }

        public double getTop() {
            return top;
        }

        public double getRight() {
            return right;
        }

        public double getBottom() {
            return bottom;
        }
    }

    /**
     * Map events reported to the host.
     */
    interface MapInteractionCallback {
        void onMapTouchEvent();

        void onMarkerSelect(LocationCoord location);

        void onMapClick();

        void onMapLongClick(LocationCoord location);
    }
}
