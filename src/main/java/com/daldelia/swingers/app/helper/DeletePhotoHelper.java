/*
 * Deletes one profile photo on the server and signals the outcome through two empty hook methods
 * that subclasses override. deletePhoto trims the image name to its last split element and sends a
 * POST, and this object receives the reply as both listeners.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;

import java.util.HashMap;

import org.json.JSONObject;

public class DeletePhotoHelper implements Response.Listener<JSONObject>, Response.ErrorListener {

    private Context _activity;

    public DeletePhotoHelper(Context activity){
        _activity = activity;
    }

    public void deletePhoto(String client_token, String image_name){

        // Only the last element of the split result is used as the photo parameter, and it is
        // appended unencoded.
        String[] fileName = Utils.separeteValues(image_name, "\\/");

        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String, String>();

        url.append(_activity.getString(R.string.api_url));
        url.append("profile_pictures_delete?client_token=" + client_token);
        url.append("&photo=" + fileName[fileName.length - 1]);

        ServiceController serviceController = new ServiceController(_activity);
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this );
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        errorDeleteResponse();
    }

    @Override
    public void onResponse(JSONObject response) {
        successDeleteResponse();
    }

    /**
     * Runs on any Volley failure. It is empty here, so a subclass must override it to react.
     */
    protected void errorDeleteResponse(){}

    /**
     * Runs for any parsed reply, whatever the JSON says, because onResponse does not inspect the
     * body.
     */
    protected void successDeleteResponse(){}

}
