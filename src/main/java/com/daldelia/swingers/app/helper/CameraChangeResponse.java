/*
 * Callback that receives a map camera's position after the camera changes.
 */
package com.daldelia.swingers.app.helper;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraChangeResponse
{
	void onCameraChangeResponse(CameraPosition cameraPosition);
}
