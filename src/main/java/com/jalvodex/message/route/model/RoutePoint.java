package com.jalvodex.message.route.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One point of a route file. Attributes without a field of their own are kept in pointsValueMap
 * under their label.
 */
public class RoutePoint implements Serializable {
    public String latitude;
    public String longitude;
    public String address;
    public String mileage;
    public String comment;
    public String startTime;
    public String endTime;
    public String pointTypeString;
    public Map<String, String> pointsValueMap = new HashMap<>();
}
