/*
 * Extends the map utility's ClusterManager to cap the map's zoom level and to pass every camera
 * change on to a CameraChangeResponse. On each camera change it first snaps the camera back to
 * maxZoom if it has gone past it, then lets the base class recluster, then calls the callback. The
 * map given to the constructor only reaches the base class, so setMap must be called before the
 * first camera change or map is null here.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.daldelia.swingers.app.helper.CameraChangeResponse;

public class CustomClusterManager<T extends ClusterItem>  extends ClusterManager {

    private GoogleMap map;
    /**
     * Stays 0 until setMaxZoom is called.
     */
    private int maxZoom;
    private CameraChangeResponse cameraChangeResponse;

    public void setMap(GoogleMap map) {
        this.map=map;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom=maxZoom;
    }

    public CustomClusterManager(Context context, GoogleMap map, CameraChangeResponse camera) {
        super(context, map);
        cameraChangeResponse = camera;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // Reads the map's live zoom rather than the passed position and rounds it: with maxZoom
        // 15, a zoom of 15.4 rounds to 15 and is left alone, while 15.5 rounds to 16 and triggers
        // the animation.
        int currentZoom = Math.round(map.getCameraPosition().zoom);

        if(currentZoom > maxZoom){
            map.animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
        }
        super.onCameraChange(cameraPosition);
        cameraChangeResponse.onCameraChangeResponse(cameraPosition);

    }


}
