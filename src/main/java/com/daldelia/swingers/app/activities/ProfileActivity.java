/*
 * Shows one member's profile screen and the actions a viewer can take on it. onCreate binds every
 * view, reads a db_id or account_id extra, and posts a profile request built from the stored
 * client token. onResponse maps the JSON into a Profile with Gson, then fills text, photos and
 * floating buttons from it; onErrorResponse shows a message and closes the screen. The loaded
 * profile and the db_id it overwrites are shared state that the click handlers, menu actions and
 * the block confirmation read later, so most actions depend on a successful response having
 * arrived first. A scroll listener fades the button bar out while scrolling down and back in
 * otherwise.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.BlockProfile;
import com.daldelia.swingers.app.helper.ExceptionHandler;
import com.daldelia.swingers.app.helper.FriendsHelper;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.helper.dialog.ChoiceDialogFragment;
import com.daldelia.swingers.app.models.Inbox.MailBox;
import com.daldelia.swingers.app.models.Profile.Profile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own Volley success and error listener for the profile request, and as the yes/no
 * listener for the block confirmation dialog.
 */
public class ProfileActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener, ChoiceDialogFragment.YesNoListener {

    /**
     * Holds this so the anonymous listeners below can pass the activity to intents and helpers
     * without writing ProfileActivity.this.
     */
    private ProfileActivity context = this;
    /**
     * Used as the logcat tag and as the fragment tag when the block dialog is shown.
     */
    public static final String TAG = ProfileActivity.class.getSimpleName();
    /**
     * After setFloatingButtons runs with friend status 0, 1 or 2, exactly one of the add, remove
     * and pending buttons is visible.
     */
    private FloatingActionButton addFriendButton;
    private FloatingActionButton removeFriendButton;
    private FloatingActionButton pendingFriendButton;
    private FloatingActionButton chatButton;
    private FloatingActionButton mailButton;
    private FloatingActionButton nudgeButton;
    private TextView search;
    private TextView description;
    private TextView hope_to_find;
    private TextView txt_hope;
    private TextView txt_hope_space;
    private TextView txt_relationship;
    private TextView txt_relationship_space;
    private TextView txt_bisexuality;
    private TextView txt_bisexuality_space;
    private TextView txt_notes;
    private TextView txt_notes_space;
    private TextView relationship;
    private TextView bisexuality;
    private TextView notes;
    private TextView location;
    /**
     * Container for the second location line; it is made visible only when location2 holds real
     * text.
     */
    private LinearLayout second_location;
    private TextView sexuality_female;
    private TextView sexuality_male;
    private TextView sexuality_sep;
    private TextView race_female;
    private TextView race_male;
    private TextView race_sep;
    private TextView location2;
    private TextView status;
    private TextView age_male;
    private TextView age_female;
    private TextView age_sep;
    private TextView body_female;
    private TextView body_male;
    private TextView body_sep;
    private TextView height_female;
    private TextView height_male;
    private TextView height_sep;
    private TextView weight_female;
    private TextView weight_male;
    private TextView weight_sep;
    private TextView eyes_female;
    private TextView eyes_male;
    private TextView eyes_sep;
    private TextView hair_female;
    private TextView hair_male;
    private TextView hair_sep;
    /**
     * Either this single image or the pager is hidden by setImages, depending on whether the
     * profile has photos.
     */
    private ImageView photo;
    private ViewPager pager;
    /**
     * Stays null until onResponse parses a profile; the friend, mail, chat and speed dating
     * handlers read it.
     */
    private Profile profile;
    private TextView photo_count;
    private TextView validation;
    private LinearLayout validations;
    /**
     * Made visible in onResponse only when speeddating_active equals 1.
     */
    private ImageView speedDating;
    private TextView age_male_top;
    private TextView age_female_top;
    private TextView age_sep_top;
    private ScrollView scrollView;
    /**
     * Holds the most recent fade animation started on the button bar; each scroll direction change
     * loads a new one.
     */
    private Animation animation1;
    private LinearLayout buttonBar;
    private TextView lblaccount_id;

