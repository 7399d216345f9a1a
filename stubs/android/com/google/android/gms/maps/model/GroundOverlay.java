// Stand-in for Google Maps' GroundOverlay: a ground overlay on the map that can be hidden or removed; nothing is drawn.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private boolean visible;

    /** Made by GoogleMap.addGroundOverlay. */
    public GroundOverlay(GroundOverlayOptions options) {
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
