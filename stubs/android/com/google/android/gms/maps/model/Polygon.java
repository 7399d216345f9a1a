// Stand-in for Google Maps' Polygon: a polygon on the map that can be hidden or removed; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Polygon {

    private boolean visible;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(PolygonOptions options) {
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
