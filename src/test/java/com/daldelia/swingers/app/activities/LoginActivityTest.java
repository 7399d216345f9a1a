/*
 * Robolectric tests for LoginActivity: logging in through the form and where the result is stored,
 * the permission request, errors for empty fields and a wrong password, the forgotten password
 * dialog, characters that need encoding, the terms page and the crash screen. Each test sets up a
 * fresh activity after the API and permissions are prepared, and network answers are awaited by
 * polling for a started activity or a toast.
 */
package com.daldelia.swingers.app.activities;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.helper.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    /**
     * Captured before the activity is set up; the crash test calls whatever default handler is in
     * place afterwards, and restoreHandler puts this one back so later tests do not inherit it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void open() throws Exception {
        TestSupport.startStandIns();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        TestSupport.grantPermissions();
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private void logIn(String name, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // Fills both fields and presses the sign-in button; the result comes back asynchronously,
        // so callers wait for it.
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void logsInRemembersTheUserAndOpensTheMainScreen() throws Exception {
        String name = TestSupport.newAccount(1, 0, 0).getJSONObject("user").getString("account_id");
        ((CheckBox) activity.findViewById(R.id.rempasswordcheckbox)).setChecked(true);
        // Read after the login to check which addresses the requests went to.
        List<String> sent = TestSupport.sentUrls();
        logIn(name, TestSupport.PASSWORD);

        waitUntil("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(prefs().getString(Utils.CLIENT_TOKEN, null));
        assertEquals(name, prefs().getString(Utils.ACCOUNT_ID, null));
        // the password goes in the request body, not in its address
        assertTrue(sent.toString().contains("login?") && !sent.toString().contains(TestSupport.PASSWORD));

        // the name is remembered; the password is not kept, so the member types it again
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(name, ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.rempasswordcheckbox)).isChecked());
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
        assertNull(prefs().getString(Utils.PASSWORD, null));
    }

    @Test
    public void asksForWhatIsMissingWhenOnlySomeIsGranted() {
        // Only RECORD_AUDIO is denied here; the request must list exactly these two permissions in
        // this order.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void refusesAnEmptyFieldAndAWrongPassword() throws Exception {
        String name = TestSupport.newAccount(0, 0, 0).getJSONObject("user").getString("account_id");
        logIn(name, "");
        // An empty password is flagged on the field itself, with no request made.
        assertEquals(activity.getString(R.string.app_field_required),
                ((EditText) activity.findViewById(R.id.password)).getError().toString());

        logIn(name, "wrong1");
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        // A refused login opens nothing and stores no client token.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs().getString(Utils.CLIENT_TOKEN, null));
    }

    @Test
    public void sendsAForgottenPasswordToTheMemberEmail() throws Exception {
        String name = TestSupport.newAccount(2, 0, 0).getJSONObject("user").getString("account_id");
        forgotPassword(name + "@mail.example");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(name + "@mail.example"));
    }

    private void forgotPassword(String email) throws Exception {
        activity.findViewById(R.id.forgot_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(email);
        // Clears earlier toasts so the wait below ends only on the answer to this request.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void passwordsAndEmailsWithPlusAndAmpersandGetThrough() throws Exception {
        // The remainder keeps up to eight digits of the clock, giving a name unlikely to exist
        // already.
        String name = "p" + (System.currentTimeMillis() % 100000000);
        // %2B and %26 make the account's address contain "+" and its password "a+b&c", so the app
        // must encode both itself for the two requests below to succeed.
        TestSupport.api("signup?accounttype=1&name=" + name + "&nemail=" + name + "%2Bme@mail.example&cnemail=" + name
                + "%2Bme@mail.example&password=a%2Bb%26c");
        forgotPassword(name + "+me@mail.example");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(name + "+me@mail.example"));

        logIn(name, "a+b&c");
        waitUntil("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheTermsOfService() {
        activity.findViewById(R.id.eula_tos).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the activity from the intent that the terms link started, as the system would.
        ViewActivity terms = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        // The page is taken to be the first child of the content view.
        WebView page = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Utils.WEB_SITE, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aCrashShowsTheCrashScreen() {
        // Calls the handler in place after setup directly, with no real crash on a thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("broken state"));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        ErrorScreenActivity screen = Robolectric.buildActivity(ErrorScreenActivity.class, intent).setup().get();
        String text = ((EditText) screen.findViewById(R.id.editText)).getText().toString();
        assertTrue(text.contains("IllegalStateException: broken state"));

        // The copy button must put exactly the shown report on the clipboard.
        screen.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private android.content.SharedPreferences prefs() {
        return activity.getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE);
    }
}
