/*
 * Covers the messenger sections of MainActivity: conversations (drawer item 1), hidden chats (12)
 * and blocked chats (13). Setup creates me and two members, who each write me one message through
 * TestSupport.say, then opens MainActivity on the conversations. Each row is a ViewPager, with the
 * conversation on page 0 and its buttons on page 1. page() finds a row by the member's name, and
 * confirm() presses the positive button of the latest dialog. Results are checked on screen, in
 * started intents and through the API.
 */
package com.daldelia.swingers.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.services.MessengerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerListsTest {

    private JSONObject me;
    private JSONObject anna;
    private JSONObject bert;
    /**
     * Opened in setup on the conversation list and shared by every test.
     */
    private MainActivity main;

    @Before
    public void openTheMessenger() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        me = TestSupport.newAccount(0, 40.7, -74.0);
        anna = TestSupport.newAccount(1, 40.7, -74.0);
        bert = TestSupport.newAccount(2, 40.7, -74.0);
        // The messages are sent before actAs and before opening, so the list has two conversations
        // when it first loads.
        TestSupport.say(anna, id(me), "Hello from Anna");
        TestSupport.say(bert, id(me), "Hello from Bert");
        TestSupport.actAs(me);
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 1)).setup().get();
    }

    private int id(JSONObject account) throws Exception {
        return account.getJSONObject("user").getInt("db_id");
    }

    private String name(JSONObject account) throws Exception {
        return account.getJSONObject("user").getString("account_id");
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listView);
    }

    /** The page (0 the row, 1 its options) of the list row that shows the member. */
    private View page(String name, int page) {
        // Only laid-out children are searched, so the row must be on screen; null means no visible
        // row shows that name.
        for (int i = 0; i < list().getChildCount(); i++) {
            ViewPager row = (ViewPager) list().getChildAt(i).findViewById(R.id.view_pager);
            // The name is always read from page 0, whatever page is asked for.
            TextView account = (TextView) row.getChildAt(0).findViewById(R.id.account_id);
            if (account.getText().toString().equals(name)) {
                return row.getChildAt(page);
            }
        }
        return null;
    }

    private void confirm() {
        // Idles first, so a dialog still pending on the looper is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void show(int item) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Calls the activity's selection handler directly instead of tapping the drawer.
        main.onNavigationItemSelected(nav.getMenu().getItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsConversationsAndStartsTheMessengerAfterLogin() throws Exception {
        // The first service started after login must be MessengerService.
        assertEquals(MessengerService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        waitUntil("the conversations", () -> list().getChildCount() == 2);
        View bertRow = page(name(bert), 0);
        assertEquals("Hello from Bert", ((TextView) bertRow.findViewById(R.id.activity_text)).getText().toString());
        // Bert's message is new, so the row's notification view is visible.
        assertEquals(View.VISIBLE, bertRow.findViewById(R.id.notification).getVisibility());

        bertRow.findViewById(R.id.content).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries db_id as a String.
        assertEquals(String.valueOf(id(bert)), chat.getStringExtra("db_id"));
    }

    @Test
    public void hidesAndBlocksConversationsAndPutsThemBack() throws Exception {
        waitUntil("the conversations", () -> list().getChildCount() == 2);
        page(name(anna), 1).findViewById(R.id.btn_hide).performClick();
        confirm();
        waitUntil("the hidden row gone", () -> list().getAdapter().getCount() == 1);
        page(name(bert), 1).findViewById(R.id.btn_block).performClick();
        confirm();
        waitUntil("the blocked row gone", () -> list().getAdapter().getCount() == 0);
        // With no conversations left, not_results is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_results).getVisibility());

        // a blocked conversation's member can no longer write
        TestSupport.say(bert, id(me), "Are you there?");
        // Only Hello from Bert is in the history: the message sent after blocking was not stored.
        JSONArray history = TestSupport.api("messenger_chat_details?client_token=" + me.getString("client_token")
                + "&DB_ID=" + id(bert)).getJSONObject("info").getJSONArray("message_list");
        assertEquals(1, history.length());

        // Hidden chats list Anna; adding her back opens the chat with her db_id.
        show(12);
        waitUntil("the hidden chats", () -> list().getChildCount() == 1);
        page(name(anna), 1).findViewById(R.id.btn_add).performClick();
        confirm();
        waitUntil("the chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(String.valueOf(id(anna)), shadowOf(main).getNextStartedActivity().getStringExtra("db_id"));

        // Blocked chats list Bert; adding him back also starts a screen.
        show(13);
        waitUntil("the blocked chats", () -> list().getChildCount() == 1);
        page(name(bert), 1).findViewById(R.id.btn_add).performClick();
        confirm();
        waitUntil("the chat", () -> shadowOf(main).peekNextStartedActivity() != null);

        // Back on the conversations, both rows have returned.
        show(1);
        waitUntil("both conversations back", () -> list().getChildCount() == 2);
    }

    @Test
    public void aFailureAfterLeavingTheMessengerIsIgnored() throws Exception {
        waitUntil("the conversations", () -> list().getChildCount() == 2);
        // Each fragment is captured while it is shown; after the move to the search form every
        // error callback is called on fragments already left and must not throw.
        MessengerFragment chats = (MessengerFragment) current();
        show(12);
        // Both sections are empty in this test, so not_results marks the end of their load.
        waitUntil("no hidden chats", () -> main.findViewById(R.id.not_results).getVisibility() == View.VISIBLE);
        MessengerCloseFragment hidden = (MessengerCloseFragment) current();
        show(13);
        waitUntil("no blocked chats", () -> main.findViewById(R.id.not_results).getVisibility() == View.VISIBLE);
        MessengerRejectFragment blocked = (MessengerRejectFragment) current();
        show(7);                                  // the search form
        chats.onErrorResponse(new NoConnectionError());
        chats.OnResponseErrorMessengerChatClose(new NoConnectionError());
        chats.OnResponseErrorMessengerChatReject(new NoConnectionError());
        hidden.OnResponseErrorMessengerAddChat(new NoConnectionError());
        blocked.onErrorResponse(new NoConnectionError());
        blocked.OnResponseErrorMessengerAddChat(new NoConnectionError());
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void aStaleSessionLogsOutOnHide() throws Exception {
        waitUntil("the conversations", () -> list().getChildCount() == 2);
        // Logging out through the API ends the session the app still holds, so the hide request is
        // refused.
        TestSupport.api("logout?client_token=" + me.getString("client_token"));
        page(name(anna), 1).findViewById(R.id.btn_hide).performClick();
        confirm();
        waitUntil("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The refused session also clears client_token from myprefs.
        assertTrue(main.getSharedPreferences("myprefs", 0).getString("client_token", null) == null);
    }
}
