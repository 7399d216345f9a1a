// Stand-in for Google Maps' Projection: Web-Mercator maths between LatLng and the pixels of the map's nominal viewport, for one camera position.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Width and height of the whole world, in pixels, at zoom 0. */
    private static final double TILE_SIZE = 256.0;

    private final double centerX;
    private final double centerY;
    private final double worldSize;

    Projection(CameraPosition camera) {
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
        worldSize = TILE_SIZE * Math.pow(2.0, camera.zoom);
    }

    /**
     * Pixels are measured in the GoogleMap.VIEWPORT_WIDTH by VIEWPORT_HEIGHT box, not in the map
     * view's own size as Google Maps measures them.
     */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        // the nearer copy of the point across the 180th meridian
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(location.latitude) - centerY;
        return new Point((int) Math.round(GoogleMap.VIEWPORT_WIDTH / 2.0 + dx * worldSize),
                (int) Math.round(GoogleMap.VIEWPORT_HEIGHT / 2.0 + dy * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + (point.x - GoogleMap.VIEWPORT_WIDTH / 2.0) / worldSize;
        double y = centerY + (point.y - GoogleMap.VIEWPORT_HEIGHT / 2.0) / worldSize;
        y = Math.max(0.0, Math.min(1.0, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(GoogleMap.VIEWPORT_WIDTH, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, GoogleMap.VIEWPORT_HEIGHT));
        LatLng nearRight = fromScreenLocation(new Point(GoogleMap.VIEWPORT_WIDTH, GoogleMap.VIEWPORT_HEIGHT));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (about 85.05 degrees north). */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }
}
