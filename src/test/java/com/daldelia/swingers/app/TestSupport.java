package com.daldelia.swingers.app;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in servers in a process of their own, and waiting for the
 * app's network answers while the main looper runs.
 */
public class TestSupport {

    /**
     * Kept for the shutdown hook. It stays null when the servers were already listening.
     */
    private static Process standIns;

    /** The app's setting for its API server: the stand-in listens there, the messenger on the next port. */
    public static String apiUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_url);
    }

    /** Starts stubs/server's servers unless they already listen where api_url points. */
    public static synchronized void startStandIns() throws Exception {
        // Runs before the listening check, so it happens on every call, even when the servers are
        // already up.
        dropLostAnswers();
        // An earlier test in this JVM, or another process, may already have them listening, and a
        // second start is skipped.
        if (listening()) {
            return;
        }
        // Uses the same Java and class path as the tests, so standin.Servers is found on that
        // path.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The port comes from api_url, for example 8080 for an api_url on port 8080. A URL without
        // a port gives -1.
        standIns = new ProcessBuilder(java, "-Dstandin.port=" + new URL(apiUrl()).getPort(),
                "-cp", System.getProperty("java.class.path"), "standin.Servers").inheritIO().start();
        // Stops the servers when the JVM exits, since they outlive the test that started them.
        Runtime.getRuntime().addShutdownHook(new Thread(standIns::destroy));
        // Waits up to 300 rounds of 100 ms, about 30 seconds, for the port to open.
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            fail("the stand-in servers did not start");
        }
    }

    private static boolean listening() throws IOException {
        int port = new URL(apiUrl()).getPort();
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static final String PASSWORD = "secret1";
    /**
     * Counts the accounts made in this JVM, so names made in the same millisecond still differ.
     */
    private static int accounts = 0;

    /**
     * Nothing is sent yet; the request goes out when its status or body is first read.
     */
    private static HttpURLConnection post(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl() + pathAndQuery).openConnection();
        connection.setRequestMethod("POST");
        return connection;
    }

    /** The HTTP status of a call to the API stand-in. */
    public static int status(String pathAndQuery) throws Exception {
        return post(pathAndQuery).getResponseCode();
    }

    /** Calls the API stand-in as the app does (POST, parameters in the query) and reads the answer. */
    public static JSONObject api(String pathAndQuery) throws Exception {
        HttpURLConnection connection = post(pathAndQuery);
        // Statuses of 400 and up carry their body on the error stream, and getInputStream would
        // throw for them.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The body must be a JSON object; anything else throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** Signs up a new member (gender 0 man, 1 woman, 2 couple) at a place, and returns its login answer. */
    public static JSONObject newAccount(int gender, double lat, double lon) throws Exception {
        // Up to six digits of the clock plus the counter, for example m123456x1, so separate runs
        // rarely reuse a name.
        String name = "m" + (System.currentTimeMillis() % 1000000) + "x" + (++accounts);
        return api("signup?accounttype=" + gender + "&name=" + name + "&nemail=" + name + "@mail.example&cnemail="
                + name + "@mail.example&password=" + PASSWORD + "&lat=" + lat + "&lon=" + lon).getJSONObject("info");
    }

    /** Puts a login answer's info in the app's preferences, as LoginActivity does: the app acts as that member. */
    public static void actAs(JSONObject info) throws Exception {
        JSONObject user = info.getJSONObject("user");
        // Keys must match those the app reads from "myprefs". db_id and messenger_version are
        // stored as strings even though the answer holds numbers. commit writes them before the
        // test goes on.
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("client_token", info.getString("client_token"))
                .putString("db_id", String.valueOf(user.getInt("db_id")))
                .putString("account_id", user.getString("account_id"))
                .putString("primary_photo", user.getString("primary_photo"))
                .putInt("gender", user.getInt("gender"))
                .putString("lat", user.getString("lat"))
                .putString("lon", user.getString("lon"))
                .putString("messenger_server", user.getString("messenger_server"))
                .putString("messenger_conn_id", user.getString("messenger_conn_id"))
                .putString("messenger_id1", user.getString("messenger_id1"))
                .putString("messenger_version", String.valueOf(user.getInt("messenger_version")))
                .putString("PICTURES_URL_KEY", info.getString("profile_photo_path"))
                .putInt("messenger_max_photo_size", info.getInt("messenger_max_photo_size"))
                .putInt("messenger_voice_max_secs", info.getInt("messenger_voice_max_secs"))
                .commit();
    }

    /**
     * Connects a member other than the app's to the messenger stand-in, as MessengerService does;
     * every "message" event it gets is added to received.
     */
    public static Socket messenger(JSONObject info, final List<JSONObject> received) throws Exception {
        JSONObject user = info.getJSONObject("user");
        IO.Options opts = new IO.Options();
        // forceNew gives each call its own connection, so two members in one test never share a
        // socket.
        opts.forceNew = true;
        opts.query = "DB_ID=" + user.getInt("db_id") + "&ConnID=" + user.getString("messenger_conn_id")
                + "&ID1=" + user.getString("messenger_id1") + "&v=" + user.getInt("messenger_version");
        Socket socket = IO.socket(user.getString("messenger_server"), opts);
        // Socket events arrive on the socket's own thread, so thread-safe lists let waitUntil read
        // them from the test thread.
        final List<Boolean> connected = new CopyOnWriteArrayList<Boolean>();
        socket.on(Socket.EVENT_CONNECT, args -> connected.add(true));
        socket.on("message", args -> received.add((JSONObject) args[0]));
        socket.connect();
        // Waits up to about 30 seconds while running the main looper.
        waitUntil("the messenger connection", () -> !connected.isEmpty());
        return socket;
    }

    /** That member writes a chat message to the member toDbId and sees its echo. */
    public static void say(JSONObject info, int toDbId, String text) throws Exception {
        List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
        Socket socket = messenger(info, received);
        // DB_ID is the recipient's id, sent as a string.
        socket.emit("message", new JSONObject().put("message", text).put("DB_ID", String.valueOf(toDbId)));
        // Disconnects only after a "message" event comes back, which shows the server handled the
        // message.
        waitUntil("the echo", () -> !received.isEmpty());
        socket.disconnect();
    }

    /** The user has granted what the app asks for at its start. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive on it. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // 1500 rounds of a 20 ms sleep take about 30 seconds, plus the time spent running the
        // looper.
        for (int i = 0; i < 1500; i++) {
            // Runs what is queued on the main looper now, including answers the network threads
            // have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper until every call the app has sent to the API has had its answer delivered. */
    public static void waitForAnswers() throws Exception {
        // Taken once; the queue changes this set in place, so it stays current.
        Set<?> inFlight = callsInFlight();
        waitUntil("the app's answers", () -> {
            // Volley changes this set under its own lock, so reading it under the same lock sees a
            // consistent state.
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
    }

    /** The app's one request queue (ServiceController makes it with its first instance). */
    private static RequestQueue requestQueue() throws Exception {
        // Making an instance ensures the static queue exists before it is read.
        new ServiceController();
        // Read by reflection, so renaming the static field makes getDeclaredField throw
        // NoSuchFieldException.
        Field queue = ServiceController.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(null);
    }

    private static Set<?> callsInFlight() throws Exception {
        // A private Volley field. If its name differs, getDeclaredField throws
        // NoSuchFieldException.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        return (Set<?>) current.get(requestQueue());
    }

    /**
     * The app's request queue outlives a test, but Robolectric resets the main looper after each one:
     * an answer posted to it as the last test ended is never delivered, so its call never leaves the
     * queue and would hold up every later waitForAnswers.
     */
    private static void dropLostAnswers() throws Exception {
        Set<?> inFlight = callsInFlight();
        synchronized (inFlight) {
            // A call marked delivered but still in the set is one whose posted answer never ran.
            // Calls still waiting on the network are kept.
            inFlight.removeIf(call -> ((Request<?>) call).hasHadResponseDelivered());
        }
    }

    /** From now on, the address of every call the app sends to the API is added to the list returned. */
    public static List<String> sentUrls() throws Exception {
        // Thread-safe, since the test reads the list while calls finish.
        List<String> urls = new CopyOnWriteArrayList<String>();
        // The listener stays on the shared queue for the rest of the run, so this list keeps
        // growing during later tests.
        requestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** The page of a list row's ViewPager that is the item (0) or its options (1). */
    public static View rowPage(ListView list, int row, int page) {
        // getChildAt counts only the rows on screen, hence the offset by the first visible
        // position. A row that is off screen gives null here.
        ViewPager pager = (ViewPager) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.view_pager);
        // The pager's children are in no set order, so the page is picked by which marker view is
        // visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(page == 0 ? R.id.item_layout : R.id.swipe_options).getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        // Neither of the pager's children shows the wanted view.
        throw new AssertionError("no page " + page);
    }
}
