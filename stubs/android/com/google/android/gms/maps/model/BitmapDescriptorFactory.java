// Stand-in for Google Maps' BitmapDescriptorFactory: descriptors from a resource, a bitmap, a file path or a default-marker hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * These work before any map is ready, unlike Google Maps' factory.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource 0x" + Integer.toHexString(resourceId));
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor("bitmap " + image.getWidth() + "x" + image.getHeight());
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor("path " + absolutePath);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor("default marker, hue " + hue);
    }
}
