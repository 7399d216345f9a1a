/*
 * Holds the login result: a code, the logged-in User, and settings returned alongside them. The
 * constructor fills eight of the fourteen fields. The other six stay 0 until their setters run:
 * gm_distance_reload, gm_zoom_initial, messenger_voice_max_secs, first_view, gm_zoom_reload and
 * laidar_cluster_show_max. The class is Serializable, and so is User, so the nested user is
 * written out with it. There is no no-argument constructor. Another class named Info exists in the
 * Members package, so imports must choose the right one.
 */
package com.daldelia.swingers.app.models.Login;

import java.io.Serializable;

public class Info implements Serializable{

    private int code;
    private int gm_maxzoom;
    /**
     * The User is held by reference. The object returned by getUser is the stored one, so changes
     * made to it show through this Info.
     */
    private User user;
    private int gm_distance_reload;
    private int interval_gps_radar;
    private int interval_gps_app;
    private String profile_photo_path;
    private int messenger_max_photo_size;
    /**
     * client_token is an ordinary String field, so it is serialized along with every other field
     * of this object.
     */
    private String client_token;
    private int gm_zoom_initial;
    private int messenger_voice_max_secs;
    private int first_view;
    private int gm_zoom_reload;
    private int laidar_cluster_show_max;

    /**
     * The parameter order differs from the field order: profile_photo_path comes before
     * client_token, and interval_gps_radar before interval_gps_app. Each of these pairs shares a
     * type, so swapping the arguments still compiles and silently puts the values in the wrong
     * fields. For example, passing 30 then 60 sets interval_gps_radar to 30 and interval_gps_app
     * to 60.
     */
    public Info(int code, int gm_maxzoom, User user, String profile_photo_path, String client_token, int messenger_max_photo_size, int interval_gps_radar, int interval_gps_app) {
        this.code = code;
        this.gm_maxzoom = gm_maxzoom;
        this.user = user;
        this.profile_photo_path = profile_photo_path;
        this.client_token = client_token;
        this.messenger_max_photo_size = messenger_max_photo_size;
        this.interval_gps_radar = interval_gps_radar;
        this.interval_gps_app = interval_gps_app;
    }

    public String getClient_token() {
        return client_token;
    }

    public void setClient_token(String client_token) {
        this.client_token = client_token;
    }

    public String getProfile_photo_path() {
        return profile_photo_path;
    }

    public void setProfile_photo_path(String profile_photo_path) {
        this.profile_photo_path = profile_photo_path;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getGm_distance_reload() {
        return gm_distance_reload;
    }

    public void setGm_distance_reload(int gm_distance_reload) {
        this.gm_distance_reload = gm_distance_reload;
    }

    public int getInterval_gps_radar() {
        return interval_gps_radar;
    }

    public void setInterval_gps_radar(int interval_gps_radar) {
        this.interval_gps_radar = interval_gps_radar;
    }

    public int getInterval_gps_app() {
        return interval_gps_app;
    }

    public void setInterval_gps_app(int interval_gps_app) {
        this.interval_gps_app = interval_gps_app;
    }

    public int getGm_maxzoom() {
        return gm_maxzoom;
    }

    public void setGm_maxzoom(int gm_maxzoom) {
        this.gm_maxzoom = gm_maxzoom;
    }

    public int getMessenger_max_photo_size() {
        return messenger_max_photo_size;
    }

    public void setMessenger_max_photo_size(int messenger_max_photo_size) {
        this.messenger_max_photo_size = messenger_max_photo_size;
    }

    public int getGm_zoom_initial() {
        return gm_zoom_initial;
    }

    public void setGm_zoom_initial(int gm_zoom_initial) {
        this.gm_zoom_initial = gm_zoom_initial;
    }

    public int getMessenger_voice_max_secs() {
        return messenger_voice_max_secs;
    }

    public void setMessenger_voice_max_secs(int messenger_voice_max_secs) {
        this.messenger_voice_max_secs = messenger_voice_max_secs;
    }

    public int getFirst_view() {
        return first_view;
    }

    public void setFirst_view(int first_view) {
        this.first_view = first_view;
    }

    public int getGm_zoom_reload() {
        return gm_zoom_reload;
    }

    public void setGm_zoom_reload(int gm_zoom_reload) {
        this.gm_zoom_reload = gm_zoom_reload;
    }

    public int getLaidar_cluster_show_max() {
        return laidar_cluster_show_max;
    }

    public void setLaidar_cluster_show_max(int laidar_cluster_show_max) {
        this.laidar_cluster_show_max = laidar_cluster_show_max;
    }
}
