/*
 * Turns a given or stored map-type string into a new map fragment. getMapFragment maps the string
 * onto MapType, and getMapFragmentByType creates the fragment, with the Google map as the fallback
 * at both steps.
 */
package com.jalvodex.maps.utils;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.jalvodex.maps.R;
import com.jalvodex.maps.ui.map.IMapFragment;
import com.jalvodex.maps.ui.map.MapsForgeFragment;
import com.jalvodex.maps.ui.map.MyGoogleMapFragment;
import com.jalvodex.maps.ui.map.OsmdroidOfflineFragment;

public class MapFactory {

    public static IMapFragment getMapFragment(Context context, @Nullable String mapType) {

        // A null or empty argument falls back to the saved preference, which itself defaults to
        // the Google normal value.
        if (mapType == null || mapType.isEmpty())
            mapType = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.pr_map_type),
                            context.getString(R.string.pr_google_normal));


        if (mapType.equals(context.getString(R.string.pr_maps_forge)))
            return getMapFragmentByType(MapType.MAPSFORGE_OFFLINE);

        else if (mapType.equals(context.getString(R.string.pr_google_normal)))
            return getMapFragmentByType(MapType.GOOGLE);

        else if (mapType.equals(context.getString(R.string.pr_osmdroid_offline)))
            return getMapFragmentByType(MapType.OSMDROID_OFFLINE);

        // Any unrecognised string gives the Google map; BEL_GEO is never chosen from a string
        // here.
        return getMapFragmentByType(MapType.GOOGLE);
    }


    public static IMapFragment getMapFragmentByType(MapType type) {

        switch (type) {

            case GOOGLE:
                return MyGoogleMapFragment.newInstance();

            case OSMDROID_OFFLINE:
                return OsmdroidOfflineFragment.newInstance();

            case MAPSFORGE_OFFLINE:
                return MapsForgeFragment.newInstance();

            // Reuses the Google fragment and passes the type in its arguments under "MAP_TYPE".
            case BEL_GEO:
                Bundle bundle = new Bundle();
                bundle.putSerializable("MAP_TYPE", MapType.BEL_GEO);
                return MyGoogleMapFragment.newInstance(bundle);

        }

        // Reached only if an enum constant lacks a case; a null type throws NullPointerException
        // at the switch instead.
        return MyGoogleMapFragment.newInstance();
    }

    public enum MapType {
        GOOGLE, BEL_GEO, MAPSFORGE_OFFLINE, OSMDROID_OFFLINE
    }
}