    /**
     * Starts as the db_id intent extra and is replaced with the loaded profile's id in onResponse.
     */
    private String db_id;
    /**
     * Comes only from the intent; it is never updated from the loaded profile, and the menu titles
     * use it.
     */
    private String account_id;
    private Utils utils = new Utils();
    private SharedPreferences sharedpreferences;
    /**
     * Null until setImages runs; an empty array when the profile has no photos, otherwise one
     * entry per pipe-separated photo.
     */
    private String[] images;
    /**
     * Scroll offset seen at the previous scroll event, compared against the current one to find
     * the direction.
     */
    private int scrollPos = 0;
    /**
     * Created during field initialisation with this activity, before onCreate runs.
     */
    private BlockProfile block_profile = new BlockProfile(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultUncaughtExceptionHandler is static, so this handler covers every thread in the
        // process that has no handler of its own, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // The layout must be set before any findViewById call, since those lookups search this
        // content view.
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonBar = (LinearLayout) findViewById(R.id.button_bar);
        photo = (ImageView) findViewById(R.id.photo);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        pager = (ViewPager) findViewById(R.id.pager);

        // Binds all remaining views; it must run before the click listeners below are attached and
        // before any response arrives, or those fields would still be null.
        loadInfoObjects();

        // The private "myprefs" file supplies client_token for both the profile URL and the block
        // request.
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        if (intent != null) {
            db_id = intent.getStringExtra("db_id");
            account_id = intent.getStringExtra("account_id");
        }

        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String, String>();

        // The progress bar is shown only when a connection exists; both response callbacks hide it
        // again.
        if (utils.isConnected(context)) {
            utils.showProgressBar(this);
        }

        // Builds the base URL from the api_url string resource, followed by profile?client_token=
        // and the stored token.
        url.append(getString(R.string.api_url)).append("profile?client_token=").append(sharedpreferences.getString("client_token",null));
        // db_id takes precedence when both extras are present; with db_id "42" the URL ends in
        // &DB_ID=42, otherwise it ends in &AccountID= and the account id.
        if (db_id != null) {
            url.append("&DB_ID=" + db_id);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        } else {
            url.append("&AccountID=" + account_id);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }

        // Sends a POST with a null body and an empty header map; because this activity is both
        // listener and error listener, the result arrives later in onResponse or onErrorResponse,
        // after onCreate has already returned.
        ServiceController serviceController = new ServiceController(context);
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);

