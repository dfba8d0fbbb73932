/*
 * Five compression levels, each holding a numeric code string and a name string; forValue and
 * getByName map either string back to its constant by a linear scan over values().
 */
package com.jalvodex.btsphotolibrary.utils;

public enum CompressionType {
    NONE("0", "NONE"),
    LOW("1", "LOW"),
    NORMAL("2", "NORMAL"),
    HIGH("3", "HIGH"),
    BINARIZATION("4", "BINARIZATION");

    String value;
    String qualityName;

    CompressionType(String value, String qualityName) {
        this.value = value;
        this.qualityName = qualityName;
    }

    public String getValue() {
        return value;
    }

    public String getQualityName() {
        return qualityName;
    }

    /**
     * The constant's own code is the receiver of equals, so a null or unknown argument gives null
     * rather than an exception.
     */
    public static CompressionType forValue(String value) {
        for (CompressionType e: values()) {
            if (e.getValue().equals(value))
                return e;
        }
        return null;
    }

    /**
     * Same null-on-miss rule as forValue, keyed on the name string instead.
     */
    public static CompressionType getByName(String name) {
        for (CompressionType e: values()) {
            if (e.getQualityName().equals(name))
                return e;
        }
        return null;
    }

}
