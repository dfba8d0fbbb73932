/*
 * Tracks the device position in a started service and shares the latest fix through one static
 * LocationCoord, held in memory and mirrored to default shared preferences. With Google Play
 * services it uses the fused provider, otherwise GPS updates from LocationManager; both feed
 * onNewLocation, which updates the cache and sends a local SEND_LOCATION broadcast. Each start
 * request arms a 10-second timer that, unless a fix cancels it first, sends a local LOCATION_ERROR
 * broadcast and requests updates again. getLocationOnce adds a one-shot mode that sends the first
 * accurate fix to a caller-named global broadcast action and then stops updates. getLastLocation
 * serves callers from the cache, the fused provider's last known fix or the stored preferences.
 */
package com.jalvodex.maps.services.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalvodex.maps.R;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service {

    public static final String LOCATION_ERROR = "com.jalvodex.route.services.location.error";

    /**
     * Together with the runnable below it forms the no-fix timeout: posted on each start request,
     * removed on each fix and on stop.
     */
    private Handler mSendLocationErrorHandler;
    private Runnable mSendLocationErrorRunnable;

    /**
     * One mutable object, updated in place by both setLastLocation overloads and read by the
     * static getter as well as the broadcasts.
     */
    private static final IMapViewManager.LocationCoord lastLocation = new IMapViewManager.LocationCoord();

    private LocationCallback locationCallbackFused;

    public static final String SEND_LOCATION = "com.jalvodex.route.services.location.send.location";
    public static final String ACTION_STOP_TRACKING = "com.jalvodex.route.services.location.stop.tracking";
    public static final String ACTION_START_TRACKING = "com.jalvodex.route.services.location.start.tracking";
    public static final String SEND_LOCATION_ONCE_LOCAL_RECEIVER = "location.once.local";
    public static final String SEND_LOCATION_ONCE_BTS_MESSAGE = "com.jalvodex.message.location.once";
    public static final String SEND_LOCATION_ONCE_BTS_MERCH = "com.jalvodex.merch.location.once";
    public static final String EXTRA_LOCATION = "location";
    /**
     * Static like isLocationOnce, so getLocationOnce can set both from any context; onNewLocation
     * clears them after the one-shot broadcast.
     */
    private static String locationOnceFeedbackReceiver;

    /**
     * 60 000 ms: getLastLocation returns a cached fix younger than this without asking the
     * provider.
     */
    private static final long LOCATION_MAX_FRESH_TIME = 1000 * 60;
    /**
     * 10 000 ms interval requested from both providers; the fused provider may deliver as often as
     * every 5 000 ms.
     */
    public static final long LOCATION_UPDATE_INTERVAL = 1000 * 10;
    public static final long FASTEST_UPDATE_INTERVAL = 1000 * 5;


    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    /**
     * Без Google Play services местоположение берется у LocationManager (GPS).
     */
    private boolean usePlayServices;
    /**
     * Used only when Play services are missing; only position changes matter, so the other
     * callbacks do nothing.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private static boolean isLocationOnce;

    /**
     * Starts tracking like startLocationUpdate and marks the next fix that passes the checks in
     * onNewLocation for delivery as a global broadcast with action localReceiver. A second call
     * before such a fix replaces the receiver, so only the latest caller is notified.
     */
    public static void getLocationOnce(Context context, String localReceiver) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_START_TRACKING);
        context.startService(intent);
        isLocationOnce = true;
        locationOnceFeedbackReceiver = localReceiver;
    }

    public static void startLocationUpdate(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_START_TRACKING);
        context.startService(intent);
    }

    /**
     * Stopping the service runs onDestroy, which removes both kinds of updates and the pending
     * timeout.
     */
    public static void stopLocationUpdate(Context context){
        Intent intentService = new Intent(context, LocationService.class);
        context.stopService(intentService);
    }

    /**
     * Reports only whether the GPS provider is enabled, whichever provider this service actually
     * uses.
     */
    public static boolean isGpsAvailable(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Decided once per service creation; the fused client is created either way, and
        // stopLocation calls it unconditionally.
        usePlayServices = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        locationCallbackFused = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest fix of a delivered batch is used.
                onNewLocation(locationResult.getLastLocation());
            }
        };

        mLocationRequest = getLocationRequest();

        mSendLocationErrorHandler = new Handler();
        // Runs 10 s after a start request if no fix arrived; it requests updates again but does
        // not re-post itself.
        mSendLocationErrorRunnable = () -> {
            Intent intent = new Intent(LOCATION_ERROR);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            startLocation();
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A runnable posted twice runs twice, so repeated start requests without a fix each
            // produce a LOCATION_ERROR.
            if (ACTION_START_TRACKING.equals(intent.getAction())) {
                startLocation();
                mSendLocationErrorHandler.postDelayed(mSendLocationErrorRunnable, 1000 * 10);
            } else if (ACTION_STOP_TRACKING.equals(intent.getAction())) {
                stopLocation();
                // stopSelf with startId stops the service only if no newer start request has
                // arrived.
                this.stopSelf(startId);
            }
        } else {
            stopSelf(startId);
        }
        // If the process is killed, the system restarts the service and redelivers the last start
        // intent, so tracking resumes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    private void startLocation() {
        // Updates are delivered on the looper of the calling thread, the main thread here, so
        // onNewLocation runs there. Without location permission the request throws
        // SecurityException, which is swallowed, and only the timeout reports the missing fixes.
        try {
            if (usePlayServices) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallbackFused, Looper.myLooper());
            } else {
                ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL, 0, locationListener, Looper.myLooper());
            }
        } catch (SecurityException ignored) {
        }
    }

    private void stopLocation() {
        try {
            // The timeout is removed first, then both the fused and the GPS registrations,
            // whichever was made.
            mSendLocationErrorHandler.removeCallbacks(mSendLocationErrorRunnable);
            mFusedLocationClient.removeLocationUpdates(locationCallbackFused);
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        } catch (SecurityException ignored) {
        }
    }

    private void onNewLocation(Location location) {
        // The cached time is the moment of receipt, not the fix's own timestamp.
        setLastLocation(this, location);
        // Any fix, even an inaccurate one, cancels the pending error timeout.
        mSendLocationErrorHandler.removeCallbacks(mSendLocationErrorRunnable);
        Intent intent = new Intent(SEND_LOCATION);
        intent.putExtra(EXTRA_LOCATION, lastLocation);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // One-shot delivery needs non-zero latitude and longitude and accuracy under 100 m; for
        // example a 150 m fix is still sent locally, but the one-shot caller keeps waiting.
        if (isLocationOnce && location.getLatitude() != 0 && location.getLongitude() != 0 && location.getAccuracy() < 100) {
            intent = new Intent(locationOnceFeedbackReceiver);
            intent.putExtra(EXTRA_LOCATION, lastLocation);
            sendBroadcast(intent);
            // Only updates stop here; the service keeps running until it is stopped.
            stopLocation();
            isLocationOnce = false;
            locationOnceFeedbackReceiver = "";
        }
    }

    private static LocationRequest getLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }


    /**
     * Returns at once: when the cache is older than 60 s (for example 90 000 ms old), it starts a
     * fused last-location query whose result updates the cache only after this call has returned,
     * so the caller gets the stale value and a later call sees the new one. When the provider has
     * no fix, the stored preference values (0 if never saved) are reloaded with the current time,
     * which makes them count as fresh for the next minute.
     */
    public static IMapViewManager.LocationCoord getLastLocation(Context context) {
        if (System.currentTimeMillis() - lastLocation.getTime() < LOCATION_MAX_FRESH_TIME) {
            return lastLocation;
        }
        FusedLocationProviderClient locationProvider = LocationServices.getFusedLocationProviderClient(context);
        locationProvider.getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                setLastLocation(context, location.getLatitude(), location.getLongitude(),
                        location.getBearing(), System.currentTimeMillis());
            } else {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                float lastLocationLat = sharedPreferences.getFloat(context.getString(R.string.last_location_lat), 0);
                float lastLocationLon = sharedPreferences.getFloat(context.getString(R.string.last_location_lon), 0);
                float lastLocationBearing = sharedPreferences.getFloat(context.getString(R.string.last_location_bearing), 0);
                setLastLocation(context, lastLocationLat, lastLocationLon,
                        lastLocationBearing, System.currentTimeMillis());
            }
        });
        return lastLocation;
    }

    /**
     * This overload leaves altitude, accuracy, provider and speed from the previous fix unchanged.
     */
    private static void setLastLocation(Context context, double lastLatitude, double lastLongitude,
                                        float bearing, long time) {
        lastLocation.setLatitude(lastLatitude);
        lastLocation.setLongitude(lastLongitude);
        lastLocation.setBearing(bearing);
        lastLocation.setTime(time);
        setLastLocationToPrefs(context, lastLocation);
    }

    private static void setLastLocation(Context context, Location location) {
        lastLocation.setLatitude(location.getLatitude());
        lastLocation.setLongitude(location.getLongitude());
        lastLocation.setBearing(location.getBearing());
        lastLocation.setAltitude(location.getAltitude());
        lastLocation.setAccuracy(location.getAccuracy());
        lastLocation.setTime(System.currentTimeMillis());
        lastLocation.setProvider(location.getProvider());
        lastLocation.setSpeed(location.getSpeed());
        setLastLocationToPrefs(context, lastLocation);
    }

    /**
     * Coordinates are narrowed to float for storage, which keeps about seven significant digits;
     * each value is written with its own edit and apply.
     */
    public static void setLastLocationToPrefs(Context context, IMapViewManager.LocationCoord location) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putFloat(context.getString(R.string.last_location_lat), (float) location.getLatitude()).apply();
        sharedPreferences.edit().putFloat(context.getString(R.string.last_location_lon), (float) location.getLongitude()).apply();
        sharedPreferences.edit().putFloat(context.getString(R.string.last_location_bearing), location.getBearing()).apply();
        sharedPreferences.edit().putLong(context.getString(R.string.last_location_time), location.getTime()).apply();
    }
}
