/*
 * Uploads a recorded audio file for a chat screen and passes the result back to that screen.
 * uploadAudio sends the file through a new ServiceController as a multipart request. The Volley
 * callbacks forward the JSON reply or the error to the ChatActivity, except that a 401 goes to
 * Utils.checkLocal instead.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.activities.ChatActivity;
import com.daldelia.swingers.app.controllers.ServiceController;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAudio extends ContextWrapper implements Response.Listener<JSONObject>, Response.ErrorListener {

    private ChatActivity activity;
    private Utils utils = new Utils();

    public UploadAudio(ChatActivity activity, Context context){
        super(context);
        this.activity = activity;
    }

    /**
     * Sends the audio file at outputFile as a multipart request.
     */
    public  void uploadAudio(String url, String outputFile){
        // A new controller, built with the activity, is created for each upload.
        ServiceController serviceController = new ServiceController(activity);
        serviceController.multipartRequest(url, outputFile, this, this);
    }


    @Override
    public void onResponse(JSONObject response) {
        activity.OnResponseUploadAudio(response);
    }

    /**
     * A 401 never reaches the activity's error callback; every other failure does, including one
     * with no network response.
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
            activity.OnResponseErrorUploadAudio(error);
        }
    }
}
