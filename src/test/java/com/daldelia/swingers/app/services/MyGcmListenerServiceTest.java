/*
 * Robolectric tests of MyGcmListenerService. push starts the service with an intent whose "data"
 * extra is a JSON string holding type, DB_ID, AccountID and message, and the tests read the posted
 * notifications through the shadow NotificationManager. A notification's id is the sender's db_id
 * followed by the type digit, so db_id 12 sending type 1 gives id 121. The content intents are
 * checked for the screens they open.
 */
package com.daldelia.swingers.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.activities.ChatActivity;
import com.daldelia.swingers.app.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages of the messenger and of the mailbox, as GCM hands them to the app. */
@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    private JSONObject anna;
    private JSONObject bob;
    private ShadowNotificationManager notifications;

    @Before
    public void loggedIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        // anna and bob are the senders; the account made in the third call is the one the app acts
        // as.
        anna = TestSupport.newAccount(1, 40.7, -74.0);
        bob = TestSupport.newAccount(0, 40.7, -74.0);
        TestSupport.actAs(TestSupport.newAccount(0, 40.7, -74.0));
        // no chat and no chat list on screen (the flags outlive other tests' screens)
        NotificationsInsatanceManager.setIsChatRunning(false);
        NotificationsInsatanceManager.setIsMessegerFragmentRunning(false);
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * "from" holds the sender id and "data" the JSON as text; startCommand runs onStartCommand at
     * once, and the tests read notifications right after push returns.
     */
    private static void push(int type, JSONObject from, String message) throws Exception {
        JSONObject data = new JSONObject().put("type", type).put("DB_ID", id(from))
                .put("AccountID", from.getJSONObject("user").getString("account_id")).put("message", message);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                .putExtra("from", "gcm-sender").putExtra("data", data.toString());
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static int id(JSONObject account) throws Exception {
        return account.getJSONObject("user").getInt("db_id");
    }

    @Test
    public void aChatMessageNotifiesUntilItsChatIsOpen() throws Exception {
        push(1, anna, "Are you free tonight?");
        // The id is joined as text, not added: db_id 12 with "1" becomes "121", parsed to 121.
        Notification n = notifications.getNotification(Integer.parseInt(id(anna) + "1"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_new_message), shadowOf(n).getContentTitle());
        assertEquals("Are you free tonight?", shadowOf(n).getContentText());
        // The content intent holds two intents, MainActivity first and ChatActivity second.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), opens[1].getComponent().getClassName());
        // The chat receives the sender's db_id as a string extra.
        assertEquals(String.valueOf(id(anna)), opens[1].getStringExtra("db_id"));

        // her chat opened from the notification clears it; while it is open only others notify
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, opens[1]).setup();
        assertNull(notifications.getNotification(Integer.parseInt(id(anna) + "1")));
        push(1, anna, "Hello?");
        // While anna's chat is open, her next message posts nothing but bob's does, and his
        // bracketed body is shown as "Photo" after his account id.
        push(1, bob, "[2|7.jpg]");
        assertNull(notifications.getNotification(Integer.parseInt(id(anna) + "1")));
        assertEquals(bob.getJSONObject("user").getString("account_id") + ": Photo",
                shadowOf(notifications.getNotification(Integer.parseInt(id(bob) + "1"))).getContentText());
        // The chat is taken through pause, stop and destroy, so its lifecycle ends before the next
        // test.
        chat.pause().stop().destroy();
    }

    @Test
    public void eachChatNotificationOpensItsOwnChat() throws Exception {
        // Two senders get two ids, and each content intent keeps its own db_id instead of one
        // carrying the other's extras.
        push(1, anna, "Are you free tonight?");
        push(1, bob, "Hello");
        Intent[] annas = shadowOf(notifications.getNotification(Integer.parseInt(id(anna) + "1")).contentIntent).getSavedIntents();
        assertEquals(String.valueOf(id(anna)), annas[1].getStringExtra("db_id"));
        Intent[] bobs = shadowOf(notifications.getNotification(Integer.parseInt(id(bob) + "1")).contentIntent).getSavedIntents();
        assertEquals(String.valueOf(id(bob)), bobs[1].getStringExtra("db_id"));
    }

    @Test
    public void aNewMailOpensTheInbox() throws Exception {
        push(2, anna, "You have a new mail");
        // Type 2 ends the id with 2 and uses the app name as the title.
        Notification n = notifications.getNotification(Integer.parseInt(id(anna) + "2"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("You have a new mail", shadowOf(n).getContentText());
        // A mail notification holds one intent, MainActivity with INDEX 0; the default of -1 makes
        // a missing extra fail.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(0, opens.getIntExtra("INDEX", -1));
    }
}
