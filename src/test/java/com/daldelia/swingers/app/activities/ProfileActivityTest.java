/*
 * Robolectric tests of ProfileActivity that drive its views and menu against the HTTP API reached
 * through TestSupport, then check both the screen and the server's state. Each test starts from
 * logIn, which creates two accounts close together and acts as the first, so me is the viewer and
 * member is the profile shown. Server-side setup goes through TestSupport.api calls made on an
 * account's behalf with the query fragment from as. Asynchronous results are awaited with
 * waitUntil on a view or a toast before asserting. Activities that the profile starts are taken
 * from its shadow and built by hand to follow the flow onward.
 */
package com.daldelia.swingers.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The signed-in account; its JSON holds a client_token and a user object that the helpers
     * below read.
     */
    private JSONObject me;
    /**
     * The account whose profile most tests open, placed 0.1 degrees of latitude north of me.
     */
    private JSONObject member;

    @Before
    public void logIn() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
        // 0.1 degrees of latitude is about 11 km at the 111.2 km per degree that SearchTest uses;
        // the first argument, 0 or 1, is the one SearchTest passes as a gender.
        me = TestSupport.newAccount(0, 40.7, -74.0);
        member = TestSupport.newAccount(1, 40.8, -74.0);
        // From here on the activities under test act as me; the nudge and mail tests confirm this
        // by finding name(me) as the sender.
        TestSupport.actAs(me);
    }

    /**
     * The profile intent carries this number as a string, and the API's DB_ID parameter takes it
     * too.
     */
    private int id(JSONObject account) throws Exception {
        return account.getJSONObject("user").getInt("db_id");
    }

    /**
     * account_id is the name the screens show, so assertions on TextViews compare against it.
     */
    private String name(JSONObject account) throws Exception {
        return account.getJSONObject("user").getString("account_id");
    }

    /**
     * Callers put a path and "?" before it and may append further "&" parameters after it.
     */
    private String as(JSONObject account) throws Exception {
        return "client_token=" + account.getString("client_token");
    }

    /**
     * Returns only once the name view is filled, which signals that the asynchronous profile load
     * has finished; assertions on other views rely on that wait.
     */
    private ProfileActivity open(JSONObject account) throws Exception {
        Intent intent = new Intent().putExtra("db_id", String.valueOf(id(account))).putExtra("account_id", name(account));
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitUntil("the profile", () -> ((TextView) profile.findViewById(R.id.account_id)).getText().length() > 0);
        return profile;
    }

    /** The member uploads a photo, as AddPictureActivity does, and the site approves it. */
    private void addApprovedPhoto(JSONObject account) throws Exception {
        // One multipart part named image, with a jpeg content type, a file name and a six-byte
        // body.
        HttpEntity body = MultipartEntityBuilder.create().addBinaryBody("image",
                new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 1, 2}, ContentType.create("image/jpeg"), "a.jpg").build();
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.apiUrl() + "profile_pictures_upload?" + as(account)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The header must come from the entity so it carries the multipart boundary the body is
        // written with; without it the server could not split the parts.
        c.setRequestProperty("Content-Type", body.getContentType().getValue());
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        // Reading the input stream completes the request and waits for the answer; the stored
        // file's name under info.file_name is what approve_photo takes.
        String file = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("info").getString("file_name");
        TestSupport.api("standin/approve_photo?name=" + file);
    }

    @Test
    public void showsTheMemberWithPhotosDetailsAndValidations() throws Exception {
        // Three things are set up before the screen opens: an approved photo, a description
        // through profile_update step 2, and one validation by a third account.
        addApprovedPhoto(member);
        TestSupport.api("profile_update?step=2&" + as(member) + "&slogan=Hi&description=Fond+of+dancing&hopeToFind=Friends");
        JSONObject validator = TestSupport.newAccount(2, 40.7, -74.1);
        TestSupport.api("standin/validate?" + as(validator) + "&DB_ID=" + id(member) + "&subject=Met+at+the+party");

        ProfileActivity profile = open(member);
        assertEquals(name(member), ((TextView) profile.findViewById(R.id.account_id)).getText().toString());
        assertEquals("Fond of dancing", ((TextView) profile.findViewById(R.id.description)).getText().toString());
        // Exactly one account, the validator, validated member, so the count reads 1.
        assertEquals("1", ((TextView) profile.findViewById(R.id.validation_count)).getText().toString());

        // one photo in the pager; a tap on it opens it full screen
        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        // photo_count reads position/total, so a single approved photo gives 1/1.
        assertEquals("1/1", ((TextView) pager.getChildAt(0).findViewById(R.id.photo_count)).getText().toString());
        pager.getChildAt(0).findViewById(R.id.imgDisplay).performClick();
        // The tap only records an intent on the shadow; building the viewer from it checks that
        // the intent gives a one-page pager.
        Intent full = shadowOf(profile).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

        // the validations list, and from a row the validator's profile
        profile.findViewById(R.id.validations_layout).performClick();
        final ValidationsActivity validations = Robolectric.buildActivity(ValidationsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) validations.findViewById(R.id.listViewValidations);
        // The list fills asynchronously; waiting for exactly one child both awaits the load and
        // rules out extra rows.
        waitUntil("the validations", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(name(validator), ((TextView) row.findViewById(R.id.account_id)).getText().toString());
        assertEquals("Met at the party", ((TextView) row.findViewById(R.id.subject_text)).getText().toString());
        row.performClick();
        // A row opens the validator's profile by db_id as a string, the same form open puts in its
        // intent.
        assertEquals(String.valueOf(id(validator)), shadowOf(validations).getNextStartedActivity().getStringExtra("db_id"));
    }

    @Test
    public void addsAndRemovesAFriendAndNudges() throws Exception {
        ProfileActivity profile = open(member);
        profile.findViewById(R.id.addFriend).performClick();
        // The request runs in the background, so a toast is the signal it finished; pendFriend
        // then shows the request waiting for the member.
        waitUntil("the request", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your friend request is sent to " + name(member) + ".", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pendFriend).getVisibility());

        // once the member asks back, they are friends, and the friend can be removed
        TestSupport.api("friend_add?" + as(member) + "&DB_ID=" + id(me));
        profile = open(member);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.removeFriend).getVisibility());
        // The friend-request toast is still the latest one; resetting lets the next wait see only
        // the removal's toast.
        ShadowToast.reset();
        profile.findViewById(R.id.removeFriend).performClick();
        waitUntil("the removal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.addFriend).getVisibility());
        // friend_status 0 on the member's view of me shows the removal reached the server, not
        // just the button swap.
        assertEquals(0, TestSupport.api("profile?" + as(member) + "&DB_ID=" + id(me))
                .getJSONObject("info").getJSONObject("profile_user").getInt("friend_status"));

        // the nudge button shows and nudges: a nudge mail
        assertEquals(View.VISIBLE, profile.findViewById(R.id.nudge).getVisibility());
        // Same reset as before, now for the nudge's toast.
        ShadowToast.reset();
        profile.findViewById(R.id.nudge).performClick();
        waitUntil("the nudge", () -> ShadowToast.getTextOfLatestToast() != null);
        JSONObject mail = inbox(member).getJSONObject(0);
        // The test expects mail_status 7 for a nudge, against 0 for the ordinary mail in
        // writesAMailToTheMemberAndReportsAbuse.
        assertEquals(7, mail.getInt("mail_status"));
        assertEquals(name(me), mail.getString("account_id"));
    }

    @Test
    public void blocksTheMemberAfterConfirmation() throws Exception {
        ProfileActivity profile = open(member);
        // Blocking asks first: the menu item opens an AlertDialog, and idling the main looper lets
        // it show before its positive button is pressed.
        shadowOf(profile).clickMenuItem(R.id.block);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the block", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(name(member) + " is blocked.", ShadowToast.getTextOfLatestToast());

        // the member can no longer chat with me nor mail me
        JSONObject seen = TestSupport.api("profile?" + as(member) + "&DB_ID=" + id(me)).getJSONObject("info").getJSONObject("profile_user");
        // The block is checked from the member's side, in the member's own view of me.
        assertEquals(1, seen.getInt("messenger_blocked"));
        // mailbox_write answers with a refusal message under info.message, and the test expects
        // its exact wording.
        assertEquals(name(me) + " does not accept mail from you.", TestSupport.api("mailbox_write?" + as(member)
                + "&DB_ID=" + id(me) + "&subject=x&message=y").getJSONObject("info").getString("message"));
    }

    @Test
    public void aProfileOpenedByNameListsAndBlocksThatMember() throws Exception {
        // One validation exists so the validations row has something to open; the intent below
        // carries account_id but no db_id.
        TestSupport.api("standin/validate?" + as(TestSupport.newAccount(2, 40.7, -74.1)) + "&DB_ID=" + id(member) + "&subject=Hi");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("account_id", name(member))).setup().get();
        waitUntil("the profile", () -> ((TextView) profile.findViewById(R.id.account_id)).getText().length() > 0);
        profile.findViewById(R.id.validations_layout).performClick();
        // Opened by name only, the activity still sends member's db_id, so it takes the id from
        // the loaded profile.
        assertEquals(String.valueOf(id(member)), shadowOf(profile).getNextStartedActivity().getStringExtra("db_id"));

        shadowOf(profile).clickMenuItem(R.id.block);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the block", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(name(member) + " is blocked.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validationsAndReportWaitForTheProfile() throws Exception {
        // 999999 is an id no account is given here, so the profile never loads, and until it does
        // the validations row and report item must not start an activity.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("db_id", "999999")).setup().get();
        profile.findViewById(R.id.validations_layout).performClick();
        shadowOf(profile).clickMenuItem(R.id.report);
        // Any toast will do, from the report or the failed load; its arrival means the background
        // work has run before the second click.
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        profile.findViewById(R.id.validations_layout).performClick();
        // getNextStartedActivity pops from a queue, so null proves that neither click nor the
        // report item started anything.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void writesAMailToTheMemberAndReportsAbuse() throws Exception {
        ProfileActivity profile = open(member);
        profile.findViewById(R.id.mail).performClick();
        // The mail button starts WriteMailActivity; building it from that intent checks the
        // recipient it fills in.
        WriteMailActivity write = Robolectric.buildActivity(WriteMailActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(name(member), ((TextView) write.findViewById(R.id.mail_to)).getText().toString());
        ((EditText) write.findViewById(R.id.subject)).setText("Dinner?");
        ((EditText) write.findViewById(R.id.message)).setText("Shall we meet on Friday?");
        // The send button lives in the action bar's custom view rather than the layout, so it is
        // looked up there.
        write.getSupportActionBar().getCustomView().findViewById(R.id.btn_send).performClick();
        // The activity finishes itself once sending succeeds; that is what is awaited before the
        // toast and inbox are checked.
        waitUntil("the mail", write::isFinishing);
        assertEquals("Your mail to " + name(member) + " is sent.", ShadowToast.getTextOfLatestToast());
        JSONObject mail = inbox(member).getJSONObject(0);
        assertEquals("Dinner?", mail.getString("subject"));
        assertEquals(name(me), mail.getString("account_id"));
        assertEquals(0, mail.getInt("mail_status"));

        // a report goes to the help desk with the member's name in the subject
        shadowOf(profile).clickMenuItem(R.id.report);
        write = Robolectric.buildActivity(WriteMailActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // A report is addressed to HELPDESK with a subject already ending in the member's name;
        // only the message is typed.
        assertEquals("HELPDESK", ((TextView) write.findViewById(R.id.mail_to)).getText().toString());
        assertTrue(((EditText) write.findViewById(R.id.subject)).getText().toString().endsWith(name(member)));
        ((EditText) write.findViewById(R.id.message)).setText("Rude messages.");
        write.getSupportActionBar().getCustomView().findViewById(R.id.btn_send).performClick();
        waitUntil("the report", write::isFinishing);
        assertEquals("Your mail to HELPDESK is sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownMemberIsRefused() throws Exception {
        Intent intent = new Intent().putExtra("db_id", "999999");
        Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This member does not exist.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Callers read index 0 as the mail just sent to this account.
     */
    private JSONArray inbox(JSONObject account) throws Exception {
        return TestSupport.api("mailbox_inbox?" + as(account)).getJSONObject("info").getJSONArray("mailbox_inbox_data");
    }
}
