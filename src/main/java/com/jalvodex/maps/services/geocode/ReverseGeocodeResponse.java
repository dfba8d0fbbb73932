package com.jalvodex.maps.services.geocode;

import java.util.ArrayList;

/**
 * Ответ обратного геокодирования: {"wrap":[{"place":"..."}]}
 */
public class ReverseGeocodeResponse {
    public ArrayList<Place> wrap;

    public static class Place {
        // адрес точки
        public String place;
    }
}
