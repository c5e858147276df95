/*
 * Plain holder pairing a string id with the featureData string; the no-argument constructor leaves
 * both null, the other sets both at once.
 */
package com.norroria.flydatabase.model;

/**
 * The available-features JSON, kept in a single row.
 */
public class AvailableFeatures {

    private String id;
    private String featureData;

    public AvailableFeatures() {
    }

    public AvailableFeatures(String id, String featureData) {
        this.id = id;
        this.featureData = featureData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeatureData() {
        return featureData;
    }

    public void setFeatureData(String featureData) {
        this.featureData = featureData;
    }
}
