/*
 * Reverse-geocodes one coordinate on a worker thread: it queries a geocoding HTTP endpoint, parses
 * the JSON reply with Gson and writes the first place name into the coordinate's address field.
 * Results go out as global broadcasts with action GEOCODE_NOTIFICATION, whose
 * GEOCODE_NOTIFICATION_TYPE extra is an AlertType; only a success carries the updated location.
 * Connectivity is checked first, so an offline device gets errorNoConnection without any request
 * being made.
 */
package com.jalvodex.maps.services.geocode;

import android.app.IntentService;
import android.content.Intent;

import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.util.ConnectionUtils;
import com.jalvodex.message.util.ServerSetting;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GeocodeService extends IntentService {

    public static final String ACTION_REVERSE_GEOCODE = "com.jalvodex.messages.reverse.geocode";
    public static final String EXTRA_LOCATION = "extra_location";

    public static final String GEOCODE_NOTIFICATION = "com.jalvodex.maps.geocode.notification";
    public static final String GEOCODE_NOTIFICATION_TYPE = "com.jalvodex.maps.geocode.notification.type";
    public static final String GEOCODE_LOCATION_EXTRA = "com.jalvodex.maps.geocode.notification.location";

    /**
     * Sent as a Serializable extra; receivers compare it to tell a result apart from a failure and
     * from missing connectivity.
     */
    public enum AlertType {
        success, error, errorNoConnection
    }

    public GeocodeService() {
        super("GeocodeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Checked before the intent is examined, so even a null or incomplete intent yields
        // errorNoConnection when offline.
        if (!ConnectionUtils.isNetworkActive(this)) {
            sendErrorNoConnection();
            return;
        }
        if (intent != null && intent.getAction() != null) {
            IMapViewManager.LocationCoord location = intent.getParcelableExtra(EXTRA_LOCATION);
            // A location with an action other than ACTION_REVERSE_GEOCODE sends no broadcast at
            // all; only a missing location or action reports an error.
            if (location != null) {
                if (intent.getAction().equals(ACTION_REVERSE_GEOCODE)) {
                    reverseGeocode(location);
                }
            }else {
                sendErrorResponse();
            }
        } else {
            sendErrorResponse();
        }
    }

    private void reverseGeocode(IMapViewManager.LocationCoord location) {
        HttpURLConnection conn = null;
        try {
            // The stored account token and the pair latLngs=latitude,longitude are appended to the
            // query, the coordinates in Java's default double formatting.
            String urlString = "https://203.0.113.16/info/bts_geocode.php?" +
                    "useControlPoints=1" +
                    "&includePostalCode=0" +
                    "&output=json" +
                    "&lang=ru" +
                    "&wrap=wrap" +
                    "&token=" + AccountUtils.getToken(this) +
                    "&latLngs=" + location.mLatitude + "," + location.mLongitude;
            // The complete string is passed through ServerSetting.apply before the URL is built.
            URL url = new URL(ServerSetting.apply(urlString));
            conn = (HttpURLConnection) url.openConnection();
            // getResponseCode performs the request; any status other than 200 becomes an error
            // broadcast.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                Gson gson = new Gson();
                // Gson reads straight from the response stream; an empty body gives null, and then
                // no broadcast is sent.
                ReverseGeocodeResponse res = gson.fromJson(in, ReverseGeocodeResponse.class);
                if (res != null) {
                    // Only the first element of wrap is used; if wrap is missing or empty the
                    // resulting exception is caught below and reported as an error.
                    location.address = res.wrap.get(0).place;
                    sendSuccessResponse(location);
                }
            }else {
                sendErrorResponse();
            }
        } catch (Exception e) {
            // Malformed URL, I/O and JSON parsing failures all end up here as a generic error.
            sendErrorResponse();
        }finally {
            // conn stays null when building the URL failed before a connection was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendSuccessResponse(IMapViewManager.LocationCoord location){
        Intent intent = new Intent(GEOCODE_NOTIFICATION);
        intent.putExtra(GEOCODE_NOTIFICATION_TYPE, AlertType.success);
        // The location is read as a Parcelable, so it travels back with the address just filled
        // in.
        intent.putExtra(GEOCODE_LOCATION_EXTRA, location);
        sendBroadcast(intent);
    }

    private void sendErrorResponse(){
        Intent intent = new Intent(GEOCODE_NOTIFICATION);
        intent.putExtra(GEOCODE_NOTIFICATION_TYPE, AlertType.error);
        sendBroadcast(intent);
    }

    private void sendErrorNoConnection(){
        Intent intent = new Intent(GEOCODE_NOTIFICATION);
        intent.putExtra(GEOCODE_NOTIFICATION_TYPE, AlertType.errorNoConnection);
        sendBroadcast(intent);
    }

}
