/*
 * A serializable holder for a post's place; each setter stores its value unchanged, and the id can
 * be set but not read back.
 */
package com.fennera.tsu.dao;

import java.io.Serializable;

/**
 * The place a post was written at. Coordinates are kept as the strings the server sends; the id is
 * local to one parse.
 */
public class Location implements Serializable {

    private long id;
    /**
     * Kept as strings rather than numbers, so callers parse them before use and must expect null
     * when a coordinate was never set.
     */
    private String latitude;
    private String longitude;
    private String location_name;

    public void setId(long id) { this.id = id; }

    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }

    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }

    public String getLocation_name() { return location_name; }
    public void setLocation_name(String location_name) { this.location_name = location_name; }
}
