/*
 * Shows the dialog, then copies the first URL's stream in 8 KB chunks to the named file on a
 * background thread. Progress is published as a percentage whenever the size is known. Any
 * exception ends the copy and its text becomes the result, and onPostExecute dismisses the dialog
 * either way.
 */
package com.daldelia.swingers.app.helper;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a voice file to <external storage>/sdc/Audio/<name>, showing its progress in the
 * dialog; the dialog is always dismissed at the end (the chat plays the file on dismissal).
 */
public class DownloadFileAsync extends AsyncTask<String, Integer, String> {

    private final ProgressDialog dialog;
    private final String fileName;

    public DownloadFileAsync(ProgressDialog dialog, String fileName) {
        this.dialog = dialog;
        this.fileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // getContentLength is -1 when the server gives no length, and then no progress is
            // published.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            // A missing sdc/Audio directory makes this constructor throw, which ends up in the
            // catch below.
            OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/sdc/Audio/" + fileName);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
                if (length > 0) {
                    // total is a long, so total * 100 cannot overflow: 8192 of 16384 bytes gives
                    // 50.
                    publishProgress((int) (total * 100 / length));
                }
            }
            out.close();
            in.close();
        } catch (Exception e) {
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread and switches the dialog to a determinate 0–100 bar on the first
        // update.
        dialog.setIndeterminate(false);
        dialog.setMax(100);
        dialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String error) {
        // The result string is not inspected; success and failure both just close the dialog.
        dialog.dismiss();
    }
}
