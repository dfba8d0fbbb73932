/*
 * Checks what is needed before a location can be read, and where something is missing shows a
 * dialog that lets the user fix it: location permissions, Google Play services and the location
 * setting, plus a read of the mock-location setting. checkLocationPermission builds on
 * checkLocationPermissions, which relies on the two private grant checks. Each check returns true
 * when nothing is missing and false right after showing its prompt. Callers learn what the user
 * chose later, through the activity's result callbacks keyed by the two request codes.
 */
package com.jalvodex.maps.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvodex.maps.services.location.LocationService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocationUtils {

    /**
     * Request code sent with the permission request, so the activity's permission-result callback
     * can recognise the answer.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 33;
    /**
     * Request code handed to the Play services error dialog; the resolution result comes back to
     * the activity under it.
     */
    private static final int REQUEST_PLAY_SERVICES =  44;



    public static boolean isMockSettingsON(Context context) {

        // True whenever the secure setting holds anything other than "0".
        return !Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION)
                .equals("0");
    }

    public static boolean checkLocationPermission(Context context, Fragment fragment) {

        String[] permissions = checkLocationPermissions(context);

        // A non-empty array means something is still missing. The dialog only asks, and the false
        // below is returned at once, before the user answers.
        if (permissions.length > 0) {

            new AlertDialog.Builder(context)
                    .setMessage("Для определения местоположения необходимо предоставить разрешения на использование геолокации. Продолжить?")
                    .setPositiveButton("Да", (dialog, which) -> {
                        // The request is made on the hosting activity, so the fragment must still
                        // be attached when the positive button is tapped, or requireActivity
                        // throws.
                        ActivityCompat.requestPermissions(fragment.requireActivity(), permissions, REQUEST_LOCATION_PERMISSION);
                    })
                    .setNegativeButton("Отмена", null)
                    .show();


            return false;
        } else return true;

    }

    public static boolean checkGooglePlayServices(Activity activity) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int errorCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        // Returns false only when a dialog was shown; both success and an error the user cannot
        // resolve fall through to true.
        if (errorCode != ConnectionResult.SUCCESS && googleApiAvailability.isUserResolvableError(errorCode)) {

            Objects.requireNonNull(googleApiAvailability.getErrorDialog(activity, errorCode, REQUEST_PLAY_SERVICES)).show();

            return false;
        }

        return true;

    }

    public static boolean checkGPS(Context context) {
        if (!LocationService.isGpsAvailable(context)) {

            new AlertDialog.Builder(context)
                    .setTitle("Геолокация отключена")
                    .setMessage("Для привязки местоположения включите геолокацию")
                    .setPositiveButton("Включить", (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton("Отмена", null)
                    .show();

            return false;
        } else return true;

    }

    /**
     * Lists what still has to be requested. Missing fine location gives [ACCESS_FINE_LOCATION].
     * Fine held on Q or later without background gives [ACCESS_BACKGROUND_LOCATION]. Fine held
     * below Q, or both held, gives an empty array.
     */
    public static String[] checkLocationPermissions(Context context) {
        List<String> permissions = new ArrayList<>();

        if (!isFineLocationGranted(context))
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);


        // Background location exists as a separate permission only from Android Q, so it is never
        // added below that level. It is asked only once fine location is held, since the system
        // ignores a request that asks for both together.
        if (permissions.isEmpty() && !isBackLocationGranted(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return permissions.toArray(new String[0]);
    }

    /**
     * Below Q this always reports false, so callers also check the SDK level before acting on it.
     */
    private static boolean isBackLocationGranted(Context context) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isFineLocationGranted(Context context) {

        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }
}
