/*
 * Fetches a bitmap through ServiceController and shows it in the ImageView given at construction.
 * A failed fetch is only logged, and the view keeps whatever image it already had.
 */
package com.daldelia.swingers.app.helper;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.controllers.ServiceController;

public class CustomImageLoader implements Response.Listener<Bitmap>, Response.ErrorListener {

    private ImageView imageView;
    private ServiceController serviceController;

    public CustomImageLoader(ImageView view) {
        imageView = view;
    }

    public void loadImage(String imageUrl) {
        // Each call creates a new controller; the field keeps only the latest one.
        serviceController = new ServiceController();
        serviceController.imageRequest(imageUrl, this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("","");
    }

    @Override
    public void onResponse(Bitmap response) {
        // A null view lets the fetch run without displaying anything.
        if (imageView != null) {
            imageView.setImageBitmap(response);
        }
    }

}
