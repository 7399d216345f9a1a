/*
 * Tests the my-pictures and pending-pictures sections of MainActivity and the AddPictureActivity
 * that feeds them. Setup logs in one new account and writes its token, db_id, photo path and size
 * limit into myprefs, where the screens read them. Photos are uploaded and approved directly over
 * HTTP, so each screen opens onto known data; grid items are read as their stored paths,
 * db_id/file name. Menus, long-press actions, dialogs, pulls and activity results are driven by
 * hand. Outcomes are read back from the grid and from the API's photo_list.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My pictures (drawer 10) and pending pictures (drawer 11) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");

    /**
     * The login's client_token, stored for the app and used for direct API calls.
     */
    private String token;
    /**
     * The account's db_id; each grid item is this, a slash and a file name.
     */
    private String dbId;
    private String name;

    @Before
    public void logIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        JSONObject login = TestSupport.newAccount(2, 0, 0);
        token = login.getString("client_token");
        dbId = login.getJSONObject("user").getString("db_id");
        name = login.getJSONObject("user").getString("account_id");
        // Writes what the screens read: the token, the db_id, the prefix each cell's path is
        // appended to, and the upload size limit.
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("client_token", token)
                .putString("db_id", dbId)
                .putString("PICTURES_URL_KEY", login.getString("profile_photo_path"))
                .putInt("messenger_max_photo_size", login.getInt("messenger_max_photo_size"))
                .commit();
    }

    @Test
    public void showsMyApprovedAndMyPendingPhotos() throws Exception {
        // Three uploads, two approved: approved ones go to my pictures, the third stays pending.
        String first = upload(), second = upload(), waiting = upload();
        approve(first);
        approve(second);

        MainActivity approved = open(10);
        // Approved photos show in upload order.
        assertEquals(Arrays.asList(dbId + "/" + first, dbId + "/" + second), shown(approved));
        assertEquals("My pictures", approved.getSupportActionBar().getTitle().toString());
        MainActivity pending = open(11);
        assertEquals(Arrays.asList(dbId + "/" + waiting), shown(pending));
        // each cell loads PICTURES_URL_KEY + its path
        HttpURLConnection photo = (HttpURLConnection) new URL(TestSupport.apiUrl() + "photos/" + dbId + "/" + waiting).openConnection();
        // The pending cell's path resolves under photos/ and serves the PNG.
        assertEquals(200, photo.getResponseCode());
        assertEquals("image/png", photo.getContentType());
        // once approved, a pull on the grid takes it off the pending list
        approve(waiting);
        // The grid reloads five seconds after the pull, and the approved photo leaves the pending
        // list.
        pullToRefresh(pending);
        waitUntil("the reload", () -> shown(pending).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartApp draws: the photo is decoded for real
    public void addsAPhotoFromThePendingScreenAndItShowsAsPending() throws Exception {
        // A fresh account has no pending photos, so the grid starts empty.
        MainActivity main = open(11);
        assertEquals(new ArrayList<String>(), shown(main));

        // The add-picture menu item starts AddPictureActivity for a result.
        assertTrue(shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_add_picture, 0));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddPictureActivity.class.getName(), started.intent.getComponent().getClassName());

        AddPictureActivity add = Robolectric.buildActivity(AddPictureActivity.class, started.intent).setup().get();
        // Hands back a gallery pick as a file URI; the grid then holds the picked photo plus its
        // one other cell, 2 in all.
        add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(PNG))));
        assertEquals(2, grid(add).getAdapter().getCount());
        // Send asks for confirmation first; the positive button starts the upload.
        add.findViewById(R.id.send_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the upload", add::isFinishing);
        // RESULT_OK is what makes the pending screen reload once it is delivered below.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The result is delivered to the main screen by hand, with the request intent captured
        // earlier.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitUntil("the reload", () -> shown(main).size() == 1);
        // The shown path must equal the one stored in the pending photo_list, while the approved
        // list stays empty.
        assertEquals(stored("profile_pictures_pending"), shown(main).get(0));
        assertEquals("", stored("profile_pictures"));
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp") // a short window (a split screen): the grid shows under one row
    public void uploadsEveryQueuedPictureWhileTheGridIsScrolled() throws Exception {
        AddPictureActivity add = Robolectric.setupActivity(AddPictureActivity.class);
        // Five picks queue five pictures; selecting position 5 then scrolls the first cells off
        // the short window.
        for (int i = 0; i < 5; i++) {
            add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(PNG))));
        }
        grid(add).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Proves the grid really scrolled before sending.
        assertTrue(grid(add).getFirstVisiblePosition() > 0);
        add.findViewById(R.id.send_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the uploads", add::isFinishing);
        // The pending photo_list is split on '|'; five parts means every queued picture was
        // uploaded, including cells not on screen.
        waitUntil("the five pictures", () -> stored("profile_pictures_pending").split("\\|").length == 5);
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsAdded() throws Exception {
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so the capture choice resolves;
        // ChatMediaTest's MediaStore provider receives the output URI.
        ActivityController<AddPictureActivity> screen = Robolectric.buildActivity(AddPictureActivity.class).setup();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(screen.get().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.get().getPackageManager()).addIntentFilterForActivity(camera, capture);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ChatMediaTest.MediaStoreProvider media = Robolectric.setupContentProvider(ChatMediaTest.MediaStoreProvider.class, MediaStore.AUTHORITY);

        // Tapping the first cell opens a choice list, and item 0 starts the camera.
        grid(screen.get()).getChildAt(0).findViewById(R.id.picture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent shoot = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The id in the camera's output URI picks the provider's backing file, which gets the PNG
        // as a real photo would.
        try (OutputStream out = new FileOutputStream(media.files.get((int) ContentUris.parseId((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))))) {
            out.write(PNG);
        }
        // the system recreates the screen while the camera is open
        screen.recreate();
        // The result reaches the new instance with null data, so the picture can only come from
        // the output location set before recreation.
        screen.get().onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(2, grid(screen.get()).getAdapter().getCount());
    }

    @Test
    public void theScreenLeftBeforeAFailedAnswerStaysQuiet() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("client_token", "stale").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", 11);
        // the member leaves at once, before the answer
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).create();
        // Only create(), then executePendingTransactions, so the fragment exists although the
        // activity never starts or resumes.
        main.get().getSupportFragmentManager().executePendingTransactions();
        PendingPicturesFragment pending = (PendingPicturesFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Destroyed before any answer is handled.
        main.destroy();
        // Waits for the request started on create to finish while the screen is gone; the test
        // passes if nothing throws.
        TestSupport.waitForAnswers();
        // a refusal in an answer's body, after the member left
        pending.onResponse(new JSONObject("{\"info\":{\"code\":403,\"message\":\"refused\"}}"));
    }

    @Test
    public void refusesAPictureOfTheSizeLimit() throws Exception {
        // A limit of 1 and a file padded to 1024 bytes make the pick too big.
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putInt("messenger_max_photo_size", 1).commit();
        AddPictureActivity add = Robolectric.setupActivity(AddPictureActivity.class);
        add.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Arrays.copyOf(PNG, 1024)))));
        assertEquals(add.getString(R.string.app_big_image), ShadowToast.getTextOfLatestToast());
        // After the refusal the grid keeps only its one initial cell.
        assertEquals(1, grid(add).getAdapter().getCount());
    }

    @Test
    public void makesAPhotoMyFirstOne() throws Exception {
        String first = upload(), second = upload();
        approve(first);
        approve(second);
        MainActivity main = open(10);
        // Before the change, the first upload is the primary photo.
        assertEquals(dbId + "/" + first, logInAgain().getString("primary_photo"));

        // A long press on the second cell opens the action list.
        grid(main).getChildAt(1).findViewById(R.id.picture).performLongClick();
        chooseAction(R.string.pics_set_first_photo);
        // the login answer's primary_photo, which the app keeps and shows as my photo
        waitUntil("the new first photo", () -> logInAgain().getString("primary_photo").equals(dbId + "/" + second));
        // the grid reloads on its own
        waitUntil("the reload", () -> shown(main).get(0).equals(dbId + "/" + second));
        // The new first photo moves to the front, and the former one follows it.
        assertEquals(Arrays.asList(dbId + "/" + second, dbId + "/" + first), shown(main));
    }

    @Test
    public void deletesAPhotoAndItIsGoneAfterTheReload() throws Exception {
        String kept = upload(), gone = upload();
        approve(kept);
        approve(gone);
        MainActivity main = open(10);

        // A long press on the second cell opens the action list; delete then asks for
        // confirmation.
        grid(main).getChildAt(1).findViewById(R.id.picture).performLongClick();
        chooseAction(R.string.delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the reload", () -> shown(main).size() == 1);
        assertEquals(dbId + "/" + kept, shown(main).get(0));
        // The approved photo_list now holds only the kept photo.
        assertEquals(dbId + "/" + kept, stored("profile_pictures"));
    }

    @Test
    public void aStaleTokenSendsMeToTheLoginScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("client_token", "stale").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", 11);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polled on the application's shadow, which records the started login screen.
        waitUntil("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, main.getSharedPreferences("myprefs", Context.MODE_PRIVATE).getString("client_token", null));
        // The grid never gets an adapter when the load is refused.
        assertEquals(null, grid(main).getAdapter());
    }

    private MainActivity open(int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("INDEX", index);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for the first answer; the adapter is set only when it arrives.
        waitUntil("the pictures", () -> grid(main).getAdapter() != null);
        // Idling lays out the cells that tests then read or press.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gridview);
    }

    /**
     * Each item is a path string, so getItem is cast to String.
     */
    private static List<String> shown(Activity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(activity).getAdapter().getCount(); i++) {
            names.add((String) grid(activity).getAdapter().getItem(i));
        }
        return names;
    }

    /** Picks an entry of the long-press action list by its label. */
    private static void chooseAction(int label) {
        // Takes the latest platform AlertDialog, the long-press list, and clicks every item whose
        // label matches.
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(actions).getItems();
        String wanted = RuntimeEnvironment.getApplication().getString(label);
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(wanted)) {
                shadowOf(actions).clickOnItem(i);
            }
        }
        // Idling runs what the chosen action posts, such as a confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull on the grid does: the layout calls its refresh listener (the fragments reload 5 s later). */
    private static void pullToRefresh(Activity activity) throws Exception {
        // The same reflection as MailTest, done with java.lang.reflect; the grid's refresh layout
        // has the id new_members.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.new_members))).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The login answer's user, whose primary_photo the app keeps and shows. */
    private JSONObject logInAgain() throws Exception {
        // Logging in again returns the server's current user, so primary_photo reflects any
        // change.
        return TestSupport.api("login?name=" + name + "&password=" + TestSupport.PASSWORD).getJSONObject("info").getJSONObject("user");
    }

    /** The photo_list the stand-in holds for me at that endpoint. */
    private String stored(String endpoint) throws Exception {
        // Returns photo_list from info: an empty string with no photos, paths joined by '|' with
        // several.
        return TestSupport.api(endpoint + "?client_token=" + token).getJSONObject("info").getString("photo_list");
    }

    /** A picture file, as the gallery hands it out. */
    private static File picture(byte[] bytes) throws Exception {
        // Written to the cache directory, so the app can read it through a file URI.
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static void approve(String name) throws Exception {
        // The approve call must answer code 200 in info.
        assertEquals(200, TestSupport.api("standin/approve_photo?name=" + name).getJSONObject("info").getInt("code"));
    }

    /** Uploads the PNG as the app does (multipart part "image") and returns the stored file name. */
    private String upload() throws Exception {
        // Builds the multipart body by hand with boundary b0: one part named image, holding the
        // PNG.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.apiUrl() + "profile_pictures_upload?client_token=" + token).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            out.write(PNG);
            out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the > 0 test also stops on a zero-length
            // read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // The stored name is file_name under info; the photo's path is the db_id, a slash and
            // this name.
            return new JSONObject(body.toString("UTF-8")).getJSONObject("info").getString("file_name");
        }
    }
}
