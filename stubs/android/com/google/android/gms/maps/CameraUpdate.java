// Stand-in for Google Maps' CameraUpdate: a move of the camera to a new target and/or zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** null keeps the current target / zoom. */
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return CameraPosition.fromLatLngZoom(target != null ? target : current.target,
                zoom != null ? zoom : current.zoom);
    }
}
