/*
 * Keeps one static Volley queue, created lazily by the first instance, and adds JSON, image and
 * multipart requests to it. Each request gets the Referer header merged in by withReferer. The
 * public multipart methods build an HttpEntity from a JPEG bitmap or a file, and the private
 * overload sends that entity's bytes and content type as a POST body.
 */
package com.daldelia.swingers.app.controllers;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NoCache;
import com.daldelia.swingers.app.helper.BaseVolleyRequest;
import com.daldelia.swingers.app.helper.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends every call to the API through one process-wide Volley queue. The queue needs no Context,
 * so helpers that have none (LoggerApiHelper, SettingsFragment, ...) can use it too.
 */
public class ServiceController {

    private static RequestQueue requestQueue;

    public ServiceController() {
        // The class lock keeps two threads from each creating and starting a queue.
        synchronized (ServiceController.class) {
            if (requestQueue == null) {
                // NoCache means no response is ever served from a cache; HurlStack sends requests
                // over HttpURLConnection.
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                requestQueue.start();
            }
        }
    }

    public ServiceController(Context context) {
        // The Context is ignored; the queue is the same either way.
        this();
    }

    public void jsonObjectRequest(String url, int method, final Map<String, String> params, final Map<String, String> headers,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        requestQueue.add(new BaseVolleyRequest(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // With null params this falls back to BaseVolleyRequest's own getParams.
                return params != null ? params : super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Header values from the caller are kept, and a caller entry with the Referer name
                // is overwritten.
                return withReferer(headers);
            }
        });
    }

    // The bitmap goes up as a JPEG in the "image" part.
    public void multipartRequest(String url, Bitmap bitmap, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bitmap is compressed at JPEG quality 90 into memory before the entity is built.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        multipartRequest(url, MultipartEntityBuilder.create()
                .addBinaryBody("image", jpeg.toByteArray(), ContentType.create("image/jpeg"), "image.jpg")
                .build(), listener, errorListener);
    }

    // The file at filePath goes up in the "voice" part.
    public void multipartRequest(String url, String filePath, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        multipartRequest(url, MultipartEntityBuilder.create()
                .addBinaryBody("voice", new File(filePath))
                .build(), listener, errorListener);
    }

    public void imageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // A maximum width and height of 0 make Volley decode the image at full size, with 4 bytes
        // per pixel under ARGB_8888.
        requestQueue.add(new ImageRequest(url, listener, 0, 0, Bitmap.Config.ARGB_8888, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return withReferer(null);
            }
        });
    }

    private void multipartRequest(String url, final HttpEntity entity, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        requestQueue.add(new BaseVolleyRequest(com.android.volley.Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // The entity's content type carries the multipart boundary, so it has to match the
                // body written below.
                return entity.getContentType().getValue();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try {
                    entity.writeTo(body);
                } catch (IOException e) {
                    // getBody may throw only AuthFailureError, so a write failure is passed on as
                    // one with the same message.
                    throw new AuthFailureError(e.getMessage());
                }
                return body.toByteArray();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return withReferer(null);
            }
        });
    }

    private static Map<String, String> withReferer(Map<String, String> headers) {
        // A fresh map is built each time, so the caller's map is never changed.
        Map<String, String> all = new HashMap<String, String>();
        if (headers != null) {
            all.putAll(headers);
        }
        all.put(Utils.REFERER_KEY, Utils.REFERER_VAL);
        return all;
    }
}
