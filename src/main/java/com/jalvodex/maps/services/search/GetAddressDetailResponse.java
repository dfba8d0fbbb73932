/*
 * Nested fields mirror the reply's JSON, so the point is read as
 * response.result.geometry.location, with lat and lng as floats.
 */
package com.jalvodex.maps.services.search;

/**
 * Ответ с координатами выбранного адреса.
 */
public class GetAddressDetailResponse {
    public int exitCode;
    public Response response;

    public static class Response {
        public String status;
        public Result result;
    }

    public static class Result {
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public float lat;
        public float lng;
    }
}
