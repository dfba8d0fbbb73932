package com.jalvodex.maps.ui.map;

import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;

/**
 * A map fragment. Implementations are Fragments; once their map is ready they hand its manager to
 * the host (parent fragment or activity) through MapViewCallBack.
 */
public interface IMapFragment {

    /**
     * Null until the map has been created.
     */
    IMapViewManager getMapViewManager();

    /**
     * Implemented by the host of a map fragment.
     */
    interface MapViewCallBack {
        void onMapViewCreate(IMapViewManager mapViewManager);
    }
}
