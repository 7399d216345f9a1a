/*
 * Holds the logged-in member's account data as mutable fields, each with one getter and one
 * setter. The constructor takes fifteen of the eighteen fields, in an order that roughly reverses
 * the field order. lon, lat and app_pic_counter are not among them, so they stay null, null and 0
 * until set. The class is Serializable so it can travel inside the login Info.
 */
package com.daldelia.swingers.app.models.Login;

import java.io.Serializable;

public class User implements Serializable{

    private int db_id;
    private String account_id;
    private int country_code;
    private String country_name;
    private String city;
    private int gender;
    private String swingstatus;
    /**
     * trial and expired are ints rather than booleans, and no range is enforced, so any integer is
     * accepted.
     */
    private int trial;
    private int expired;
    private String messenger_server;
    private String messenger_conn_id;
    private String messenger_id1;
    private int messenger_version;
    private String unit;
    private String primary_photo;
    /**
     * lon and lat are kept as Strings, so a caller that needs coordinates must parse them and
     * handle null or malformed text itself.
     */
    private String lon;
    private String lat;
    /**
     * app_pic_counter is absent from the constructor and is only ever set through
     * setApp_pic_counter.
     */
    private int app_pic_counter;

    /**
     * Many neighbouring parameters share a type, so a misordered call still compiles.
     * messenger_conn_id, messenger_id1 and messenger_server are all Strings, and expired then
     * trial are both ints. Calls must follow this parameter order, not the field order. For
     * example, passing 1 then 0 in those slots sets expired to 1 and trial to 0.
     */
    public User(int db_id, String primary_photo, String unit, int messenger_version, String messenger_conn_id, String messenger_id1, String messenger_server, int expired, int trial, String swingstatus, int gender, String city, String country_name, int country_code, String account_id) {
        this.db_id = db_id;
        this.primary_photo = primary_photo;
        this.unit = unit;
        this.messenger_version = messenger_version;
        this.messenger_conn_id = messenger_conn_id;
        this.messenger_id1 = messenger_id1;
        this.messenger_server = messenger_server;
        this.expired = expired;
        this.trial = trial;
        this.swingstatus = swingstatus;
        this.gender = gender;
        this.city = city;
        this.country_name = country_name;
        this.country_code = country_code;
        this.account_id = account_id;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public int getCountry_code() {
        return country_code;
    }

    public void setCountry_code(int country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSwingstatus() {
        return swingstatus;
    }

    public void setSwingstatus(String swingstatus) {
        this.swingstatus = swingstatus;
    }

    public int getTrial() {
        return trial;
    }

    public void setTrial(int trial) {
        this.trial = trial;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public String getMessenger_server() {
        return messenger_server;
    }

    public void setMessenger_server(String messenger_server) {
        this.messenger_server = messenger_server;
    }

    public String getMessenger_conn_id() {
        return messenger_conn_id;
    }

    public void setMessenger_conn_id(String messenger_conn_id) {
        this.messenger_conn_id = messenger_conn_id;
    }

    public String getMessenger_id1() {
        return messenger_id1;
    }

    public void setMessenger_id1(String messenger_id1) {
        this.messenger_id1 = messenger_id1;
    }

    public int getMessenger_version() {
        return messenger_version;
    }

    public void setMessenger_version(int messenger_version) {
        this.messenger_version = messenger_version;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrimary_photo() {
        return primary_photo;
    }

    public void setPrimary_photo(String primary_photo) {
        this.primary_photo = primary_photo;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public int getApp_pic_counter() {
        return app_pic_counter;
    }

    public void setApp_pic_counter(int app_pic_counter) {
        this.app_pic_counter = app_pic_counter;
    }
}