        // These listeners are attached before the profile arrives; a tap before onResponse has
        // filled in profile does nothing.
        validations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToValidations();
            }
        });

        // Opens the speed dating dialog, which reads profile.getSpeeddating_details() directly.
        speedDating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedDatingDetails();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get an instance of the GoogleAnalytics object.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Triggered from the report menu item; it opens WriteMailActivity with a MailBox addressed to
     * the fixed HELPDESK account and id, using the same ACTION extra and request code 1 as the
     * mail button.
     */
    public void onClickReport() {
        if (profile == null) {
            return;
        }
        MailBox mailBox = new MailBox();
        mailBox.setAccount_id("HELPDESK");
        mailBox.setDb_id(7161);
        // This needs profile to be loaded, so it does nothing before onResponse has succeeded.
        mailBox.setSubject("Report Abuse \u2013" + profile.getAccount_id());
        Intent intent = new Intent(context, WriteMailActivity.class);
        intent.putExtra("mail_box", mailBox);
        intent.putExtra("ACTION", 2);
        context.startActivityForResult(intent, 1);
    }

    /**
     * Only asks for confirmation; nothing is sent until the dialog calls onYes.
     */
    public void onClickBlock() {

        ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(getString(R.string.app_warning),getString(R.string.are_you_sure));
        dialog.show(getSupportFragmentManager(),TAG);
    }

    /**
     * YesNoListener callback that runs when the user confirms the block dialog.
     */
    public void onYes() {
        // This sends the db_id extra from the intent, or the loaded profile's id once it is known.
        block_profile.block_profile_action(this.db_id,sharedpreferences.getString("client_token",null));
    }
    /**
     * Declining the block dialog leaves everything unchanged.
     */
    public void onNo() {

    }

    /**
     * Shows info.message as a toast when checkErrorMessages accepts the response; a JSONException
     * is caught and dropped, so a missing key produces no toast and no log.
     */
    public void OnResponseBlockProfile(JSONObject response) {
        try {
            if (utils.checkErrorMessages(this,response)) {
                JSONObject info = response.getJSONObject("info");
                utils.showToastMessage(this,info.getString("message"));
            }
        } catch (JSONException e) {

        }

    }


    /**
     * Maps failures the same way onErrorResponse does (401 goes to checkLocal, other codes show
     * the generic error, and a missing networkResponse shows the connection message), but leaves
     * the screen open.
     */
    public void OnResponseErrorBlockProfile(VolleyError error) {
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(this.getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(this,getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(this,getString(R.string.app_internet_connection_error));
        }
    }


    /**
     * Hides the button bar while the user scrolls down and shows it again on any scroll up or
     * no-change event.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {

            // Direction comes from comparing with the previous offset: scrollPos 100 and a new
            // scrollY of 140 counts as scrolling down, while a later 120 counts as up.
            if (scrollView.getScrollY() > scrollPos) {
                // The visibility check makes the fade run once per direction change rather than
                // restarting on every scroll event.
                if( buttonBar.getVisibility() != View.GONE ) {
                    animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    buttonBar.startAnimation(animation1);
                    buttonBar.setVisibility(View.GONE);
                }
            } else {

                if( buttonBar.getVisibility() != View.VISIBLE ) {
                    animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
                    buttonBar.startAnimation(animation1);
                    buttonBar.setVisibility(View.VISIBLE);

                }
            }

            // Stored after the comparison so the next event measures against this one.
            scrollPos = scrollView.getScrollY();

        }
    };

    /**
     * Opens the validations screen only when a profile is loaded and has at least one validation,
     * passing db_id, which by then holds the loaded profile's id.
     */
    private void goToValidations() {
        if (profile != null && profile.getValidations() > 0) {
            Intent intent = new Intent(this.context, ValidationsActivity.class);
            intent.putExtra("db_id", this.db_id);
            startActivity(intent);
        }
    }

    /**
     * Builds an HTML message from the profile's speed dating details and shows it in a dialog with
     * a single OK button.
     */
    private void speedDatingDetails() {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getString(R.string.speed_dating));

        StringBuilder details = new StringBuilder();
        // The first paragraph holds the date list and the distance, followed by the miles label.
        details.append("<p><b>" + context.getString(R.string.date) + "</b> " + profile.getSpeeddating_details().getDate_list());
        details.append("<br/><b>" + context.getString(R.string.distance) + "</b> " + profile.getSpeeddating_details().getHow_far() + " " + context.getString(R.string.miles) + "</p> ");

        details.append(profile.getSpeeddating_details().getPersonal_text());

        // All four checks share one condition, so the break, bold label, second break and list are
        // appended together only when searching_for is not the empty string.
        if (!"".equals(profile.getSpeeddating_details().getSearching_for())) {
            details.append("<br/> <br/> ");
        }

        if (!"".equals(profile.getSpeeddating_details().getSearching_for())) {
            details.append("<b>" + context.getString(R.string.searching_for) + "</b>");
        }

        if (!"".equals(profile.getSpeeddating_details().getSearching_for())) {
            details.append("<br/> <br/>");
        }

        if (!"".equals(profile.getSpeeddating_details().getSearching_for())) {
            details.append(listOfSearchingFor(profile.getSpeeddating_details().getSearching_for()));
        }

        // Html.fromHtml turns the collected tags into styled text, rendering the bold labels and
        // line breaks.
        alert.setMessage(Html.fromHtml(details.toString()));

        alert.setNegativeButton(context.getString(R.string.app_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * String.replace swaps each literal pipe for an HTML break, so "Couples|Singles" becomes
     * "Couples<br/>Singles"; no regex is involved here.
     */
    public String listOfSearchingFor(String list) {

        list = list.replace("|", "<br/>");
        return list;
    }


    /**
     * The report and block titles get the account id appended when the screen was opened with an
     * account_id extra; a screen opened with only db_id shows the plain titles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        MenuItem report = menu.findItem(R.id.report);
        String title_report = getString(R.string.app_report_abuse);
        if ( this.account_id != null ) {
            title_report = title_report + " " + this.account_id;
        }

        report.setTitle(title_report);

        MenuItem block = menu.findItem(R.id.block);
        String title_block = getString(R.string.block);
        if ( this.account_id != null ) {
            title_block = title_block + " " + this.account_id;
        }

        block.setTitle(title_block);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Report and block are consumed here; every other item, including the up arrow, goes to
        // the superclass.
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.report:
                ret = true;
                onClickReport();
                break;
            case R.id.block:
                ret = true;
                onClickBlock();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Every failure ends the screen: a 401 is passed to checkLocal, other HTTP codes show the
     * generic error, and no networkResponse (no reply received at all) shows the connection
     * message.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        utils.hideProgressBar(this);
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    utils.checkLocal(this.getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(this, getString(R.string.app_error));
            }
        } else {
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
        }
        // Runs in every branch, so the profile screen never stays open without data.
        finish();
    }

    /**
     * Closes this screen before letting the superclass handle up navigation.
     */
    public boolean onSupportNavigateUp() {
        finish();

        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(JSONObject response) {
        // Logs the whole response at debug level.
        Log.d(TAG, response.toString());

        utils.hideProgressBar(this);
        try {

            // Everything below runs only when checkErrorMessages accepts the response.
            if (utils.checkErrorMessages(this, response)) {

                // Expects the shape {"info":{"profile_user":{...}}}; a missing key throws a
                // JSONException, which the catch below handles.
                JSONObject info = response.getJSONObject("info");
                JSONObject jsonProfile = info.getJSONObject("profile_user");

                //Create gson to the profile object
                Gson gson = new Gson();
                // Gson fills Profile fields whose names match the JSON keys.
                profile = gson.fromJson(jsonProfile.toString(), Profile.class);
                // From here on, block, validations and the other actions use the profile's own id,
                // even when the screen was opened by account_id.
                db_id = String.valueOf(profile.getDb_id());

                // Friend, nudge and chat buttons are configured from the server's flags.
                setFloatingButtons(profile.getNudge_blocked(), profile.getMessenger_blocked(),  profile.getFriend_status());

                // Must run before the photo count line below, because it is what assigns the
                // images array whose length is shown there.
                setImages(profile.getPhoto_list(), profile.getGender());

                setUserDescriptionsText(profile.getProfile_description(), profile.getSearching_for(), profile.getLocation(), profile.getLocation2(),profile.getSwing_status(),profile.getHope_to_find(),profile.getRelationship(),profile.getBisexuality(),profile.getNotes());

                // Each setter uses gender to choose between the male column, the female column, or
                // both columns with a separator.
                setAgeText(profile.getAge(), profile.getGender());
                setBodyText(profile.getBody_type(), profile.getGender());
                setEyesText(profile.getEyes(), profile.getGender());
                setHairText(profile.getHair_color(), profile.getGender());
                setHeightText(profile.getHeight(), profile.getGender());
                setWeightText(profile.getWeight(), profile.getGender());
                setRaceText(profile.getRace(), profile.getGender());
                setSexualityText(profile.getSexuality(), profile.getGender());
                setUserValidations(profile.getValidations());

                validation.setText(String.valueOf(profile.getValidations()));
                // Shows 0 when the profile has no photos, because setImages stores an empty array
                // in that case.
                photo_count.setText(String.valueOf(this.images.length));

                setAgeTextTop(profile.getAge(), profile.getGender());

                lblaccount_id.setText(profile.getAccount_id());

                // For any other value the icon keeps whatever visibility the layout gives it.
                if (profile.getSpeeddating_active() == 1) {
                    speedDating.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException jse) {
            // Logs the error and reports it through LoggerApiHelper; any views filled before the
            // failure keep their new values.
            Log.e(TAG, jse.toString());

            LoggerApiHelper.getInstance().logException(jse, this.context);
        }
    }

    /**
     * Re-renders the buttons with friend status 2, so only the pending button is shown; profile
     * must already be loaded.
     */
    public void onAddFriendSuccess() {
        setFloatingButtons(profile.getNudge_blocked(), profile.getMessenger_blocked(), 2);
    }

    /**
     * Re-renders with friend status 0, which brings back the add button and its listener.
     */
    public void onRemoveFriendSuccess() {
        setFloatingButtons(profile.getNudge_blocked(), profile.getMessenger_blocked(), 0);
    }

    /**
     * Configures the action buttons; the mail button always gets its listener.
     */
    private void setFloatingButtons(int nudge_blocked, int messenger_blocked, int friend_status) {
        mailButton.setOnClickListener(onClickMailFriend);

        // A value of 0 attaches the nudge listener and 1 tints the button with the disabled color;
        // other values change nothing. A repeat call never clears a listener or tint set earlier.
        switch (nudge_blocked)
        {
            case 0:
                nudgeButton.setOnClickListener(onClickNudgeFriend);
                break;
            case 1:
                nudgeButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.disabled)));
                break;
        }
        // Follows the same rule for the chat button, driven by messenger_blocked.
        switch (messenger_blocked)
        {
            case 0:
                chatButton.setOnClickListener(onClickChatFriend);
                break;
            case 1:
                chatButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.disabled)));
                break;
        }
        // Statuses 0, 1 and 2 show the add, remove or pending button respectively; any other
        // status leaves visibility as it was.
        switch(friend_status) {
            case 0:
                addFriendButton.setVisibility(View.VISIBLE);
                addFriendButton.setOnClickListener(onClickAddFriend);
                removeFriendButton.setVisibility(View.GONE);
                pendingFriendButton.setVisibility(View.GONE);
                break;
            case 1:
                addFriendButton.setVisibility(View.GONE);
                removeFriendButton.setVisibility(View.VISIBLE);
                removeFriendButton.setOnClickListener(onClickRemoveFriend);
                pendingFriendButton.setVisibility(View.GONE);
                break;
            // The pending button is shown without a click listener.
            case 2:
                addFriendButton.setVisibility(View.GONE);
                removeFriendButton.setVisibility(View.GONE);
                pendingFriendButton.setVisibility(View.VISIBLE);
                break;
        }

    }


    /**
     * Each friend action builds a new FriendsHelper with a fixed int and sends the profile's db
     * id, which the +"" turns into a String.
     */
    public View.OnClickListener onClickAddFriend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FriendsHelper friendHelper = new FriendsHelper(context, 0);
            friendHelper.doRequest(profile.getDb_id()+"");
        }
    };
    public View.OnClickListener onClickRemoveFriend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FriendsHelper friendHelper = new FriendsHelper(context, 1);
            friendHelper.doRequest(profile.getDb_id()+"");
        }
    };
    public View.OnClickListener onClickNudgeFriend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FriendsHelper friendHelper = new FriendsHelper(context, 2);
            friendHelper.doRequest(profile.getDb_id()+"");
        }
    };
    /**
     * Opens the compose screen prefilled with this profile's account and id and an empty subject.
     */
    public View.OnClickListener onClickMailFriend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MailBox mailBox = new MailBox();
            mailBox.setAccount_id(profile.getAccount_id());
            mailBox.setDb_id(profile.getDb_id());
            mailBox.setSubject("");
            Intent intent = new Intent(context, WriteMailActivity.class);
            intent.putExtra("mail_box", mailBox);
            intent.putExtra("ACTION", 2);
            context.startActivityForResult(intent, 1);
        }
    };
    /**
     * Opens chat with this profile's account id and db id, passed as Strings.
     */
    public View.OnClickListener onClickChatFriend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("account_id", profile.getAccount_id());
            intent.putExtra("db_id", profile.getDb_id()+"");
            context.startActivity(intent);
        }
    };

    /**
     * Chooses between a single default image and a swipeable pager of the profile's photos.
     */
    private void setImages(String photolist, int gender) {
        // For an empty photo list the default picture is chosen by gender 0, 1 or 2; any other
        // gender keeps the layout's image.
        if (photolist.equals("")) {
            pager.setVisibility(View.GONE);
            // An empty array keeps images.length usable in onResponse even when there are no
            // photos.
            this.images = new String[0];
            switch (gender) {
                case 0:
                    photo.setImageResource(R.mipmap.default_male2x);
                    break;
                case 1:
                    photo.setImageResource(R.mipmap.default_female2x);
                    break;
                case 2:
                    photo.setImageResource(R.mipmap.default_couple2x);
                    break;
            }
        } else {
            photo.setVisibility(View.GONE);

            ImagePagerAdapter adapter;
            // Passes the escaped pattern for a literal pipe; "a.jpg|b.jpg" gives two pages.
            this.images = utils.separeteValues(photolist, "\\|");
            // Arrays.asList returns a fixed-size list backed by images, not a copy.
            List<String> items = Arrays.asList(images);
            adapter = new ImagePagerAdapter(this, items, photolist);
            pager.setAdapter(adapter);

            // The full-screen viewer receives the raw pipe-joined string, not the split array.
            pager.setOnClickListener(new OnImageClickListener(this, photolist));
        }
    }

    /**
     * As an inner class it reads the activity's pager when tapped, so the position sent is the
     * page showing at that moment.
     */
    class OnImageClickListener implements View.OnClickListener {

        Activity _activity;
        String _imageList;

        public OnImageClickListener(Activity activity, String imageList) {
            this._activity = activity;
            this._imageList = imageList;
        }

        @Override
        public void onClick(View v) {
            // launch full screen activity
            Intent i = new Intent(_activity, FullScreenViewActivity.class);
            i.putExtra("position", pager.getCurrentItem());

            i.putExtra("imageList", _imageList);
            _activity.startActivity(i);
        }
    }

    /**
     * Moves back one photo and wraps around: with 4 images, page 0 goes to page 3.
     */
    private void leftAction() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem((pager.getCurrentItem() - 1));
        } else {
            pager.setCurrentItem((this.images.length - 1));
        }
    }

    /**
     * Moves forward one photo and wraps around: with 4 images, page 3 goes to page 0.
     */
    private void rightAction() {
        if (pager.getCurrentItem() < this.images.length - 1) {
            pager.setCurrentItem((pager.getCurrentItem() + 1));
        } else {
            pager.setCurrentItem(0);
        }
    }

    /**
     * Binds every field view from activity_profile; every setter called from onResponse depends on
     * these being non-null.
     */
    private void loadInfoObjects() {
        addFriendButton = (FloatingActionButton) findViewById(R.id.addFriend);
        removeFriendButton = (FloatingActionButton) findViewById(R.id.removeFriend);
        pendingFriendButton = (FloatingActionButton) findViewById(R.id.pendFriend);

        nudgeButton = (FloatingActionButton) findViewById(R.id.nudge);
        mailButton = (FloatingActionButton) findViewById(R.id.mail);
        chatButton = (FloatingActionButton) findViewById(R.id.messenger);

        search = (TextView) findViewById(R.id.search);
        description = (TextView) findViewById(R.id.description);

        hope_to_find = (TextView) findViewById(R.id.hope_to_find);
        relationship = (TextView) findViewById(R.id.relationship);
        bisexuality = (TextView) findViewById(R.id.bisexuality);
        notes = (TextView) findViewById(R.id.notes);
        location = (TextView) findViewById(R.id.location);

        location2 = (TextView) findViewById(R.id.location2);
        status = (TextView) findViewById(R.id.status);

        age_male = (TextView) findViewById(R.id.age_male);
        age_female = (TextView) findViewById(R.id.age_female);
        age_sep = (TextView) findViewById(R.id.age_sep);

        body_female = (TextView) findViewById(R.id.body_female);
        body_male = (TextView) findViewById(R.id.body_male);
        body_sep = (TextView) findViewById(R.id.body_sep);

        height_female = (TextView) findViewById(R.id.height_female);
        height_male = (TextView) findViewById(R.id.height_male);
        height_sep = (TextView) findViewById(R.id.height_sep);

        weight_female = (TextView) findViewById(R.id.weight_female);
        weight_male = (TextView) findViewById(R.id.weight_male);
        weight_sep = (TextView) findViewById(R.id.weight_sep);

        eyes_female = (TextView) findViewById(R.id.eyes_female);
        eyes_male = (TextView) findViewById(R.id.eyes_male);
        eyes_sep = (TextView) findViewById(R.id.eyes_sep);

        hair_female = (TextView) findViewById(R.id.hair_female);
        hair_male = (TextView) findViewById(R.id.hair_male);
        hair_sep = (TextView) findViewById(R.id.hair_sep);

        race_female = (TextView) findViewById(R.id.race_female);
        race_male = (TextView) findViewById(R.id.race_male);
        race_sep = (TextView) findViewById(R.id.race_sep);

        sexuality_female = (TextView) findViewById(R.id.sexuality_female);
        sexuality_male = (TextView) findViewById(R.id.sexuality_male);
        sexuality_sep = (TextView) findViewById(R.id.sexuality_sep);

        txt_hope = (TextView) findViewById(R.id.text_hope_to_find);
        txt_hope_space = (TextView) findViewById(R.id.text_hope_space);
        txt_relationship = (TextView) findViewById(R.id.text_relationship_to_find);
        txt_relationship_space = (TextView) findViewById(R.id.text_relationship_space);
        txt_bisexuality = (TextView) findViewById(R.id.text_bisexuality_find);
        txt_bisexuality_space = (TextView) findViewById(R.id.text_bisexuality_space);
        txt_notes = (TextView) findViewById(R.id.text_notes_find);
        txt_notes_space = (TextView) findViewById(R.id.text_notes_space);

        photo_count = (TextView) findViewById(R.id.photo_count);
        validation = (TextView) findViewById(R.id.validation_count);
        validations = (LinearLayout) findViewById(R.id.validations_layout);
        speedDating = (ImageView) findViewById(R.id.speedDating_image);
        age_male_top = (TextView) findViewById(R.id.age_male_top);
        age_female_top = (TextView) findViewById(R.id.age_female_top);
        age_sep_top = (TextView) findViewById(R.id.age_sep_top);
        lblaccount_id = (TextView) findViewById(R.id.account_id);
        second_location = (LinearLayout) findViewById(R.id.second_location);
    }

    /**
     * Only logs the count at error level; the visible count is set through the validation view in
     * onResponse.
     */
    private void setUserValidations(int valida) {
        Log.e(TAG, "metodo setUSER " + String.valueOf(valida));
    }

    /**
     * Fills the free-text sections and hides any optional section whose value is empty.
     */
    private void setUserDescriptionsText(String description, String search, String location, String location2, String status,String hope,String relation, String bisexuality,String notes) {

        // Turns pipe-separated choices into lines, so "Couples|Women" shows on two lines.
        if ( search.contains("|") ) {
            search = search.replace("|","\n");
        }

        // A location2 of " , " trims to "," and stays hidden, as does a blank one; anything else
        // shows the second location row.
        if ( !location2.trim().equalsIgnoreCase("") && !location2.trim().equalsIgnoreCase(",") ) {

            this.second_location.setVisibility(View.VISIBLE);
            this.location2.setText(location2);
        }

        this.search.setText(search);
        this.description.setText(description);
        this.location.setText(location);
        this.status.setText(status);

        // An empty value hides the value, its label and its spacer; the text is still set further
        // down even when the section is hidden.
        if ("".equals(hope)) {
            this.hope_to_find.setVisibility(View.GONE);
            this.txt_hope.setVisibility(View.GONE);
            this.txt_hope_space.setVisibility(View.GONE);
        }

        if ("".equals(relation)) {
            this.relationship.setVisibility(View.GONE);
            this.txt_relationship.setVisibility(View.GONE);
            this.txt_relationship_space.setVisibility(View.GONE);
        }

        if ("".equals(bisexuality)) {
            this.bisexuality.setVisibility(View.GONE);
            this.txt_bisexuality.setVisibility(View.GONE);
            this.txt_bisexuality_space.setVisibility(View.GONE);
        }

        if ("".equals(notes)) {
            this.notes.setVisibility(View.GONE);
            this.txt_notes.setVisibility(View.GONE);
            this.txt_notes_space.setVisibility(View.GONE);
        }

        this.hope_to_find.setText(hope);
        this.relationship.setText(relation);
        this.bisexuality.setText(bisexuality);
        this.notes.setText(notes);
    }

    /**
     * For gender 2 the value holds both ages joined by a pipe, so "34|31" shows 34 in the male
     * view and 31 in the female view.
     */
    private void setAgeText(String age, int gender) {
        switch (gender) {
            case 0:
                this.age_female.setVisibility(View.GONE);
                this.age_sep.setVisibility(View.GONE);
                this.age_male.setVisibility(View.VISIBLE);
                this.age_male.setText(age);

                break;
            case 1:
                this.age_male.setVisibility(View.GONE);
                this.age_sep.setVisibility(View.GONE);
                this.age_female.setVisibility(View.VISIBLE);
                this.age_female.setText(age);
                break;
            case 2:
                this.age_male.setVisibility(View.VISIBLE);
                this.age_sep.setVisibility(View.VISIBLE);
                this.age_female.setVisibility(View.VISIBLE);
                // This branch requires a pipe in the value, because the second element of the
                // split is read.
                String[] ages = utils.separeteValues(age, "\\|");
                this.age_male.setText(ages[0]);
                this.age_female.setText(ages[1]);
                break;
        }
    }

    /**
     * Mirrors setAgeText for the age row at the top of the screen, with the same pipe-split rule
     * for gender 2.
     */
    private void setAgeTextTop(String age, int gender) {
        switch (gender) {
            case 0:
                this.age_female_top.setVisibility(View.GONE);
                this.age_sep_top.setVisibility(View.GONE);
                this.age_male_top.setVisibility(View.VISIBLE);
                this.age_male_top.setText(age);

                break;
            case 1:
                this.age_male_top.setVisibility(View.GONE);
                this.age_sep_top.setVisibility(View.GONE);
                this.age_female_top.setVisibility(View.VISIBLE);
                this.age_female_top.setText(age);
                break;
            case 2:
                this.age_male_top.setVisibility(View.VISIBLE);
                this.age_sep_top.setVisibility(View.VISIBLE);
                this.age_female_top.setVisibility(View.VISIBLE);
                String[] ages = utils.separeteValues(age, "\\|");
                this.age_male_top.setText(ages[0]);
                this.age_female_top.setText(ages[1]);
                break;
        }
    }

    /**
     * Uses the same gender switch for body type; "Slim|Athletic" under gender 2 fills the male and
     * female views in that order.
     */
    private void setBodyText(String body, int gender) {
        switch (gender) {
            case 0:
                this.body_female.setVisibility(View.GONE);
                this.body_sep.setVisibility(View.GONE);
                this.body_male.setVisibility(View.VISIBLE);
                this.body_male.setText(body);
                break;
            case 1:
                this.body_male.setVisibility(View.GONE);
                this.body_sep.setVisibility(View.GONE);
                this.body_female.setVisibility(View.VISIBLE);
                this.body_female.setText(body);
                break;
            case 2:
                this.body_male.setVisibility(View.VISIBLE);
                this.body_sep.setVisibility(View.VISIBLE);
                this.body_female.setVisibility(View.VISIBLE);
                String[] bodies = utils.separeteValues(body, "\\|");
                this.body_male.setText(bodies[0]);
                this.body_female.setText(bodies[1]);
                break;
        }
    }

    /**
     * Height follows the same pattern, with the male part first and the female part second after
     * the pipe split.
     */
    private void setHeightText(String height, int gender) {
        switch (gender) {
            case 0:
                this.height_female.setVisibility(View.GONE);
                this.height_sep.setVisibility(View.GONE);
                this.height_male.setVisibility(View.VISIBLE);
                this.height_male.setText(height);
                break;
            case 1:
                this.height_male.setVisibility(View.GONE);
                this.height_sep.setVisibility(View.GONE);
                this.height_female.setVisibility(View.VISIBLE);
                this.height_female.setText(height);
                break;
            case 2:
                this.height_male.setVisibility(View.VISIBLE);
                this.height_sep.setVisibility(View.VISIBLE);
                this.height_female.setVisibility(View.VISIBLE);
                String[] heights = utils.separeteValues(height, "\\|");
                this.height_male.setText(heights[0]);
                this.height_female.setText(heights[1]);
                break;
        }
    }

    /**
     * Weight follows the same pattern; for gender 2 the value must contain a pipe.
     */
    private void setWeightText(String weight, int gender) {
        switch (gender) {
            case 0:
                this.weight_female.setVisibility(View.GONE);
                this.weight_sep.setVisibility(View.GONE);
                this.weight_male.setVisibility(View.VISIBLE);
                this.weight_male.setText(weight);
                break;
            case 1:
                this.weight_male.setVisibility(View.GONE);
                this.weight_sep.setVisibility(View.GONE);
                this.weight_female.setVisibility(View.VISIBLE);
                this.weight_female.setText(weight);
                break;
            case 2:
                this.weight_male.setVisibility(View.VISIBLE);
                this.weight_sep.setVisibility(View.VISIBLE);
                this.weight_female.setVisibility(View.VISIBLE);
                String[] weights = utils.separeteValues(weight, "\\|");
                this.weight_male.setText(weights[0]);
                this.weight_female.setText(weights[1]);
                break;
        }
    }

    /**
     * Eye color follows the same pattern; a gender value outside 0 to 2 leaves these views
     * untouched.
     */
    private void setEyesText(String eyes, int gender) {
        switch (gender) {
            case 0:
                this.eyes_female.setVisibility(View.GONE);
                this.eyes_sep.setVisibility(View.GONE);
                this.eyes_male.setVisibility(View.VISIBLE);
                this.eyes_male.setText(eyes);
                break;
            case 1:
                this.eyes_male.setVisibility(View.GONE);
                this.eyes_sep.setVisibility(View.GONE);
                this.eyes_female.setVisibility(View.VISIBLE);
                this.eyes_female.setText(eyes);
                break;
            case 2:
                this.eyes_male.setVisibility(View.VISIBLE);
                this.eyes_sep.setVisibility(View.VISIBLE);
                this.eyes_female.setVisibility(View.VISIBLE);
                String[] eye = utils.separeteValues(eyes, "\\|");
                this.eyes_male.setText(eye[0]);
                this.eyes_female.setText(eye[1]);
                break;
        }
    }

    /**
     * Hair color follows the same pattern, with the separator view shown only for gender 2.
     */
    private void setHairText(String hair, int gender) {
        switch (gender) {
            case 0:
                this.hair_female.setVisibility(View.GONE);
                this.hair_sep.setVisibility(View.GONE);
                this.hair_male.setVisibility(View.VISIBLE);
                this.hair_male.setText(hair);
                break;
            case 1:
                this.hair_male.setVisibility(View.GONE);
                this.hair_sep.setVisibility(View.GONE);
                this.hair_female.setVisibility(View.VISIBLE);
                this.hair_female.setText(hair);
                break;
            case 2:
                this.hair_male.setVisibility(View.VISIBLE);
                this.hair_sep.setVisibility(View.VISIBLE);
                this.hair_female.setVisibility(View.VISIBLE);
                String[] hairs = utils.separeteValues(hair, "\\|");
                this.hair_male.setText(hairs[0]);
                this.hair_female.setText(hairs[1]);
                break;
        }
    }
    /**
     * Race follows the same pattern; single genders show one view and hide the other and the
     * separator.
     */
    private void setRaceText(String race, int gender) {
        switch (gender) {
            case 0:
                this.race_female.setVisibility(View.GONE);
                this.race_sep.setVisibility(View.GONE);
                this.race_male.setVisibility(View.VISIBLE);
                this.race_male.setText(race);
                break;
            case 1:
                this.race_male.setVisibility(View.GONE);
                this.race_sep.setVisibility(View.GONE);
                this.race_female.setVisibility(View.VISIBLE);
                this.race_female.setText(race);
                break;
            case 2:
                this.race_male.setVisibility(View.VISIBLE);
                this.race_sep.setVisibility(View.VISIBLE);
                this.race_female.setVisibility(View.VISIBLE);
                String[] races = utils.separeteValues(race, "\\|");
                this.race_male.setText(races[0]);
                this.race_female.setText(races[1]);
                break;
        }
    }
    /**
     * Sexuality follows the same pattern and is the last field setter called from onResponse
     * before the validations step.
     */
    private void setSexualityText(String sexuality, int gender) {
        switch (gender) {
            case 0:
                this.sexuality_female.setVisibility(View.GONE);
                this.sexuality_sep.setVisibility(View.GONE);
                this.sexuality_male.setVisibility(View.VISIBLE);
                this.sexuality_male.setText(sexuality);
                break;
            case 1:
                this.sexuality_male.setVisibility(View.GONE);
                this.sexuality_sep.setVisibility(View.GONE);
                this.sexuality_female.setVisibility(View.VISIBLE);
                this.sexuality_female.setText(sexuality);
                break;
            case 2:
                this.sexuality_male.setVisibility(View.VISIBLE);
                this.sexuality_sep.setVisibility(View.VISIBLE);
                this.sexuality_female.setVisibility(View.VISIBLE);
                String[] sexualities = utils.separeteValues(sexuality, "\\|");
                this.sexuality_male.setText(sexualities[0]);
                this.sexuality_female.setText(sexualities[1]);
                break;
        }
    }
}
