/*
 * Turns a raw HTTP response into a JSONObject for a Volley request and hands the result to the
 * listener pair given at construction. Volley calls parseNetworkResponse on a worker thread, then
 * calls deliverResponse or deliverError on the main thread; both of these only forward to the
 * stored listeners. Any decoding or parsing failure becomes a ParseError, so callers see it
 * through the error listener.
 */
package com.daldelia.swingers.app.helper;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVolleyRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;
    /**
     * Stored so that deliverError can forward to the same listener that was passed to super.
     */
    private final Response.ErrorListener mErrorListener;
    private Gson gson = new Gson();

    public BaseVolleyRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public BaseVolleyRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Convenience form that always issues a GET.
        super(Method.GET, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> resultResponse = null;
        try {
            // Decodes the body with the charset named in the Content-Type header; HttpHeaderParser
            // falls back to ISO-8859-1 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                Log.d("",e.getMessage());
                // Malformed JSON, a top-level array such as "[1]", or an empty body all end here
                // as a ParseError that carries the raw response.
                return Response.error(new ParseError(response));
            }
            // The cache entry is built from the response headers, so Volley's cache can reuse this
            // result.
            resultResponse = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            resultResponse = Response.error(new ParseError(e));
        } catch (Exception e) {
            // Catches anything else thrown while decoding, such as an unsupported charset, so
            // parsing never throws out to Volley.
            resultResponse = Response.error(new ParseError(e));
        }
        return resultResponse;
    }

    @Override
    protected void deliverResponse(JSONObject response)
    {
        mListener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }
}
