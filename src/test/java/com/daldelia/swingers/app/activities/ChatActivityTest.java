/*
 * Robolectric tests of ChatActivity exchanging messages through MessengerService with a second
 * account. Setup makes two accounts with TestSupport, has Anna say one message to me, and connects
 * Anna's own socket.io client, which collects what she receives in annaGets. Then, acting as me,
 * it builds MainActivity and builds the service from the intent MainActivity started, and only
 * after that opens the chat with Anna. Replies arrive asynchronously, so the tests poll with
 * waitUntil instead of asserting at once. Teardown closes the chat, the service and Anna's client.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.services.MessengerService;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private JSONObject me;
    private JSONObject anna;
    private ServiceController<MessengerService> service;
    private ActivityController<ChatActivity> chat;
    private Socket annasPhone;
    /**
     * Filled by Anna's client, possibly on another thread while the test reads it; a copy-on-write
     * list can be read and checked for emptiness without locking.
     */
    private final List<JSONObject> annaGets = new CopyOnWriteArrayList<JSONObject>();

    @Before
    public void logInAndOpenTheChat() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        me = TestSupport.newAccount(0, 40.7, -74.0);
        anna = TestSupport.newAccount(1, 40.7, -74.0);
        TestSupport.say(anna, id(me), "Hi there :)");
        annasPhone = TestSupport.messenger(anna, annaGets);

        // after login the main screen starts the messenger connection
        TestSupport.actAs(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is built from the intent MainActivity actually started, so whatever it
        // passes is exercised; startCommand(0, 1) delivers start id 1.
        service = Robolectric.buildService(MessengerService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);

        // The chat names the other member by db_id, given as a string, and by account_id, which
        // the title is expected to show.
        Intent intent = new Intent().putExtra("db_id", String.valueOf(id(anna))).putExtra("account_id", name(anna));
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    @After
    public void close() {
        chat.pause().stop().destroy();
        service.destroy();
        annasPhone.disconnect();
    }

    private int id(JSONObject account) throws Exception {
        return account.getJSONObject("user").getInt("db_id");
    }

    private String name(JSONObject account) throws Exception {
        return account.getJSONObject("user").getString("account_id");
    }

    private ListView messages() {
        return (ListView) chat.get().findViewById(R.id.messagesContainer);
    }

    /** The text of row i, and whether it shows as my own message. */
    private String row(int i, boolean mine) {
        // A row is inflated fresh, with no convertView, so the check sees only the adapter's
        // binding for that position.
        View row = messages().getAdapter().getView(i, null, messages());
        // Each row holds both a mine and an other layout; the one for the expected side must be
        // visible.
        View side = row.findViewById(mine ? R.id.mine_message_layout : R.id.other_message_layout);
        assertEquals(View.VISIBLE, side.getVisibility());
        return ((TextView) side.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void textsGoBothWaysThroughTheMessenger() throws Exception {
        waitUntil("the history", () -> messages().getAdapter() != null && messages().getAdapter().getCount() == 1);
        // The history is expected to render Anna's ":)" as this escaped sequence rather than as
        // typed.
        assertEquals("Hi there \uD83D\uDE0A", row(0, false));
        assertEquals(name(anna), chat.get().getTitle().toString());

        EditText text = (EditText) chat.get().findViewById(R.id.message);
        // The surrounding spaces are expected to be trimmed before sending, and the field to be
        // cleared afterwards.
        text.setText("  Hello Anna  ");
        chat.get().findViewById(R.id.send).performClick();
        // My message appears only once the messenger echoes it back, so the row count is polled.
        waitUntil("my message back from the messenger", () -> messages().getAdapter().getCount() == 2);
        assertEquals("Hello Anna", row(1, true));
        assertEquals("", text.getText().toString());
        waitUntil("Anna's copy", () -> !annaGets.isEmpty());
        assertEquals("Hello Anna", annaGets.get(0).getString("message"));
        // Anna's copy carries sender 1 and my db_id under DB_ID.
        assertEquals(1, annaGets.get(0).getInt("sender"));
        assertEquals(id(me), annaGets.get(0).getInt("DB_ID"));

        // the main screen created again starts the service again: still one connection
        service.startCommand(0, 2);
        text.setText("Still there?");
        chat.get().findViewById(R.id.send).performClick();
        waitUntil("my second message", () -> messages().getAdapter().getCount() == 3);
        // Anna sends with DB_ID as a string, naming me.
        annasPhone.emit("message", new JSONObject().put("message", "See you").put("DB_ID", String.valueOf(id(me))));
        waitUntil("Anna's answer", () -> messages().getAdapter().getCount() >= 4);
        // After the count reaches four, a short sleep and a drained main looper give any duplicate
        // delivery time to show before exactly four is asserted.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, messages().getAdapter().getCount());
        assertEquals("See you", row(3, false));

        // a blank message is not sent
        text.setText("   ");
        chat.get().findViewById(R.id.send).performClick();
        // An unchanged screen would not prove that nothing was sent, so the server's chat history
        // for me and Anna is queried and must still hold four messages.
        assertEquals(4, TestSupport.api("messenger_chat_details?client_token=" + me.getString("client_token")
                + "&DB_ID=" + id(anna)).getJSONObject("info").getJSONArray("message_list").length());
    }

    @Test
    public void beforeItsHistoryTheChatTakesTheKeyboardAndTheVideoItem() throws Exception {
        // no stored token: the history is never asked for
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit().remove("client_token").commit();
        Intent intent = new Intent().putExtra("db_id", String.valueOf(id(anna))).putExtra("account_id", name(anna));
        ActivityController<ChatActivity> bare = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // softKeyboard and its callback field are private, so they are reached by reflection;
        // onSoftKeyboardShow is then called directly, with no real keyboard.
        Field keyboard = ChatActivity.class.getDeclaredField("softKeyboard");
        keyboard.setAccessible(true);
        Field callback = keyboard.getType().getDeclaredField("callback");
        callback.setAccessible(true);
        ((com.daldelia.swingers.app.helper.SoftKeyboard.SoftKeyboardChanged) callback.get(keyboard.get(bare.get()))).onSoftKeyboardShow();
        // clickMenuItem returns what the activity's menu handling reports, so true means the video
        // item was handled before any history loaded.
        assertTrue(shadowOf(bare.get()).clickMenuItem(R.id.action_streaming));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This extra activity is torn down here because close() handles only the chat built in
        // setup.
        bare.pause().stop().destroy();
    }

    @Test
    public void withoutANetworkAFailedConnectionStopsTheMessenger() throws Exception {
        int closed;
        // Binding port 0 gets a free port from the system; closing it at once leaves a port where
        // nothing listens, so the messenger's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit()
                .putString("messenger_server", "http://127.0.0.1:" + closed).commit();
        // Mobile and wifi are both reported as disconnected, so the service sees no network when
        // its connection fails.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ServiceController<MessengerService> offline = Robolectric.buildService(MessengerService.class).create().startCommand(0, 1);
        // isStoppedBySelf turns true once the service calls stopSelf; it is polled because the
        // failure comes asynchronously.
        waitUntil("the messenger stopped", () -> shadowOf(offline.get()).isStoppedBySelf());
        offline.destroy();
    }
}
