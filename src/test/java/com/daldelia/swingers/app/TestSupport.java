package com.daldelia.swingers.app;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in servers in a process of their own, and waiting for the
 * app's network answers while the main looper runs.
 */
public class TestSupport {

    private static Process standIns;

    /** The app's setting for its API server: the stand-in listens there, the messenger on the next port. */
    public static String apiUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_url);
    }

    /** Starts stubs/server's servers unless they already listen where api_url points. */
    public static synchronized void startStandIns() throws Exception {
        if (listening()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        standIns = new ProcessBuilder(java, "-Dstandin.port=" + new URL(apiUrl()).getPort(),
                "-cp", System.getProperty("java.class.path"), "standin.Servers").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIns::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            fail("the stand-in servers did not start");
        }
    }

    private static boolean listening() throws IOException {
        int port = new URL(apiUrl()).getPort();
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static final String PASSWORD = "secret1";
    private static int accounts = 0;

    /** Calls the API stand-in as the app does (POST, parameters in the query) and reads the answer. */
    public static JSONObject api(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl() + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** Signs up a new member (gender 0 man, 1 woman, 2 couple) at a place, and returns its login answer. */
    public static JSONObject newAccount(int gender, double lat, double lon) throws Exception {
        String name = "m" + (System.currentTimeMillis() % 1000000) + "x" + (++accounts);
        return api("signup?accounttype=" + gender + "&name=" + name + "&nemail=" + name + "@mail.example&cnemail="
                + name + "@mail.example&password=" + PASSWORD + "&lat=" + lat + "&lon=" + lon).getJSONObject("info");
    }

    /** The app acts as this member: puts the login answer (its info) in "myprefs" as LoginActivity does. */
    public static void actAs(JSONObject info) throws Exception {
        JSONObject user = info.getJSONObject("user");
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("client_token", info.getString("client_token"))
                .putString("db_id", user.getString("db_id"))
                .putString("account_id", user.getString("account_id"))
                .putInt("gender", user.getInt("gender"))
                .putString("lat", user.getString("lat"))
                .putString("lon", user.getString("lon"))
                .putString("PICTURES_URL_KEY", info.getString("profile_photo_path"))
                .commit();
    }

    /** The user has granted what the app asks for at its start. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
