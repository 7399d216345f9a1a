// Stand-in for Google Maps' Marker: a marker kept by its GoogleMap (position, title, snippet, icon, visibility, info window).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Keeps a marker's position, title, snippet, icon and visibility, and leaves the info window to
 * its GoogleMap. Unlike the library's Marker, it does not keep the alpha, anchors, rotation,
 * draggable or flat of its options, and it has no getters for them.
 */
public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            map.closeInfoWindow(this);
        }
    }

    /** Opens this marker's info window (closing any other); a hidden marker shows none. */
    public void showInfoWindow() {
        if (visible) {
            map.openInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowOpen(this);
    }

    public void remove() {
        map.removeMarker(this);
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }
}
