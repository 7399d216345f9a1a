/*
 * Mutable record for one travel entry: an id, coordinates, a location string, a list of ages, a
 * how_far integer, details and date range texts, plus an isOptions flag. The constructor fills
 * every field except isOptions, which starts false and changes only through setIsOptions.
 */
package com.daldelia.swingers.app.models.TravelCalendar;

import java.util.List;

public class TravelList {
    private int travel_id;
    private double lon;
    private String location;
    private List<Integer> age;
    private int how_far;
    private String travel_details;
    private String date_range;
    private double lat;
    private boolean isOptions;

    /**
     * Arguments put lon second and lat last, so a caller passing latitude before longitude swaps
     * them without any error; the age list is kept by reference, not copied.
     */
    public TravelList(int travel_id, double lon, String location, List<Integer> age, int how_far, String travel_details, String date_range, double lat) {
        this.travel_id = travel_id;
        this.lon = lon;
        this.location = location;
        this.age = age;
        this.how_far = how_far;
        this.travel_details = travel_details;
        this.date_range = date_range;
        this.lat = lat;
    }

    /**
     * The id accessors read and write travel_id under the shorter names getId and setId.
     */
    public int getId() {
        return travel_id;
    }

    public void setId(int travel_id) {
        this.travel_id = travel_id;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<Integer> getAge() {
        return age;
    }

    public void setAge(List<Integer> age) {
        this.age = age;
    }

    public int getHow_far() {
        return how_far;
    }

    public void setHow_far(int how_far) {
        this.how_far = how_far;
    }

    public String getTravel_details() {
        return travel_details;
    }

    public void setTravel_details(String travel_details) {
        this.travel_details = travel_details;
    }

    public String getDate_range() {
        return date_range;
    }

    public void setDate_range(String date_range) {
        this.date_range = date_range;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public boolean isOptions() {
        return isOptions;
    }

    /**
     * The setter name differs from the getter isOptions; the flag is not a constructor argument
     * and is false on every new object.
     */
    public void setIsOptions(boolean isOptions) {
        this.isOptions = isOptions;
    }
}
