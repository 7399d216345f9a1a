/*
 * Sends one file as a multipart POST on a background thread and reports percent progress to a bar
 * and a text view on the UI thread. doInBackground returns either the response body or the text of
 * an IOException. onPostExecute parses that text as JSON and calls the listener with requestTag
 * only when Utils.checkErrorMessages accepts it. If parsing fails, it shows a generic error toast
 * instead.
 */
package com.daldelia.swingers.app.helper;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldelia.swingers.app.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Uploads one file in the "image" part of a multipart POST, showing its progress, and tells the
 * listener the request tag when the server accepted it.
 */
public class UploadFileToServer extends AsyncTask<Void, Integer, String> {

    private static final String TAG = UploadFileToServer.class.getSimpleName();

    private final String url;
    private final ProgressBar progressBar;
    private final TextView txtPercentage;
    private final File file;
    private final SuccessServerResponse listener;
    private final String requestTag;
    private final Utils utils = new Utils();
    /**
     * Set in doInBackground before the request runs; the progress callback divides by it.
     */
    private long totalSize = 0;

    public UploadFileToServer(String url, ProgressBar progressBar, TextView txtPercentage, File file,
                              SuccessServerResponse listener, String requestTag) {
        this.url = url;
        this.progressBar = progressBar;
        this.txtPercentage = txtPercentage;
        this.file = file;
        this.listener = listener;
        this.requestTag = requestTag;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setProgress(0);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        txtPercentage.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress[0]);
        txtPercentage.setText(progress[0] + "%");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    // num is taken as bytes sent out of totalSize: 512 of 2048 gives 0.25, which
                    // becomes 25 percent.
                    publishProgress((int) ((num / (float) totalSize) * 100));
                }
            });
            entity.addPart("image", new FileBody(file));
            // Measured after the part is added, so it covers the whole multipart body, and before
            // execute, during which the callback reads it.
            totalSize = entity.getContentLength();
            httppost.setEntity(entity);

            HttpResponse response = httpclient.execute(httppost);
            return EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            // The exception text is returned in place of a body. It is not JSON, so onPostExecute
            // ends up in its catch and shows the error toast.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "Response from server: " + result);
        txtPercentage.setVisibility(View.INVISIBLE);
        try {
            if (utils.checkErrorMessages(progressBar.getContext(), new JSONObject(result))) {
                listener.onSuccessResponse(requestTag);
            }
        } catch (Exception e) {
            utils.showToastMessage(progressBar.getContext(), R.string.app_error);
        }
    }
}
