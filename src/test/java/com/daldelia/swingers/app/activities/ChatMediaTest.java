/*
 * Robolectric tests of the chat's media: photos from the library or camera, voice messages
 * recorded and played back, and the video item, between two accounts made by TestSupport with one
 * MessengerService running. Tests open chats with chatWith, which records each controller so
 * close() can tear all of them down, and switch sides with TestSupport.actAs before opening the
 * other member's chat. Device parts are faked in process: MediaStoreProvider takes the media store
 * authority and gives out content URIs for files, Microphone feeds ShadowAudioRecord a tone paced
 * by the clock, and ShadowMediaPlayer listeners collect every player created. Uploads are checked
 * by fetching them back over HTTP with get() and comparing bytes, and MP3 lengths come from
 * mp3Millis reading frame headers.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.models.MessageDetails.Message;
import com.daldelia.swingers.app.services.MessengerService;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chat's photos, voice messages and video call between two members, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private JSONObject me;
    private JSONObject anna;
    private ServiceController<MessengerService> service;
    /**
     * Every chat opened through chatWith, in opening order; tests index into it (0 mine, 1
     * Anna's), and close() destroys whatever remains.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<ActivityController<ChatActivity>>();

    @Before
    public void twoMembers() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        me = TestSupport.newAccount(0, 40.7, -74.0);
        anna = TestSupport.newAccount(1, 40.7, -74.0);
        TestSupport.actAs(me);
        // Built directly, after actAs(me), with start id 1.
        service = Robolectric.buildService(MessengerService.class).create().startCommand(0, 1);
    }

    @After
    public void close() {
        for (ActivityController<ChatActivity> chat : chats) {
            chat.pause().stop().destroy();
        }
        service.destroy();
        // ShadowAudioRecord's source provider is static, so it is cleared so that one test's
        // Microphone cannot feed the next.
        ShadowAudioRecord.clearSource();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as StartApp draws: the photo is decoded for real
    public void aPhotoFromTheLibraryOrTheCameraReachesAnnaAndOpensFullScreen() throws Exception {
        ChatActivity chat = chatWith(anna);
        // The provider takes the MediaStore authority, so the app's queries on media URIs land in
        // it.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity is registered for IMAGE_CAPTURE in the default category so a capture
        // intent resolves; no such app has to exist.
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(camera, capture);

        // a photo from the library that is not smaller than the limit in KB is refused
        File kept = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kept.jpg");
        kept.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(kept)) {
            picture(out);
        }
        // The limit is the file's size in whole KB rounded down, so the file is never smaller than
        // it; e.g. 10300 bytes gives a limit of 10 KB against a file of about 10.06 KB.
        prefs().edit().putInt("messenger_max_photo_size", (int) (kept.length() / 1024)).commit();
        ShadowActivity.IntentForResult pick = attach(chat, R.string.app_photo_library);
        // The library entry's intent carries the ACTION_PICK intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The pick answers with a provider URI, which the provider's query maps back to the file's
        // path.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(kept)));
        yes();
        assertEquals(chat.getString(R.string.app_big_image), ShadowToast.getTextOfLatestToast());

        // one from the camera under the limit is sent
        ShadowActivity.IntentForResult shoot = attach(chat, R.string.app_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        // EXTRA_OUTPUT is a URI from the provider whose id indexes its files list, giving the file
        // the camera should write; the test writes it in the camera's place.
        File shot = media.files.get((int) ContentUris.parseId((Uri) shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        try (OutputStream out = new FileOutputStream(shot)) {
            picture(out);
        }
        // The limit is now one KB above the rounded-down size, so the photo counts as smaller.
        prefs().edit().putInt("messenger_max_photo_size", (int) (shot.length() / 1024) + 1).commit();
        shadowOf(chat).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        yes();
        waitUntil("my photo back from the messenger", () -> messages(chat).getAdapter().getCount() == 1);
        View mine = row(chat, 0).findViewById(R.id.mine_image_layout);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertTrue(((ImageView) mine.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
        String sent = ((Message) messages(chat).getAdapter().getItem(0)).getMessage();
        // A photo message has the form [2|name], with no | or ] in the name; the name lies between
        // index 3 and the closing bracket.
        assertTrue(sent, sent.matches("\\[2\\|[^|\\]]+]"));
        String path = id(me) + "/" + sent.substring(3, sent.length() - 1);
        // The server is expected to serve the photo under photos/<my db_id>/<name>, byte for byte.
        assertArrayEquals(Files.readAllBytes(shot.toPath()), get("photos/" + path));

        TestSupport.actAs(anna);
        ChatActivity annas = chatWith(me);
        ImageView photo = (ImageView) row(annas, 0).findViewById(R.id.other_image_layout).findViewById(R.id.image_view);
        // The thumbnail loads asynchronously, so the drawable is polled until it is a bitmap.
        waitUntil("the thumbnail", () -> photo.getDrawable() instanceof BitmapDrawable);
        photo.performClick();
        Intent full = shadowOf(annas).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen view gets a |-terminated list of paths and the index of the tapped one.
        assertEquals(path + "|", full.getStringExtra("imageList"));
        assertEquals(0, full.getIntExtra("position", -1));
    }

    @Test
    public void aVoiceMessageStopsAtTheLimitGoesUpAndAnnaPlaysIt() throws Exception {
        // A 3 s limit; the loop below fails if recording still runs after 4 s.
        prefs().edit().putInt("messenger_voice_max_secs", 3).commit();
        final Microphone microphone = new Microphone();
        // Every AudioRecord the app creates reads from this one microphone.
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        final File recording = new File(Environment.getExternalStorageDirectory(), "sdc/recording.mp3");
        final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer created is collected, so the test can later check that all were
        // released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        ChatActivity chat = chatWith(anna);
        // The record button on the text page is expected to switch the pager to the recorder page
        // at index 1.
        page(chat, TextMessageFragment.class).findViewById(R.id.record).performClick();
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.viewPager)).getCurrentItem());
        View recorder = page(chat, AudioRecordFragment.class);
        // the window is shown: Robolectric's window manager never tells the views so, and a
        // chronometer counts only in a shown window
        chat.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        recorder.findViewById(R.id.record).performClick();
        // startedAt is set by the first read, so this waits until the recorder is actually
        // reading.
        waitUntil("the recorder listening", () -> microphone.startedAt >= 0);
        // time passes and the microphone is heard, until the recorder stops at the limit
        for (int quarter = 0; recorder.findViewById(R.id.stop).isEnabled(); quarter++) {
            assertTrue("still recording after 4 s", quarter < 16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (recorder.findViewById(R.id.stop).isEnabled()) {
                waitUntil("the microphone read", () -> microphone.heard >= microphone.due());
            }
        }
        // The limit toast has XX replaced by the configured 3.
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.app_audio_max).replace("XX", "3")));
        assertTrue(recorder.findViewById(R.id.upload).isEnabled());
        // mp3Millis times 8 turns ms into samples at 8 per ms; the wait lasts until the file holds
        // every heard sample, since encoding can lag the microphone.
        waitUntil("the whole recording in the file", () -> mp3Millis(recording) * 8L >= microphone.heard);
        // 2750 ms at 8 samples per ms is 22000 samples, a quarter second of slack below the 3 s
        // limit.
        assertTrue(microphone.heard >= 2750 * 8);

        // the player reads the length of the MP3 written
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(mp3Millis(recording), 0));
        recorder.findViewById(R.id.play).performClick();
        // Idling for the whole length lets playback finish on the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mp3Millis(recording)));
        recorder.findViewById(R.id.upload).performClick();
        yes();
        waitUntil("my voice message back from the messenger", () -> messages(chat).getAdapter().getCount() == 1);
        // the players that played it back and read its length are let go
        for (ShadowMediaPlayer player : players) {
            // END is the state a player reaches after release().
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.mine_audio_layout).getVisibility());
        String sent = ((Message) messages(chat).getAdapter().getItem(0)).getMessage();
        // A voice message has the form [3|name], with no |, / or ] in the name.
        assertTrue(sent, sent.matches("\\[3\\|[^|/\\]]+]"));
        String name = sent.substring(3, sent.length() - 1);
        byte[] mp3 = Files.readAllBytes(recording.toPath());
        // The server is expected to serve it under voice/files/<my db_id>/<name>, byte for byte.
        assertArrayEquals(mp3, get("voice/files/" + id(me) + "/" + name));

        TestSupport.actAs(anna);
        ChatActivity annas = chatWith(me);
        View voice = row(annas, 0).findViewById(R.id.other_audio_layout);
        // On Anna's side play is expected to download the file to sdc/Audio/<name> on external
        // storage before playing it, so media info is registered for that path in advance.
        final File downloaded = new File(Environment.getExternalStorageDirectory(), "sdc/Audio/" + name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(mp3Millis(recording), 0));
        voice.findViewById(R.id.play).performClick();
        // playing() looks for a collected player in STARTED state on exactly the downloaded file.
        waitUntil("the download and the playback", () -> playing(players, downloaded));
        assertArrayEquals(mp3, Files.readAllBytes(downloaded.toPath()));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.pause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mp3Millis(downloaded)));
        // Once the length has passed, the row is expected to show play again and hide pause.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.pause).getVisibility());

        // played again, paused and played on: the one player goes on where it stood
        int made = players.size();
        voice.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        voice.findViewById(R.id.pause).performClick();
        voice.findViewById(R.id.play).performClick();
        // Pause and resume must reuse the last player, not create one, and its position must
        // reflect at least the 500 ms already played.
        assertEquals(made, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(made - 1).getState());
        assertTrue(players.get(made - 1).getCurrentPositionRaw() >= 500);
    }

    @Test
    public void aRecordingThePlayerCannotReadIsNeitherPlayedNorSent() throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new Microphone());
        File recording = new File(Environment.getExternalStorageDirectory(), "sdc/recording.mp3");
        // The player throws an IOException for the recording's path, so preparing it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording.getPath()), new IOException("unreadable"));
        // as on a device, a player that is not prepared refuses to play
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ChatActivity chat = chatWith(anna);
        page(chat, TextMessageFragment.class).findViewById(R.id.record).performClick();
        View recorder = page(chat, AudioRecordFragment.class);
        recorder.findViewById(R.id.record).performClick();
        recorder.findViewById(R.id.stop).performClick();
        recorder.findViewById(R.id.play).performClick();
        // A failed play shows the generic error toast and leaves record enabled, so the member can
        // record again.
        assertEquals(chat.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.findViewById(R.id.record).isEnabled());
        // Reset so the next check sees a toast from the upload and not the one left over from
        // play.
        ShadowToast.reset();
        recorder.findViewById(R.id.upload).performClick();
        assertEquals(chat.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.findViewById(R.id.record).isEnabled());
    }

    @Test
    public void aRecycledVoiceRowTakesItsOwnMessagesSide() throws Exception {
        ChatActivity chat = chatWith(anna);
        List<Message> list = new ArrayList<Message>();
        // Two voice messages, from sender 0 and sender 1; Gson fills the Message fields straight
        // from the JSON.
        list.add(new Gson().fromJson("{\"message\":\"[3|mine.mp3]\",\"sender\":0}", Message.class));
        list.add(new Gson().fromJson("{\"message\":\"[3|hers.mp3]\",\"sender\":1}", Message.class));
        CustomAdapterChat adapter = new CustomAdapterChat(chat, list);
        // Position 1 is drawn into the view made for position 0, as a recycling ListView would;
        // the other side must show and mine must be hidden.
        View hers = adapter.getView(1, adapter.getView(0, null, messages(chat)), messages(chat));
        assertEquals(View.VISIBLE, hers.findViewById(R.id.other_audio_layout).getVisibility());
        assertEquals(View.GONE, hers.findViewById(R.id.mine_audio_layout).getVisibility());
    }

    @Test
    public void theVideoItemPublishesMyCameraToAnnaAndTakesItBack() throws Exception {
        ChatActivity mine = chatWith(anna);
        TestSupport.actAs(anna);
        ChatActivity annas = chatWith(me);
        // Draining the looper delivers anything queued for either chat before the first checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, annas.findViewById(R.id.videocallview).getVisibility());

        // After my tap, my camera is expected as one child of my backView and on Anna's screen as
        // one child of her frontView.
        assertTrue(shadowOf(mine).clickMenuItem(R.id.action_streaming));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.videocallview).getVisibility());
        assertEquals(1, children(mine, R.id.backView));
        assertEquals(View.VISIBLE, annas.findViewById(R.id.videocallview).getVisibility());
        assertEquals(1, children(annas, R.id.frontView));

        // When Anna publishes too, her video is expected to appear in my frontView.
        shadowOf(annas).clickMenuItem(R.id.action_streaming);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, children(mine, R.id.frontView));

        // Taking my camera back empties my backView and Anna's frontView, while Anna's own camera
        // stays in her backView.
        shadowOf(mine).clickMenuItem(R.id.action_streaming);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, children(mine, R.id.backView));
        assertEquals(0, children(annas, R.id.frontView));
        assertEquals(1, children(annas, R.id.backView));
    }

    @Test
    public void aFullScreenCallKeepsItsViewsInTheirPlaces() throws Exception {
        ChatActivity mine = chatWith(anna);
        TestSupport.actAs(anna);
        ChatActivity annas = chatWith(me);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mine).clickMenuItem(R.id.action_streaming);
        shadowOf(annas).clickMenuItem(R.id.action_streaming);
        shadowOf(Looper.getMainLooper()).idle();
        // each shows the other in full screen, the own camera in the corner
        mine.findViewById(R.id.frontView).performClick();
        // A tap on frontView on each side is expected to leave one view in backView.
        annas.findViewById(R.id.frontView).performClick();
        assertEquals(1, children(mine, R.id.backView));

        // I leave the screen and come back: the call goes on, then back to full screen
        chats.get(0).pause().resume();
        // Between pause and resume 600 ms pass on the clock; both video views must remain, two
        // children across the two containers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, children(mine, R.id.backView) + children(mine, R.id.frontView));
        mine.findViewById(R.id.frontView).performClick();
        mine.findViewById(R.id.frontView).performClick();
        // Two further taps toggle twice and end with one view in backView again.
        assertEquals(1, children(mine, R.id.backView));

        // Anna leaves: her views go, and her video on my screen
        chats.remove(1).pause().stop().destroy();
        // chats.remove(1) took Anna's chat out of the list so close() does not destroy it a second
        // time; the looper is then drained so my side sees her leave.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, children(annas, R.id.backView) + children(annas, R.id.frontView));
        assertEquals(0, children(mine, R.id.backView));

        // I take my camera back: its corner view goes
        shadowOf(mine).clickMenuItem(R.id.action_streaming);
        // Draining the looper lets the unpublish reach my own views before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, children(mine, R.id.frontView));
    }

    @Test
    public void aChatOpenedAgainLeavesItsFormerCall() throws Exception {
        ChatActivity mine = chatWith(anna);
        TestSupport.actAs(anna);
        ChatActivity annas = chatWith(me);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mine).clickMenuItem(R.id.action_streaming);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, children(annas, R.id.frontView));

        TestSupport.actAs(me);
        // A new intent for the same member is delivered to my open chat, and Anna's frontView is
        // expected to empty as my former call ends.
        chats.get(0).newIntent(new Intent().putExtra("db_id", String.valueOf(id(anna))).putExtra("account_id", anna.getJSONObject("user").getString("account_id")));
        TestSupport.waitForAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, children(annas, R.id.frontView));
    }

    /**
     * A microphone hearing a tone as the clock runs: each read gets what has sounded since the
     * first one, nothing before it is due.
     */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Uptime at the first read, -1 until then; volatile because the recorder's thread writes
         * it and the test thread polls it.
         */
        volatile long startedAt = -1;
        /**
         * Samples handed out so far; only the reading thread increases it, and the test only reads
         * it.
         */
        volatile int heard;

        /**
         * Samples due at 8 per ms of uptime since the first read, i.e. 8000 per second; e.g. 250
         * ms after start, 2000 are due.
         */
        long due() {
            return startedAt < 0 ? 0 : (SystemClock.uptimeMillis() - startedAt) * 8;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            if (startedAt < 0) {
                startedAt = SystemClock.uptimeMillis();
            }
            // At most size samples and never more than are due; with none due it sleeps 2 ms and
            // returns 0, so the reading thread does not spin.
            int n = (int) Math.min(size, due() - heard);
            if (n <= 0) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return 0;
                }
                return 0;
            }
            for (int i = 0; i < n; i++) {
                // Sample index over 8000 gives seconds, so this is a 440 Hz sine at amplitude 8000
                // that stays in phase across reads because it counts on from heard.
                buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (heard + i) / 8000));
            }
            heard += n;
            return n;
        }
    }

    /** The length of an MP3 of MPEG-2/2.5 layer III frames (576 samples each), in ms. */
    private static int mp3Millis(File file) {
        byte[] d;
        try {
            d = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // An unreadable file counts as zero length.
            return 0;
        }
        int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int[][] rates = {{11025, 12000, 8000}, null, {22050, 24000, 16000}};
        long samples = 0;
        int rate = 8000;
        // Walks frame by frame while a sync sits at i (first byte 0xff, top three bits of the next
        // set), adding 576 samples per frame; the first non-sync byte ends the count, so trailing
        // tag bytes are skipped.
        for (int i = 0; i + 3 < d.length && (d[i] & 0xff) == 0xff && (d[i + 1] & 0xe0) == 0xe0; samples += 576) {
            // Bits 3-4 of the second header byte pick the row and bits 2-3 of the third byte the
            // column.
            rate = rates[(d[i + 1] >> 3) & 3][(d[i + 2] >> 2) & 3];
            // Frame size in bytes is 72 times the bitrate over the rate, plus the padding bit;
            // e.g. 32 kbps at 8000 Hz gives 72*32000/8000 = 288 bytes, and each such frame lasts
            // 576/8000 s = 72 ms.
            i += 72 * kbps[(d[i + 2] >> 4) & 15] * 1000 / rate + ((d[i + 2] >> 1) & 1);
        }
        // Every frame is timed at the last frame's rate; with no frames samples stay 0, so the
        // result is 0.
        return (int) (samples * 1000 / rate);
    }

    /**
     * True when some collected player has exactly this file as its data source and is in STARTED
     * state.
     */
    private static boolean playing(List<ShadowMediaPlayer> players, File file) {
        for (ShadowMediaPlayer p : players) {
            if (DataSource.toDataSource(file.getPath()).equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /** Taps the attach button and picks that entry: the library or the camera is asked for a picture. */
    private static ShadowActivity.IntentForResult attach(ChatActivity chat, int entry) {
        page(chat, TextMessageFragment.class).findViewById(R.id.attached).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(choices).getItems();
        // Every item whose label equals the entry's string is clicked.
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(chat.getString(entry))) {
                shadowOf(choices).clickOnItem(i);
            }
        }
        // The activity started for a result is taken from the shadow, the chooser or camera intent
        // the entry launched.
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    /** A JPEG picture of noise, about 10 KB. */
    private static void picture(OutputStream out) throws IOException {
        BufferedImage picture = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same noise, and so the same JPEG size, on every run.
        Random random = new Random(7);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) {
                picture.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(picture, "jpg", out);
    }

    /**
     * The device's media store: a scanned or added picture file gets a content address (the
     * camera is handed one for the file it writes; the library answers one).
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A file's index in this list is the id appended to its URI.
         */
        final List<File> files = new ArrayList<File>();

        /**
         * Appends the file and returns EXTERNAL_CONTENT_URI with its index as id; e.g. the first
         * file gets id 0, and a file added twice gets two ids.
         */
        Uri add(File file) {
            files.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {files.get((int) ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Drains the looper so the confirm dialog is shown, presses its positive button, then drains
     * again so work posted by the click runs; the latest dialog must be a support AlertDialog.
     */
    private static void yes() {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat with that member, as the member the app now acts as; its history has arrived. */
    private ChatActivity chatWith(JSONObject other) throws Exception {
        Intent intent = new Intent().putExtra("db_id", String.valueOf(id(other))).putExtra("account_id", other.getJSONObject("user").getString("account_id"));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Recorded before the wait so close() still destroys it if the wait fails.
        chats.add(chat);
        waitUntil("the history", () -> messages(chat.get()).getAdapter() != null);
        return chat.get();
    }

    /**
     * Returns the view of the first fragment of that type in the activity's fragment manager,
     * failing the test if there is none.
     */
    private static View page(ChatActivity chat, Class<? extends Fragment> type) {
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView messages(ChatActivity chat) {
        return (ListView) chat.findViewById(R.id.messagesContainer);
    }

    private static View row(ChatActivity chat, int i) {
        // Inflated fresh on each call, with no convertView.
        return messages(chat).getAdapter().getView(i, null, messages(chat));
    }

    private static int children(ChatActivity chat, int id) {
        return ((ViewGroup) chat.findViewById(id)).getChildCount();
    }

    private static int id(JSONObject account) throws Exception {
        return account.getJSONObject("user").getInt("db_id");
    }

    /**
     * Settings such as the photo size and voice length limits are written here for the app to
     * read.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    }

    /** What the stand-in serves at that path. */
    private static byte[] get(String path) throws Exception {
        // Reads the whole body at TestSupport.apiUrl() plus the path in 8 KB chunks; read returns
        // -1 at the end, which ends the loop, and an HTTP error status makes openStream throw an
        // IOException.
        try (InputStream in = new URL(TestSupport.apiUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
