// Stand-in for Google Maps' Polyline: a line on the map that can be hidden or removed; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Polyline {

    private boolean visible;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        visible = options.isVisible();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Takes it off the map for good. */
    public void remove() {
        visible = false;
    }
}
