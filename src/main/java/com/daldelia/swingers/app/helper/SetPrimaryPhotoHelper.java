/*
 * Posts profile_picture_set_main with the client token and the last element that
 * Utils.separeteValues returns for the image name. The outcome is reported only through two empty
 * protected hooks, which subclasses override to react to success or failure.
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

public class SetPrimaryPhotoHelper implements Response.Listener<JSONObject>,
        Response.ErrorListener {

    private Context _activity;

    public SetPrimaryPhotoHelper(Context activity) {
        _activity = activity;
    }

    public void setPrimary(String client_token, String image_name) {
        // The last array element becomes the file query parameter.
        String[] name = Utils.separeteValues(image_name, "\\/");

        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String, String>();
        //send request
        url.append(_activity.getString(R.string.api_url))
           .append("profile_picture_set_main?client_token=")
           .append(client_token).append("&file=").append(name[name.length - 1]);

        ServiceController serviceController = new ServiceController(_activity);
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every error, whether a 401, a server error or no response, is reported the same way
        // without being inspected.
        errorSetResponse();
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // The JSON body is ignored; any parsed reply counts as success.
        successSetResponse();
    }

    /**
     * Does nothing by default; subclasses override these to update their UI.
     */
    protected void successSetResponse() {}

    protected void errorSetResponse() {}
}
