/*
 * Hosts a Google map whose setup depends on the "MAP_TYPE" fragment argument. onAttach finds the
 * callback, first from the parent fragment and otherwise from the activity. onCreateView wraps the
 * map's view in a full-size FrameLayout. onActivityCreated checks Play services, then asks for the
 * map asynchronously, builds a GoogleMapViewManager and hands it to the callback. For BEL_GEO the
 * built-in base map is switched off and replaced by a URL tile overlay. getMapViewManager returns
 * null until the async map callback has run.
 */
package com.jalvodex.maps.ui.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvodex.maps.ui.map.mapviewmanager.GoogleMapViewManager;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.maps.utils.LocationUtils;
import com.jalvodex.maps.utils.MapFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class MyGoogleMapFragment extends SupportMapFragment implements IMapFragment {

    /**
     * Callback that receives the manager once the map is ready; set in onAttach before any map
     * request is made.
     */
    private IMapFragment.MapViewCallBack mMapViewCallBack;
    private GoogleMapViewManager mManager;

    private Context mContext;

    /**
     * The arguments may hold a Serializable MapFactory.MapType under "MAP_TYPE", which
     * onActivityCreated reads.
     */
    public static MyGoogleMapFragment newInstance(Bundle fragmentArguments) {
        MyGoogleMapFragment fragment = new MyGoogleMapFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    public static MyGoogleMapFragment newInstance() {
        return new MyGoogleMapFragment();
    }

    @Override
    public IMapViewManager getMapViewManager() {
        return mManager;
    }

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        // The parent fragment is preferred, and the activity is the fallback; a non-null parent
        // that does not implement the callback makes this cast throw ClassCastException.
        mMapViewCallBack = (IMapFragment.MapViewCallBack) getParentFragment();
        if (mMapViewCallBack == null) {
            mMapViewCallBack = (IMapFragment.MapViewCallBack) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Uses mContext, so this needs onAttach to have run first, as the fragment lifecycle
        // ensures.
        FrameLayout res = new FrameLayout(mContext);
        res.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        res.addView(v);
        return res;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // GOOGLE is only the default when there are no arguments; arguments without "MAP_TYPE"
        // give null, which takes the else branch and sets up the map the same way as the default
        // case.
        MapFactory.MapType mapType = MapFactory.MapType.GOOGLE;
        Bundle bundle = getArguments();
        if (bundle != null) {
            mapType = (MapFactory.MapType) bundle.getSerializable("MAP_TYPE");
        }

        // If the Play services check fails, no map is requested, so mManager stays null and the
        // callback is never called.
        if (LocationUtils.checkGooglePlayServices(getActivity())) {

            if (mapType != null) {
                switch (mapType) {
                    case BEL_GEO:
                        getMapAsync((GoogleMap googleMap) -> {
                            // MAP_TYPE_NONE hides the built-in base tiles, so the overlay is the
                            // only base layer; zIndex -100 keeps it below overlays left at the
                            // default zIndex of 0.
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

                            googleMap.addTileOverlay(new TileOverlayOptions()
                                    .tileProvider(tileProviderRB)
                                    .zIndex(-100));

                            // In this branch the manager is built even without a callback, and it
                            // also receives the second tile provider.
                            mManager = new GoogleMapViewManager(googleMap, getActivity(), getView(), tileProvider);
                            if (mMapViewCallBack != null) {
                                mMapViewCallBack.onMapViewCreate(mManager);
                            }
                        });
                        break;
                    default:
                        getMapAsync(googleMap -> {

                            if (mMapViewCallBack != null) {
                                // In the default and null branches the manager is only created
                                // when a callback exists.
                                mManager = new GoogleMapViewManager(googleMap, mContext, getView());
                                mMapViewCallBack.onMapViewCreate(mManager);
                            }
                        });
                        break;
                }
            } else {
                getMapAsync(googleMap -> {

                    if (mMapViewCallBack != null) {
                        mManager = new GoogleMapViewManager(googleMap, mContext, getView());
                        mMapViewCallBack.onMapViewCreate(mManager);
                    }
                });
            }
        }
    }

    /**
     * Field initializers run at construction, so both providers exist before onActivityCreated
     * uses them; tiles are 256x256 pixels.
     */
    TileProvider tileProviderRB = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int z) {

            // A null URL tells UrlTileProvider that there is no tile for this coordinate.
            if (!checkTileExists(x, y, z)) {
                return null;
            }

            try {
                String s = "http://img1.tiles-provider.example/img/mbtiles/tiles.php?z={z}&x={x}&y={y}&db=belgeo_new";
                // Placeholders are replaced with the plain integers, e.g. z=5, x=17, y=10 gives
                // "...z=5&x=17&y=10&db=...".
                return new URL(s.replace("{z}", (z + "")).replace("{x}", (x + "")).replace("{y}", (y + "")));
            } catch (MalformedURLException e) {
                // The template is constant and only integers are put into it, so a malformed URL
                // is treated as impossible and rethrown unchecked.
                throw new AssertionError(e);
            }
        }

        private boolean checkTileExists(int x, int y, int zoom) {
            return true;
        }
    };

    /**
     * Same pattern with a path-style template, e.g. z=3, x=4, y=2 gives ".../3/4/2.png"; this
     * provider goes to the BEL_GEO manager, not to an overlay.
     */
    TileProvider tileProvider = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int z) {

            if (!checkTileExists(x, y, z)) {
                return null;
            }

            try {
                String s = "http://a.tile.openstreetmap.org/{z}/{x}/{y}.png";
                return new URL(s.replace("{z}", (z + "")).replace("{x}", (x + "")).replace("{y}", (y + "")));
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
        }

        private boolean checkTileExists(int x, int y, int zoom) {
            return true;
        }
    };
}
