/*
 * Robolectric tests that feed hand-written JSON answers to Utils.checkErrorMessages and
 * Utils.getMessageError, and a non-JSON body to BaseVolleyRequest.parseNetworkResponse. Each
 * outcome is read back from Robolectric's shadows: the latest toast, the latest dialog, the next
 * started activity and the app's shared preferences.
 */
package com.daldelia.swingers.app.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The answer rules every screen applies to the server's JSON. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * JUnit builds a new instance for each test and Robolectric gives each test a fresh
     * application, so toasts and tokens do not carry over between tests.
     */
    private final Utils utils = new Utils();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void successIsCode200AndARefusalShowsTheServerMessage() throws Exception {
        // A code of 200 counts as success whether the JSON holds it as a number or as the string
        // "200".
        assertTrue(utils.checkErrorMessages(app, new JSONObject("{\"info\":{\"code\":200}}")));
        assertTrue(utils.checkErrorMessages(app, new JSONObject("{\"info\":{\"code\":\"200\"}}")));
        // Success shows no toast, so the latest toast is still null.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A 403 under "info" fails and toasts the server's message word for word.
        assertFalse(utils.checkErrorMessages(app, new JSONObject("{\"info\":{\"code\":403,\"message\":\"Not allowed.\"}}")));
        assertEquals("Not allowed.", ShadowToast.getTextOfLatestToast());
        // An "error" object with an empty url is only toasted, unlike the url case in
        // anErrorWithAnAddressOffersTheNewVersion, which opens a dialog.
        assertFalse(utils.checkErrorMessages(app, new JSONObject("{\"error\":{\"message\":\"Try later.\",\"url\":\"\"}}")));
        assertEquals("Try later.", ShadowToast.getTextOfLatestToast());
        assertFalse(utils.checkErrorMessages(app, new JSONObject("{\"error\":{\"message\":\"Busy.\"}}")));
        assertEquals("Busy.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNoJsonIsAnError() {
        // The request is never added to a queue, so only its parsing runs; sharing the package
        // lets the test call parseNetworkResponse directly.
        BaseVolleyRequest request = new BaseVolleyRequest(Request.Method.POST, "http://127.0.0.1/", answer -> { }, error -> { });
        assertFalse(request.parseNetworkResponse(new NetworkResponse("<html>Bad gateway</html>".getBytes())).isSuccess());
    }

    @Test
    public void anErrorWithAnAddressOffersTheNewVersion() throws Exception {
        // This call gets an activity themed with AppTheme because it opens a dialog; the other
        // tests pass the application.
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        activity.setTheme(R.style.AppTheme);
        JSONObject update = new JSONObject("{\"error\":{\"message\":\"Please update.\",\"url\":\"http://store.example/app\"}}");
        // With a url the call returns the generic app_error text, and the server's message goes
        // into a dialog instead of a toast.
        assertEquals(activity.getString(R.string.app_error), utils.getMessageError(activity, update));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://store.example/app", browser.getDataString());
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        // commit() writes synchronously, so the token is stored before the 401 answer is handled.
        app.getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE).edit().putString(Utils.CLIENT_TOKEN, "t").commit();
        assertFalse(utils.checkErrorMessages(app, new JSONObject("{\"info\":{\"code\":401,\"message\":\"Invalid token.\"}}")));

        // A 401 removes the client token and starts the login screen from the application context.
        assertNull(app.getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE).getString(Utils.CLIENT_TOKEN, null));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusalThatNamesMember401KeepsTheSession() throws Exception {
        app.getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE).edit().putString(Utils.CLIENT_TOKEN, "t").commit();
        // The member number 14015 contains the digits 401, so this shows the logout is chosen by
        // the code field, 403 here, not by the message text.
        assertFalse(utils.checkErrorMessages(app, new JSONObject("{\"info\":{\"code\":403,\"message\":\"Member 14015 is away.\"}}")));

        assertEquals("t", app.getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE).getString(Utils.CLIENT_TOKEN, null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
