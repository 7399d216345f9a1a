/*
 * Uploads a Bitmap for a chat screen as a multipart request and hands the JSON reply or the error
 * to the ChatActivity, with a 401 sent to Utils.checkLocal instead.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.activities.ChatActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImage extends ContextWrapper implements Response.Listener<JSONObject>, Response.ErrorListener {

    private ChatActivity activity;
    private Utils utils = new Utils();

    public UploadImage(ChatActivity activity,Context context){
        super(context);
        this.activity = activity;
    }

    public  void uploadImage(String url, Bitmap bitmap){
        // A new controller, built with the activity, is created for each upload.
        ServiceController serviceController = new ServiceController(activity);
        serviceController.multipartRequest(url, bitmap, this, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.OnResponseUploadImage(response);
    }

    /**
     * As in UploadAudio, only a 401 is kept from the activity, and failures with no network
     * response are forwarded too.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.statusCode == 401){
            try {
                utils.checkLocal(getApplicationContext()); //si el token del usuario ya caduco
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else{
            activity.OnResponseErrorUploadImage(error);
        }
    }
}
