/*
 * Mutable holder filled through setters: the request's longitude and latitude, its start time and
 * the list of nearby places, which stays null until setLocList is called.
 */
package com.tencent.zebra.util.data.database;

import java.util.ArrayList;
import java.util.List;

/**
 * One location fix: the coordinates of the request and the places found around them.
 */
public class LocationInfoItem {

    private double longitude;
    private double latitude;
    private List<LocNameAndType> locList;
    /**
     * Written only by setStartTime and clone and shown in toString; no getter reads it.
     */
    private long startTime;

    public List<LocNameAndType> getLocList() {
        return locList;
    }

    public void setLocList(List<LocNameAndType> locList) {
        this.locList = locList;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The copy gets its own list, so places added to it leave the source untouched.
     */
    public Object clone(LocationInfoItem item) throws CloneNotSupportedException {
        LocationInfoItem copy = new LocationInfoItem();
        copy.longitude = item.longitude;
        copy.latitude = item.latitude;
        copy.startTime = item.startTime;
        copy.locList = item.locList == null ? null : new ArrayList<LocNameAndType>(item.locList);
        return copy;
    }

    @Override
    public String toString() {
        return "LocationInfoItem{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", startTime=" + startTime +
                ", locList=" + locList +
                '}';
    }
}
