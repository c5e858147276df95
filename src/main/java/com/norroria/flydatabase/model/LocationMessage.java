/*
 * Holds a message id and coordinates as primitive doubles; a new object reads 0.0 for both, so an
 * unset location cannot be told apart from one at 0, 0 by value alone.
 */
package com.norroria.flydatabase.model;

/**
 * Location part of a message.
 */
public class LocationMessage {

    private String mid;
    private double latitude;
    private double longitude;

    public LocationMessage() {
    }

    public LocationMessage(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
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
