/*
 * Walks a new member through sign-up under Robolectric: the account form, a map pick, three
 * follow-up steps with their own picker screens, and then a check through TestSupport.api of what
 * the server stored. A screen launched for a result is built by startedForResult from the intent
 * its caller queued, and its result is returned with handBack. next polls instead, because the
 * move to the following step waits on a network answer. A second test checks that step three shows
 * only the fields for the gender kept in shared preferences.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.TestSupport;
import com.daldelia.swingers.app.helper.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static com.daldelia.swingers.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void standIns() throws Exception {
        TestSupport.startStandIns();
        TestSupport.grantPermissions();
    }

    /** Runs the activity the screen started for a result, lets the test act on it, and hands its result back. */
    private <T extends Activity> T startedForResult(Activity from, Class<T> type) {
        // getNextStartedActivity takes the queued intent off the queue, so each launch can be
        // taken once; the class check fails early if a different screen was opened.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private void handBack(Activity from, Activity to) {
        // The child's own intent serves as the request intent, and its result code and data are
        // replayed into the caller's onActivityResult.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peekNextStartedActivity leaves the intent queued while polling; once one appears,
        // getNextStartedActivity takes it.
        waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aNewMemberSignsUpThroughTheFourSteps() throws Exception {
        // The clock modulo 10^8 keeps the name short and different between runs; for example
        // 1700000012345 gives new12345.
        String name = "new" + (System.currentTimeMillis() % 100000000);
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.txt_user_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.txt_email)).setText(name + "@mail.example");
        ((EditText) signUp.findViewById(R.id.txt_email_confirm)).setText(name + "@mail.example");
        ((EditText) signUp.findViewById(R.id.txt_password)).setText(TestSupport.PASSWORD);
        ((Spinner) signUp.findViewById(R.id.spn_gender)).setSelection(2);
        // sent is read again after the form goes out, and by then it must hold the sign-up
        // address.
        List<String> sent = TestSupport.sentUrls();

        // The location: a long press on the map (no geocoder here, so no place names), then "set location".
        signUp.findViewById(R.id.map).performClick();
        MapActivity mapScreen = startedForResult(signUp, MapActivity.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync hands the map back through a callback, so the one-element array carries it
        // out of the lambda and the test polls until it is set.
        waitUntil("the map", () -> map[0] != null);
        // The long press sets the point whose latitude, 52.37, is later expected on the stored
        // user.
        map[0].longClickMap(new LatLng(52.37, 4.89));
        mapScreen.findViewById(R.id.set_location).performClick();
        handBack(signUp, mapScreen);
        // Creating the profile sends the sign-up, and step one opens only after its answer, hence
        // next() below.
        signUp.findViewById(R.id.btn_create_profile).performClick();

        // Step one: swing status and what we look for.
        SignUpStepOneActivity stepOne = next(signUp, SignUpStepOneActivity.class);
        // the password goes in the request body, not in its address
        assertTrue(sent.toString().contains("signup?") && !sent.toString().contains(TestSupport.PASSWORD));
        ((Spinner) stepOne.findViewById(R.id.spn_swing_status)).setSelection(1);
        stepOne.findViewById(R.id.looking_for).performClick();
        LookingForSelectActivity lookingFor = startedForResult(stepOne, LookingForSelectActivity.class);
        ListView list = (ListView) lookingFor.findViewById(R.id.listView);
        // One row is picked, and navigating up ends the looking-for screen so its result can be
        // handed back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        lookingFor.onSupportNavigateUp();
        handBack(stepOne, lookingFor);
        stepOne.findViewById(R.id.btn_continue).performClick();

        // Step two: a description and one photo.
        SignUpStepTwoActivity stepTwo = next(stepOne, SignUpStepTwoActivity.class);
        ((EditText) stepTwo.findViewById(R.id.txt_description)).setText("We like dancing.");
        stepTwo.findViewById(R.id.upload_photos).performClick();
        AddPictureActivity pictures = startedForResult(stepTwo, AddPictureActivity.class);
        GridView grid = (GridView) pictures.findViewById(R.id.gridview);
        // Tapping the first grid cell's picture opens a chooser dialog; its second item queues
        // another activity for a result, which is answered below with a file URI.
        grid.getChildAt(0).findViewById(R.id.picture).performClick();
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        File photo = File.createTempFile("photo", ".png");
        // A 40 by 30 RGB PNG on disk gives the upload real image bytes to read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Idling the main looper runs the work posted while the picked image is handled, before
        // the send button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        pictures.findViewById(R.id.send_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picture screen finishes once the upload is done, and only then is its result handed
        // back to step two.
        waitUntil("the upload", pictures::isFinishing);
        handBack(stepTwo, pictures);
        stepTwo.findViewById(R.id.btn_continue).performClick();

        // Step three: her height, then the main screen.
        SignUpStepThreeActivity stepThree = next(stepTwo, SignUpStepThreeActivity.class);
        Spinner herHeight = (Spinner) stepThree.findViewById(R.id.her_height);
        // Every option is scanned and the last one whose text starts with 234 cm ends up selected;
        // the stored height is later expected to end in |234.
        for (int i = 0; i < herHeight.getCount(); i++) {
            if (herHeight.getItemAtPosition(i).toString().startsWith("234 cm")) {
                herHeight.setSelection(i);
            }
        }
        stepThree.findViewById(R.id.btn_continue).performClick();
        next(stepThree, MainActivity.class);

        // Logging in with the new name and password reads back what the server saved: gender 2
        // from spinner position 2, latitude within 0.001 of the map point, swing status 6 from
        // step one, and one picture counted.
        JSONObject user = TestSupport.api("login?name=" + name + "&password=" + TestSupport.PASSWORD)
                .getJSONObject("info").getJSONObject("user");
        assertEquals(2, user.getInt("gender"));
        assertEquals(52.37, user.getDouble("lat"), 0.001);
        assertEquals("6", user.getString("swingstatus"));
        assertEquals(1, user.getInt("app_pic_counter"));
        // The client token the app kept in its preferences must also work for the profile call.
        String token = signUp.getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE).getString(Utils.CLIENT_TOKEN, null);
        assertTrue(token != null);
        assertTrue(TestSupport.api("profile?client_token=" + token + "&DB_ID=" + user.getInt("db_id"))
                .getJSONObject("info").getJSONObject("profile_user").getString("height").endsWith("|234"));
    }

    @Test
    public void stepThreeAsksAManOrAWomanOnlyAboutThemselves() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utils.MyPREFERENCES, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the gender is in place before the activity reads it
        // while being created.
        prefs.edit().putInt(Utils.GENDER, 0).commit();
        // Gender 0 is expected to show the him fields and hide the her fields; gender 1 is
        // expected to do the reverse.
        SignUpStepThreeActivity man = Robolectric.setupActivity(SignUpStepThreeActivity.class);
        assertEquals(View.VISIBLE, man.findViewById(R.id.him_eyes).getVisibility());
        assertEquals(View.GONE, man.findViewById(R.id.her_eyes).getVisibility());

        prefs.edit().putInt(Utils.GENDER, 1).commit();
        SignUpStepThreeActivity woman = Robolectric.setupActivity(SignUpStepThreeActivity.class);
        assertEquals(View.GONE, woman.findViewById(R.id.him_eyes).getVisibility());
        assertEquals(View.VISIBLE, woman.findViewById(R.id.her_eyes).getVisibility());
    }
}
