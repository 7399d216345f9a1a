/*
 * Wraps one map point and the strings shown for it, so the maps clustering library can group it.
 * ClusterItem needs only getPosition, which returns the LatLng given to the constructor. Every
 * field is final and assigned once, so an instance never changes after it is built.
 */
package com.daldelia.swingers.app.models.Map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class CustomMarker implements ClusterItem {
    /**
     * mPosition is private and read only through getPosition. Every other field is public final
     * and read directly by callers.
     */
    private final LatLng mPosition;
    public final String name;
    public final String profilePhoto;
    /**
     * gender is the only int among the display fields; everything else stays a String as received.
     */
    public final int gender;
    public final String dbId;
    public final String ages;
    public final String howFar;
    public final String photoCount;
    public final String travel_details;
    public final String date_range;

    /**
     * db_id is stored as dbId. Counts and distances arrive as Strings and are not parsed here.
     */
    public CustomMarker(LatLng position, String name, String profilePhoto, int gender, String db_id, String ages, String howFar, String photoCount, String travel_details, String date_range){
        mPosition = position;
        this.name = name;
        this.profilePhoto = profilePhoto;
        this.gender = gender;
        this.dbId = db_id;
        this.ages = ages;
        this.howFar = howFar;
        this.photoCount = photoCount;
        this.travel_details = travel_details;
        this.date_range = date_range;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
