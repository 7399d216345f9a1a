/*
 * Drives the mail part of MainActivity and the reading and writing screens under Robolectric,
 * against the backend that TestSupport.api calls. Before each test, logIn creates two accounts and
 * acts as the first. The second account then sends mail through the API, so the inbox has content
 * before the screen opens. Robolectric records started intents without launching them, so each
 * test builds the next activity by hand from the recorded intent. Outcomes are checked on screen,
 * in toasts and again through the API.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * The account the app's screens act for; created anew before every test.
     */
    private JSONObject me;
    /**
     * The account that writes to me; it acts only through API calls that carry its own
     * client_token.
     */
    private JSONObject member;

    @Before
    public void logIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        me = TestSupport.newAccount(0, 40.7, -74.0);
        member = TestSupport.newAccount(1, 40.8, -74.0);
        // Only me is handed to actAs, so the screens show my inbox while mail from the member goes
        // through the API.
        TestSupport.actAs(me);
    }

    /**
     * Builds the query parameter that makes an API call act for the account, e.g. client_token=abc
     * for token abc.
     */
    private static String as(JSONObject account) throws Exception {
        return "client_token=" + account.getString("client_token");
    }

    /**
     * The public account_id that rows, the mail_to field and the sent toast show for an account.
     */
    private static String name(JSONObject account) throws Exception {
        return account.getJSONObject("user").getString("account_id");
    }

    /**
     * The numeric db_id that the API takes as DB_ID to address a recipient.
     */
    private static int id(JSONObject account) throws Exception {
        return account.getJSONObject("user").getInt("db_id");
    }

    /** The member writes to me, as WriteMailActivity sends it. */
    private void mailFromMember(String subject, String message) throws Exception {
        // Subject and message are URL-encoded so spaces, question marks and HTML tags survive the
        // query string; the recipient is my db_id.
        TestSupport.api("mailbox_write?" + as(member) + "&DB_ID=" + id(me) + "&subject=" + URLEncoder.encode(subject, "UTF-8")
                + "&message=" + URLEncoder.encode(message, "UTF-8"));
    }

    private static JSONArray inbox(JSONObject account) throws Exception {
        // Reads an inbox straight from the API without the UI and returns the mailbox_inbox_data
        // array found under info.
        return TestSupport.api("mailbox_inbox?" + as(account)).getJSONObject("info").getJSONArray("mailbox_inbox_data");
    }

    /** The main screen opened where the new-mail notification opens it, with the inbox loaded. */
    private MainActivity openInbox() throws Exception {
        // INDEX 0 selects the inbox section; setup() runs create through resume, so the section
        // starts loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("INDEX", 0)).setup().get();
        // The adapter is set only once the inbox answer arrives, so rows can't be read before it.
        waitUntil("the inbox", () -> list(main).getAdapter() != null);
        // Draining the main looper lays out the rows before callers read child views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.listView);
    }


    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
     * lacks it.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a row's mail and opens the reading screen the inbox starts for a result. */
    private static ReadMailActivity read(MainActivity main, int row) {
        // Page 0 of a row is the mail itself; a click on its content starts ReadMailActivity for a
        // result.
        TestSupport.rowPage(list(main), row, 0).findViewById(R.id.content).performClick();
        // peek leaves the request queued, so deletesAMailFromItsRowAndFromTheReadingScreen can
        // still take it with getNextStartedActivityForResult when it hands the result back.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(ReadMailActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reader is built from the exact intent the inbox sent, so it gets the same extras.
        return Robolectric.buildActivity(ReadMailActivity.class, started.intent).setup().get();
    }

    /** What a WebView of the app shows: the page at the address it loaded. */
    private static String shown(WebView webView) throws Exception {
        // Fetches over HTTP the last URL the WebView loaded instead of rendering it; requiring 200
        // stops an error page from passing as content.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // Decoded as UTF-8, so the result compares directly with the expected HTML string.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * The send button lives in the action bar's custom view, so it is looked up there and not in
     * the content layout.
     */
    private static void send(WriteMailActivity write, String message) {
        ((EditText) write.findViewById(R.id.message)).setText(message);
        write.getSupportActionBar().getCustomView().findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void browsesTheInboxPageByPageAndOnRefresh() throws Exception {
        for (int i = 1; i <= 21; i++) {          // one more than a page
            mailFromMember("Hello " + i, "Text " + i);
        }
        MainActivity main = openInbox();
        ListView list = list(main);
        // Mails were sent in order 1 to 21, so the newest, Hello 21, must be row 0.
        View newest = TestSupport.rowPage(list, 0, 0);
        assertEquals(name(member), text(newest, R.id.account_id));
        assertEquals("Hello 21", text(newest, R.id.txtMessage));
        // A mail not yet read shows the new_mail status text.
        assertEquals(main.getString(R.string.new_mail), text(newest, R.id.status));
        // Only the first page is loaded: 21 mails, but 20 rows.
        assertEquals(20, list.getCount());
        // Each poll selects the last row again, which scrolls to the end and makes the list ask
        // for the next page, until the 21st row arrives.
        waitUntil("the second page", () -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == 21;
        });

        mailFromMember("Latest", "New text");
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.mail_refresh), "mListener").onRefresh();
        // The refresh reloads after a delay; moving the looper clock on five seconds runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the reload the list is back to one page: 22 mails exist, 20 rows show, and the
        // newest, Latest, is on top.
        waitUntil("the reloaded inbox", () -> list(main).getCount() == 20 && list(main).getFirstVisiblePosition() == 0
                && list(main).getChildCount() > 0 && "Latest".equals(text(TestSupport.rowPage(list(main), 0, 0), R.id.txtMessage)));
    }

    @Test
    public void readsAMailRepliesToItAndForwardsIt() throws Exception {
        // The body holds HTML tags, which the reader must show as text: the expected page has them
        // escaped.
        mailFromMember("Dinner?", "Shall we meet <b>on Friday</b>?");
        MainActivity main = openInbox();
        ReadMailActivity reader = read(main, 0);
        assertEquals(name(member), text(reader.getWindow().getDecorView(), R.id.account_id));
        assertEquals("Dinner?", text(reader.getWindow().getDecorView(), R.id.subject));
        assertEquals("<html><body>Shall we meet &lt;b&gt;on Friday&lt;/b&gt;?</body></html>",
                shown((WebView) reader.findViewById(R.id.webview)));

        // the reply goes to the sender, under the subject; the screen shows the mail replied to
        reader.findViewById(R.id.btn_reply).performClick();
        // Reply starts WriteMailActivity without asking for a result; the writer is built from
        // that recorded intent.
        WriteMailActivity write = Robolectric.buildActivity(WriteMailActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals(name(member), text(write.getWindow().getDecorView(), R.id.mail_to));
        // The writer must load the same page as the reader, checked by fetching both URLs.
        assertEquals(shown((WebView) reader.findViewById(R.id.webview)), shown((WebView) write.findViewById(R.id.webview)));
        send(write, "Yes, at eight.");
        // The writer finishes itself once the send is done, so polling isFinishing waits for the
        // server's answer.
        waitUntil("the reply", write::isFinishing);
        assertEquals("Your mail to " + name(member) + " is sent.", ShadowToast.getTextOfLatestToast());
        // The member had no mail before, so index 0 of its inbox is the reply, which keeps the
        // original subject.
        JSONObject reply = inbox(member).getJSONObject(0);
        assertEquals(name(me), reply.getString("account_id"));
        assertEquals("Dinner?", reply.getString("subject"));

        // the forward goes to the staff account picked in the list
        reader.findViewById(R.id.btn_forward).performClick();
        write = Robolectric.buildActivity(WriteMailActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ((Spinner) write.findViewById(R.id.spinner)).setSelection(4);
        // Idling delivers the spinner's selection callback, after which mail_to shows SUPPORT for
        // entry 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SUPPORT", text(write.getWindow().getDecorView(), R.id.mail_to));
        send(write, "Please look at this.");
        waitUntil("the forward", write::isFinishing);
        assertEquals("Your mail to SUPPORT is sent.", ShadowToast.getTextOfLatestToast());
        // Forwarding leaves the reader open.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void deletesAMailFromItsRowAndFromTheReadingScreen() throws Exception {
        mailFromMember("First", "one");
        mailFromMember("Second", "two");
        MainActivity main = openInbox();
        // Row 0 is the newest mail, Second; page 1 of a row holds its buttons, so deleting there
        // leaves First.
        TestSupport.rowPage(list(main), 0, 1).findViewById(R.id.btn_delete).performClick();
        waitUntil("the inbox without the mail", () -> list(main).getCount() == 1);
        // Idling lays out the reloaded rows before the remaining one is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", text(TestSupport.rowPage(list(main), 0, 0), R.id.txtMessage));

        // The reader is started for a result, so its outcome can reach the inbox.
        ReadMailActivity reader = read(main, 0);
        reader.findViewById(R.id.btn_delete).performClick();
        waitUntil("the reader to close", reader::isFinishing);
        // Robolectric doesn't return results on its own: the queued request, still there because
        // read() only peeked, is taken and the reader's result code and intent are delivered to
        // the main screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // On that result the inbox reloads, and it is empty both on screen and through the API.
        waitUntil("the empty inbox", () -> list(main).getCount() == 0);
        assertEquals(0, inbox(me).length());
    }

    @Test
    public void aMailDeletedElsewhereIsRefusedAndStaysOnScreen() throws Exception {
        mailFromMember("Gone", "soon");
        MainActivity main = openInbox();
        ReadMailActivity reader = read(main, 0);
        // The mail is deleted through the API while the reader still shows it, so the app's own
        // delete is refused.
        TestSupport.api("mailbox_delete?" + as(me) + "&MailID=" + inbox(me).getJSONObject(0).getInt("mail_id"));
        reader.findViewById(R.id.btn_delete).performClick();
        // No toast was shown earlier in this test, so waiting for any toast waits for the refusal.
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This mail is not in your inbox.", ShadowToast.getTextOfLatestToast());
        // A refused delete keeps the reader open, so the mail stays on screen.
        assertFalse(reader.isFinishing());
    }
}
