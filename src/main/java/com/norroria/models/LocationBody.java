/*
 * Holds a location message's latitude and longitude as mutable doubles. It is Serializable and
 * marked @Keep, so shrinking tools leave the class and its members as named.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Latitude and longitude of a location message, as sent in the message body.
 */
@Keep
public final class LocationBody implements Serializable {

    private double latitude;

    private double longitude;

    /**
     * No range check is made, so any double value is stored as given.
     */
    public LocationBody(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
