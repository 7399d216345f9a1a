/*
 * Collects the third sign-up step's physical details and preferences, for one person or for both
 * partners of a couple, and posts them to the profile update endpoint. onCreate binds every
 * widget, fills the height and weight spinners from height() and weight(), and hides one side's
 * widgets according to the stored gender value. The continue button runs signUp. signUp turns each
 * spinner label into a numeric code through the getCode methods and each checkbox group into a
 * comma-separated code list, then writes them as query parameters prefixed h or s. The activity
 * itself receives the Volley reply and either moves on to MainActivity or shows an error.
 * Birthdays are picked in managed date dialogs, and the static isHer and isHim flags decide which
 * field the chosen date goes into.
 */
package com.daldelia.swingers.app.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.Item.Item;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the success and the error listener for its own request: signUp passes this
 * twice to ServiceController, so onResponse and onErrorResponse below are the only places the
 * server's answer is handled.
 */
public class SignUpStepThreeActivity extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

    // Atributos
    private Button finish;
    /**
     * Shared scratch reference: onCreate builds four separate adapters in turn and assigns each to
     * this same field before attaching it, so after onCreate it only points at the her-weight
     * adapter.
     */
    private ArrayAdapter adapter;
    private DatePicker datePicker;
    /**
     * Captured once in onCreate, so "today" for both the dialogs' starting date and their maximum
     * selectable date is fixed at the moment the activity was created, not when a dialog opens.
     */
    private Calendar calendar;

    /**
     * Helper instance used for toasts, for checking the server's reply in onResponse, and for the
     * 401 handling in onErrorResponse.
     */
    private Utils utils = new Utils();
    /**
     * Opened in onCreate from the private "myprefs" file; signUp and onCreate both read "gender"
     * from it, and signUp reads "client_token" as well, so both keys must have been stored by an
     * earlier step.
     */
    private SharedPreferences sharedpreferences;
    /**
     * Progress overlay shown when signUp starts and hidden again by whichever of onResponse or
     * onErrorResponse runs.
     */
    private LinearLayout loading;
    /**
     * Year, month and day that each date dialog opens on; onCreate sets all six to the current
     * date, with the month zero-based as Calendar returns it.
     */
    private int her_year;
    private int her_month;
    private int her_day;
    private int his_year;
    private int his_month;
    private int his_day;
    /**
     * Static, so the value is shared by every instance of this activity; setDateHer and setDateHim
     * set these two flags so that showDate knows which birthday field to fill.
     */
    private static boolean isHer;
    private static boolean isHim;
    /**
     * Field initializers run after the superclass constructor, so this holds the activity itself;
     * onResponse passes it to the exception logger.
     */
    private Context context = this;
    /**
     * Log tag used by onResponse when it catches an exception.
     */
    private String TAG = SignUpStepThreeActivity.class.getSimpleName();


    /**
     * Dialog ids for the Activity's managed-dialog API: showDialog passes them to onCreateDialog,
     * which builds the matching picker. The two values only have to differ.
     */
    private static final int DATE_DIALOG_ID_HER = 100;
    private static final int DATE_DIALOG_ID_HIM = 101;

    /**
     * Header and widgets for the female side, which the request sends with the s prefix;
     * showItemsOnlyForHim hides all of them.
     */
    private TextView her;
    private EditText her_birthday;
    private Spinner her_eyes;
    private Spinner her_hair;
    private Spinner her_height;
    private Spinner her_weight;
    private Spinner her_body_type;
    private Spinner her_ethnicity;
    private CheckBox her_smoke;
    private Spinner her_piercing;
    private Spinner her_tattoos;
    private Spinner her_sexuality;
    private Spinner her_experience;
    private Spinner her_looks;
    private Spinner her_intelligence;
    private Spinner her_hair_lenght;
    private CheckBox her_arms;
    private CheckBox her_bikini;
    private CheckBox her_tummy;
    private CheckBox her_buns;
    private CheckBox her_legs;
    private CheckBox her_everywhere;
    private CheckBox her_chest;
    private CheckBox her_treasure;
    private CheckBox her_arms_pits;
    private CheckBox her_shave;
    private CheckBox her_smooth;
    private CheckBox her_must_use_comdom;
    private CheckBox her_body_contact;
    private CheckBox her_erotic_massage;
    private CheckBox her_kissing_and_romance;
    private CheckBox her_giving_oral_sex;
    private CheckBox her_receiving_oral_sex;
    private CheckBox her_anal_sex_giving;
    private CheckBox her_anal_sex_receiving;
    private CheckBox her_polyamory;
    private CheckBox her_active_involvement;
    private CheckBox her_passive_watching_only;
    private CheckBox her_one_on_one;
    private CheckBox her_threesomes;
    private CheckBox her_group_sex;
    private CheckBox her_masturbation;
    private CheckBox her_voyeurism;
    private CheckBox her_bondage_discipline;
    private CheckBox her_candle_wax;
    private CheckBox her_cyber_sex;
    private CheckBox her_dual_penetration;
    private CheckBox her_erotic_email;
    private CheckBox her_fetishes_various;
    private CheckBox her_phone_sex;
    private CheckBox her_porn;
    private CheckBox her_role_playing;
    private CheckBox her_rubber;
    private CheckBox her_sm;
    private CheckBox her_toys;
    private CheckBox her_underwear;
    private CheckBox her_videos;
    private CheckBox her_water_sports;
    private CheckBox her_web_cams;
    private CheckBox her_xxx;

    /**
     * Header and widgets for the male side, which the request sends with the h prefix;
     * showItemsOnlyForHer hides all of them.
     */
    private TextView his;
    private EditText his_birthday;
    private Spinner his_eyes;
    private Spinner his_hair;
    private Spinner his_height;
    private Spinner his_weight;
    private Spinner his_body_type;
    private Spinner his_ethnicity;
    private CheckBox his_smoke;
    private Spinner his_piercing;
    private Spinner his_tattoos;
    private Spinner his_sexuality;
    private Spinner his_experience;
    private Spinner his_looks;
    private Spinner his_intelligence;
    private Spinner his_hair_lenght;
    private CheckBox his_arms;
    private CheckBox his_bikini;
    private CheckBox his_tummy;
    private CheckBox his_buns;
    private CheckBox his_legs;
    private CheckBox his_everywhere;
    private CheckBox his_chest;
    private CheckBox his_treasure;
    private CheckBox his_arms_pits;
    private CheckBox his_shave;
    private CheckBox his_smooth;
    private CheckBox his_must_use_comdom;
    private CheckBox his_body_contact;
    private CheckBox his_erotic_massage;
    private CheckBox his_kissing_and_romance;
    private CheckBox his_giving_oral_sex;
    private CheckBox his_receiving_oral_sex;
    private CheckBox his_anal_sex_giving;
    private CheckBox his_anal_sex_receiving;
    private CheckBox his_polyamory;
    private CheckBox his_active_involvement;
    private CheckBox his_passive_watching_only;
    private CheckBox his_one_on_one;
    private CheckBox his_threesomes;
    private CheckBox his_group_sex;
    private CheckBox his_masturbation;
    private CheckBox his_voyeurism;
    private CheckBox his_bondage_discipline;
    private CheckBox his_candle_wax;
    private CheckBox his_cyber_sex;
    private CheckBox his_dual_penetration;
    private CheckBox his_erotic_email;
    private CheckBox his_fetishes_various;
    private CheckBox his_phone_sex;
    private CheckBox his_porn;
    private CheckBox his_role_playing;
    private CheckBox his_rubber;
    private CheckBox his_sm;
    private CheckBox his_toys;
    private CheckBox his_underwear;
    private CheckBox his_videos;
    private CheckBox his_water_sports;
    private CheckBox his_web_cams;
    private CheckBox his_xxx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below; a missing one leaves its field null,
        // and signUp reads every field without checking.
        setContentView(R.layout.activity_sign_up_step_three);

        // Returns the same preferences file that other screens write to, so the gender and client
        // token saved earlier are visible here.
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        finish = (Button) findViewById(R.id.btn_continue);

        calendar = Calendar.getInstance();

        loading = (LinearLayout) findViewById(R.id.loading_template);

        his            = (TextView)    findViewById(R.id.him);
        his_birthday   = (EditText)    findViewById(R.id.him_birthday);
        his_eyes       = (Spinner)     findViewById(R.id.him_eyes);
        his_hair       = (Spinner)     findViewById(R.id.him_hair);
        his_height     = (Spinner)     findViewById(R.id.him_height);
        his_weight     = (Spinner)     findViewById(R.id.him_weight);
        his_body_type  = (Spinner)     findViewById(R.id.him_body_type);
        his_ethnicity  = (Spinner)     findViewById(R.id.him_ethnicity);
        his_smoke      = (CheckBox)    findViewById(R.id.him_smoke);
        his_piercing   = (Spinner)     findViewById(R.id.him_piercings);
        his_tattoos    = (Spinner)     findViewById(R.id.him_tattoos);
        his_sexuality  = (Spinner)     findViewById(R.id.him_sexuality);
        his_experience = (Spinner)     findViewById(R.id.him_experience);
        his_looks      = (Spinner)     findViewById(R.id.him_looks_important);
        his_intelligence   = (Spinner)     findViewById(R.id.him_intelligence);
        his_hair_lenght = (Spinner)     findViewById(R.id.him_hair_length);
        his_arms = (CheckBox)    findViewById(R.id.him_arms);
        his_bikini = (CheckBox)    findViewById(R.id.him_bikini);
        his_tummy = (CheckBox)    findViewById(R.id.his_tummy);
        his_buns = (CheckBox)    findViewById(R.id.him_buns);
        his_legs = (CheckBox)    findViewById(R.id.him_legs);
        his_everywhere = (CheckBox)    findViewById(R.id.him_everywhere);
        his_chest = (CheckBox)    findViewById(R.id.him_chest);
        his_treasure = (CheckBox)    findViewById(R.id.him_treasure);
        his_arms_pits = (CheckBox)    findViewById(R.id.him_arms_pits);
        his_shave = (CheckBox)    findViewById(R.id.him_shave);
        his_smooth = (CheckBox)    findViewById(R.id.him_smooth);
        his_must_use_comdom = (CheckBox)    findViewById(R.id.him_must_use_condoms);
        his_body_contact = (CheckBox)    findViewById(R.id.him_body_contact);
        his_erotic_massage = (CheckBox)    findViewById(R.id.him_erotic_massage);
        his_kissing_and_romance = (CheckBox)    findViewById(R.id.him_kissing_romance);
        his_giving_oral_sex = (CheckBox)    findViewById(R.id.him_giving_oral_sex);
        his_receiving_oral_sex = (CheckBox)    findViewById(R.id.him_receiving_oral_sex);
        his_anal_sex_giving = (CheckBox)    findViewById(R.id.him_anal_sex_giving);
        his_anal_sex_receiving = (CheckBox)    findViewById(R.id.him_anal_sex_receiving);
        his_polyamory = (CheckBox)    findViewById(R.id.him_polyamory);
        his_active_involvement = (CheckBox)    findViewById(R.id.him_active_involvement);
        his_passive_watching_only = (CheckBox)    findViewById(R.id.him_passive_watching_only);
        his_one_on_one = (CheckBox)    findViewById(R.id.him_one_on_one);
        his_threesomes = (CheckBox)    findViewById(R.id.him_threesome);
        his_group_sex = (CheckBox)    findViewById(R.id.him_group_sex);
        his_masturbation = (CheckBox)    findViewById(R.id.him_masturbation);
        his_voyeurism = (CheckBox)    findViewById(R.id.him_voyeurism);
        his_bondage_discipline = (CheckBox)    findViewById(R.id.him_bondage_dicipline);
        his_candle_wax = (CheckBox)    findViewById(R.id.him_candle_wax);
        his_cyber_sex = (CheckBox)    findViewById(R.id.him_cyber_sex);
        his_dual_penetration = (CheckBox)    findViewById(R.id.him_dual_penetration);
        his_erotic_email = (CheckBox)    findViewById(R.id.him_erotic_email_or_pictures);
        his_fetishes_various = (CheckBox)    findViewById(R.id.him_fetish_various);
        his_phone_sex = (CheckBox)    findViewById(R.id.him_phone_sex);
        his_porn = (CheckBox)    findViewById(R.id.him_porn);
        his_role_playing = (CheckBox)    findViewById(R.id.him_role_playing);
        his_rubber = (CheckBox)    findViewById(R.id.him_rubber_latex);
        his_sm = (CheckBox)    findViewById(R.id.him_s_m);
        his_toys = (CheckBox)    findViewById(R.id.him_toys_play);
        his_underwear = (CheckBox)    findViewById(R.id.him_underwear);
        his_videos = (CheckBox)    findViewById(R.id.him_videos);
        his_water_sports = (CheckBox)    findViewById(R.id.him_water_sports);
        his_web_cams = (CheckBox)    findViewById(R.id.him_web_cams);
        his_xxx = (CheckBox)    findViewById(R.id.him_xxx_anything_goes);

        // Height and weight spinners hold Item objects rather than plain strings, which lets
        // signUp cast getSelectedItem to Item and send its id instead of the display label.
        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, height());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        his_height.setAdapter(adapter);

        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, weight());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        his_weight.setAdapter(adapter);

        her      = (TextView)    findViewById(R.id.her);
        her_birthday   = (EditText)    findViewById(R.id.her_birthday);
        her_eyes       = (Spinner)     findViewById(R.id.her_eyes);
        her_hair       = (Spinner)     findViewById(R.id.her_hair);
        her_height     = (Spinner)     findViewById(R.id.her_height);
        her_weight     = (Spinner)     findViewById(R.id.her_weight);
        her_body_type  = (Spinner)     findViewById(R.id.her_body_type);
        her_ethnicity  = (Spinner)     findViewById(R.id.her_ethnicity);
        her_smoke      = (CheckBox)    findViewById(R.id.her_smoke);
        her_piercing   = (Spinner)     findViewById(R.id.her_piercings);
        her_tattoos    = (Spinner)     findViewById(R.id.her_tattoos);
        her_sexuality  = (Spinner)     findViewById(R.id.her_sexuality);
        her_experience = (Spinner)     findViewById(R.id.her_experience);
        her_looks      = (Spinner)     findViewById(R.id.her_looks_important);
        her_intelligence   = (Spinner)     findViewById(R.id.her_intelligence);
        her_hair_lenght = (Spinner)     findViewById(R.id.her_hair_length);
        her_arms = (CheckBox)    findViewById(R.id.her_arms);
        her_bikini = (CheckBox)    findViewById(R.id.her_bikini);
        her_tummy = (CheckBox)    findViewById(R.id.her_tummy);
        her_buns = (CheckBox)    findViewById(R.id.her_buns);
        her_legs = (CheckBox)    findViewById(R.id.her_legs);
        her_everywhere = (CheckBox)    findViewById(R.id.her_everywhere);
        her_chest = (CheckBox)    findViewById(R.id.her_chest);
        her_treasure = (CheckBox)    findViewById(R.id.her_treasure);
        her_arms_pits = (CheckBox)    findViewById(R.id.her_arms_pits);
        her_shave = (CheckBox)    findViewById(R.id.her_shave);
        her_smooth = (CheckBox)    findViewById(R.id.her_smooth);
        her_must_use_comdom = (CheckBox)    findViewById(R.id.her_must_use_condoms);
        her_body_contact = (CheckBox)    findViewById(R.id.her_body_contact);
        her_erotic_massage = (CheckBox)    findViewById(R.id.her_erotic_massage);
        her_kissing_and_romance = (CheckBox)    findViewById(R.id.her_kissing_romance);
        her_giving_oral_sex = (CheckBox)    findViewById(R.id.her_giving_oral_sex);
        her_receiving_oral_sex = (CheckBox)    findViewById(R.id.her_receiving_oral_sex);
        her_anal_sex_giving = (CheckBox)    findViewById(R.id.her_anal_sex_giving);
        her_anal_sex_receiving = (CheckBox)    findViewById(R.id.her_anal_sex_receiving);
        her_polyamory = (CheckBox)    findViewById(R.id.her_polyamory);
        her_active_involvement = (CheckBox)    findViewById(R.id.her_active_involvement);
        her_passive_watching_only = (CheckBox)    findViewById(R.id.her_passive_watching_only);
        her_one_on_one = (CheckBox)    findViewById(R.id.her_one_on_one);
        her_threesomes = (CheckBox)    findViewById(R.id.her_threesome);
        her_group_sex = (CheckBox)    findViewById(R.id.her_group_sex);
        her_masturbation = (CheckBox)    findViewById(R.id.her_masturbation);
        her_voyeurism = (CheckBox)    findViewById(R.id.her_voyeurism);
        her_bondage_discipline = (CheckBox)    findViewById(R.id.her_bondage_dicipline);
        her_candle_wax = (CheckBox)    findViewById(R.id.her_candle_wax);
        her_cyber_sex = (CheckBox)    findViewById(R.id.her_cyber_sex);
        her_dual_penetration = (CheckBox)    findViewById(R.id.her_dual_penetration);
        her_erotic_email = (CheckBox)    findViewById(R.id.her_erotic_email_or_pictures);
        her_fetishes_various = (CheckBox)    findViewById(R.id.her_fetish_various);
        her_phone_sex = (CheckBox)    findViewById(R.id.her_phone_sex);
        her_porn = (CheckBox)    findViewById(R.id.her_porn);
        her_role_playing = (CheckBox)    findViewById(R.id.her_role_playing);
        her_rubber = (CheckBox)    findViewById(R.id.her_rubber_latex);
        her_sm = (CheckBox)    findViewById(R.id.her_s_m);
        her_toys = (CheckBox)    findViewById(R.id.her_toys_play);
        her_underwear = (CheckBox)    findViewById(R.id.her_underwear);
        her_videos = (CheckBox)    findViewById(R.id.her_videos);
        her_water_sports = (CheckBox)    findViewById(R.id.her_water_sports);
        her_web_cams = (CheckBox)    findViewById(R.id.her_web_cams);
        her_xxx = (CheckBox)    findViewById(R.id.her_xxx_anything_goes);

        // Each side gets its own adapter and list instance, so a selection on one side's spinner
        // has no effect on the other side's list.
        adapter = new ArrayAdapter(SignUpStepThreeActivity.this, android.R.layout.simple_spinner_item, height());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        her_height.setAdapter(adapter);

        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, weight());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        her_weight.setAdapter(adapter);

        // With no birthday chosen yet, the pickers start on today's date; onCreateDialog reads
        // these values when it first builds each dialog.
        her_year  = calendar.get(Calendar.YEAR);
        her_month = calendar.get(Calendar.MONTH);
        her_day   = calendar.get(Calendar.DAY_OF_MONTH);

        his_year  = calendar.get(Calendar.YEAR);
        his_month = calendar.get(Calendar.MONTH);
        his_day   = calendar.get(Calendar.DAY_OF_MONTH);

        // The literal placeholder is also the value signUp checks for; if it is still there at
        // submit time, the DBO parameter is left out, so the two strings must stay identical.
        her_birthday.setText("YYYY-MM-DD");
        his_birthday.setText("YYYY-MM-DD");

        // A man or a woman fills in only their own side; a couple fills in both.
        switch (sharedpreferences.getInt("gender", 0)) {
            // A stored value of 0 (also the default when the key is absent) hides the female
            // widgets and 1 hides the male ones; 2, or any other value, leaves both sides visible.
            case 0: showItemsOnlyForHim(); break;
            case 1: showItemsOnlyForHer(); break;
        }

        // The button is the only trigger for the request, and it stays enabled while a request is
        // in flight, so each press starts another signUp.
        finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signUp();
            }
        });
    }

    /**
     * Reads every widget on both sides, whatever the gender, then builds a single POST URL whose
     * query string carries the chosen side's values, and sends it through ServiceController with
     * no body and an empty header map.
     */
    private void signUp() {

        // The overlay is shown first; onResponse or onErrorResponse hide it when the request
        // finishes.
        loading.setVisibility(View.VISIBLE);

        // Both birthdays are still either the placeholder or a date written by showDate, such as
        // "1990-3-5"; the field is editable text, so it can also hold whatever the user typed.
        String  her_birthday          = this.her_birthday.getText().toString();
        String  his_birthday          = this.his_birthday.getText().toString();
        // Hidden widgets are still read here; their codes are simply not appended for a
        // single-person profile. Each getCode method gives 0 when the label matches none of its
        // resources.
        int     her_eyes              = this.getCodeEyes(this.her_eyes.getSelectedItem().toString());
        int     his_eyes              = this.getCodeEyes(this.his_eyes.getSelectedItem().toString());
        int     her_hair              = this.getCodeHair(this.her_hair.getSelectedItem().toString());
        int     his_hair              = this.getCodeHair(this.his_hair.getSelectedItem().toString());
        // The cast holds only because onCreate gave these spinners adapters built from
        // ArrayList<Item>; binding any other adapter to them would make this throw
        // ClassCastException.
        Item    her_height            = (Item) this.her_height.getSelectedItem();
        Item    his_height            = (Item) this.his_height.getSelectedItem();
        Item    her_weight            = (Item) this.her_weight.getSelectedItem();
        Item    his_weight            = (Item) this.his_weight.getSelectedItem();
        int     her_body_type         = this.getCodeBodyType(this.her_body_type.getSelectedItem().toString());
        int     his_body_type         = this.getCodeBodyType(this.his_body_type.getSelectedItem().toString());
        int     her_ethnicity         = this.getCodeEthnicity(this.her_ethnicity.getSelectedItem().toString());
        int     his_ethnicity         = this.getCodeEthnicity(this.his_ethnicity.getSelectedItem().toString());
        int     her_smoke,
                his_smoke;

        // The server receives the smoke flag as 1 for checked and 0 for unchecked.
        if (this.her_smoke.isChecked()) {
            her_smoke = 1;
        } else {
            her_smoke = 0;
        }

        if (this.his_smoke.isChecked()) {
            his_smoke = 1;
        } else {
            his_smoke = 0;
        }

        int her_piercings = this.getCodePiercing(this.her_piercing.getSelectedItem().toString());
        int his_piercings = this.getCodePiercing(this.his_piercing.getSelectedItem().toString());
        int her_tattoos = this.getCodeTattoos(this.her_tattoos.getSelectedItem().toString());
        int his_tattoos = this.getCodeTattoos(this.his_tattoos.getSelectedItem().toString());
        int her_sexuality = this.getCodeSexuality(this.her_sexuality.getSelectedItem().toString());
        int his_sexuality = this.getCodeSexuality(this.his_sexuality.getSelectedItem().toString());
        int her_experience = this.getCodeExperience(this.her_experience.getSelectedItem().toString());
        int his_experience = this.getCodeExperience(this.his_experience.getSelectedItem().toString());
        int her_looks = this.getCodeLooksImportant(this.her_looks.getSelectedItem().toString());
        int his_looks = this.getCodeLooksImportant(this.his_looks.getSelectedItem().toString());
        int her_intelligence = this.getCodeIntelligence(this.her_intelligence.getSelectedItem().toString());
        int his_intelligence = this.getCodeIntelligence(this.his_intelligence.getSelectedItem().toString());
        int her_hair_length = this.getCodeHairLenght(this.her_hair_lenght.getSelectedItem().toString());
        int his_hair_length = this.getCodeHairLenght(this.his_hair_lenght.getSelectedItem().toString());
        // The booleans must follow the parameter order of getItemsSelectedBodyHair, where buns
        // comes before tummy; swapping two arguments silently sends the wrong codes, because all
        // of them share the type boolean.
        String her_body_hair = this.getItemsSelectedBodyHair(this.her_arms.isChecked(), this.her_bikini.isChecked(),
                this.her_buns.isChecked(), this.her_tummy.isChecked(), this.her_legs.isChecked(), this.her_everywhere.isChecked(),
                this.her_chest.isChecked(), this.her_treasure.isChecked(), this.her_arms_pits.isChecked(), this.her_shave.isChecked(),
                this.her_smooth.isChecked());
        String his_body_hair = this.getItemsSelectedBodyHair(this.his_arms.isChecked(), this.his_bikini.isChecked(),
                this.his_buns.isChecked(), this.his_tummy.isChecked(), this.his_legs.isChecked(), this.his_everywhere.isChecked(),
                this.his_chest.isChecked(), this.his_treasure.isChecked(), this.his_arms_pits.isChecked(), this.his_shave.isChecked(),
                this.his_smooth.isChecked());
        // Same positional contract as above: the order must match getItemsSelectedComfortLevel's
        // nine parameters, which map to codes 1 through 9.
        String her_comfort_level = this.getItemsSelectedComfortLevel(
                this.her_must_use_comdom.isChecked(),this.her_body_contact.isChecked(),this.her_erotic_massage.isChecked(),
                this.her_kissing_and_romance.isChecked(),this.her_giving_oral_sex.isChecked(),
                this.her_receiving_oral_sex.isChecked(),this.her_anal_sex_giving.isChecked(),this.her_anal_sex_receiving.isChecked(),
                this.her_polyamory.isChecked());
        String his_comfort_level = this.getItemsSelectedComfortLevel(
                this.his_must_use_comdom.isChecked(),this.his_body_contact.isChecked(),this.his_erotic_massage.isChecked(),
                this.his_kissing_and_romance.isChecked(),this.his_giving_oral_sex.isChecked(),
                this.his_receiving_oral_sex.isChecked(),this.his_anal_sex_giving.isChecked(),this.his_anal_sex_receiving.isChecked(),
                this.his_polyamory.isChecked());
        // getItemsSelectedWhatFind gives each option its own fixed code, not its position, so
        // checking active involvement and voyeurism produces "7,3".
        String her_what_find = this.getItemsSelectedWhatFind(
                this.her_active_involvement.isChecked(), this.her_passive_watching_only.isChecked(), this.her_one_on_one.isChecked(),
                this.her_threesomes.isChecked(), this.her_group_sex.isChecked(), this.her_masturbation.isChecked(), this.her_voyeurism.isChecked()
        );
        String his_what_find = this.getItemsSelectedWhatFind(
                this.his_active_involvement.isChecked(), this.his_passive_watching_only.isChecked(), this.his_one_on_one.isChecked(),
                this.his_threesomes.isChecked(), this.his_group_sex.isChecked(), this.his_masturbation.isChecked(), this.his_voyeurism.isChecked()
        );
        // Seventeen flags in the order of getItemSelectedFetishes's parameters, which gives them
        // codes 1 to 17 in that order.
        String her_fetishes = this.getItemSelectedFetishes(
                this.her_bondage_discipline.isChecked(), this.her_candle_wax.isChecked(), this.her_cyber_sex.isChecked(), this.her_dual_penetration.isChecked(),
                this.her_erotic_email.isChecked(), this.her_fetishes_various.isChecked(), this.her_phone_sex.isChecked(), this.her_porn.isChecked(),
                this.her_role_playing.isChecked(), this.her_rubber.isChecked(), this.her_sm.isChecked(), this.her_toys.isChecked(), this.her_underwear.isChecked(),
                this.her_videos.isChecked(), this.her_water_sports.isChecked(), this.her_web_cams.isChecked(), this.her_xxx.isChecked());
        String his_fetishes = this.getItemSelectedFetishes(
                this.his_bondage_discipline.isChecked(), this.his_candle_wax.isChecked(), this.his_cyber_sex.isChecked(), this.his_dual_penetration.isChecked(),
                this.his_erotic_email.isChecked(), this.his_fetishes_various.isChecked(), this.his_phone_sex.isChecked(), this.his_porn.isChecked(),
                this.his_role_playing.isChecked(), this.his_rubber.isChecked(), this.his_sm.isChecked(), this.his_toys.isChecked(), this.his_underwear.isChecked(),
                this.his_videos.isChecked(), this.his_water_sports.isChecked(), this.his_web_cams.isChecked(), this.his_xxx.isChecked());

        StringBuilder url = new StringBuilder();
        // The base address comes from a string resource and step=3 is fixed, so every later
        // parameter is appended with a leading "&".
        url.append(getString(R.string.api_url) + "profile_update?step=3");

        // Without a stored client token no request is built or sent; the token itself is appended
        // as stored, without URL encoding.
        if (sharedpreferences.getString("client_token", null) != null) {
            url.append("&client_token=" + sharedpreferences.getString("client_token", ""));

            // The gender value that chose which widgets onCreate hid also chooses which parameters
            // are sent here: 0 sends the h set, 1 the s set, and 2 sends both; any other value
            // sends only the token.
            switch (sharedpreferences.getInt("gender", 0)) {
                case 0: // HIM
                    try {

                        // Omitting the birthday parameter, rather than sending the placeholder, is
                        // what happens when no date was picked or the text still equals
                        // "YYYY-MM-DD".
                        if (!his_birthday.equals("YYYY-MM-DD")) {
                            url.append("&hDBO=" + URLEncoder.encode(his_birthday, "UTF-8"));
                        }

                        // URLEncoder is applied to every value. The comma-separated lists become,
                        // for example, "1%2C5%2C11" for "1,5,11", and an empty list sends an empty
                        // parameter rather than being left out.
                        url.append("&hEyes=" + URLEncoder.encode(String.valueOf(his_eyes), "UTF-8"));
                        url.append("&hHairColor=" + URLEncoder.encode(String.valueOf(his_hair), "UTF-8"));
                        // Height and weight send the selected Item's id, not its label, so the
                        // first row of each list sends 0.
                        url.append("&hHeight=" + URLEncoder.encode(String.valueOf(his_height.getId()), "UTF-8"));
                        url.append("&hWeight=" + URLEncoder.encode(String.valueOf(his_weight.getId()), "UTF-8"));
                        url.append("&hBodyType=" + URLEncoder.encode(String.valueOf(his_body_type), "UTF-8"));
                        url.append("&hRace=" + URLEncoder.encode(String.valueOf(his_ethnicity), "UTF-8"));
                        url.append("&hSmoke=" + URLEncoder.encode(String.valueOf(his_smoke), "UTF-8"));
                        url.append("&hTats=" + URLEncoder.encode(String.valueOf(his_tattoos), "UTF-8"));
                        url.append("&hPiercings=" + URLEncoder.encode(String.valueOf(his_piercings), "UTF-8"));
                        url.append("&hSexuality=" + URLEncoder.encode(String.valueOf(his_sexuality), "UTF-8"));
                        url.append("&hExp=" + URLEncoder.encode(String.valueOf(his_experience), "UTF-8"));
                        url.append("&hLooksImport=" + URLEncoder.encode(String.valueOf(his_looks), "UTF-8"));
                        url.append("&hIntelImport=" + URLEncoder.encode(String.valueOf(his_intelligence), "UTF-8"));
                        url.append("&hHairLength=" + URLEncoder.encode(String.valueOf(his_hair_length), "UTF-8"));
                        url.append("&hBHair=" + URLEncoder.encode(String.valueOf(his_body_hair), "UTF-8"));
                        url.append("&hCLevel=" + URLEncoder.encode(String.valueOf(his_comfort_level), "UTF-8"));
                        url.append("&hLike=" + URLEncoder.encode(String.valueOf(his_what_find), "UTF-8"));
                        url.append("&hFetish=" + URLEncoder.encode(String.valueOf(his_fetishes), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;


                // The female-only branch sends the same fields as the male branch, with s in place
                // of the h prefix.
                case 1:
                try {

                    if (!her_birthday.equals("YYYY-MM-DD")) {
                        url.append("&sDBO=" + URLEncoder.encode(her_birthday, "UTF-8"));
                    }

                    url.append("&sEyes=" + URLEncoder.encode(String.valueOf(her_eyes), "UTF-8"));
                    url.append("&sHairColor=" + URLEncoder.encode(String.valueOf(her_hair), "UTF-8"));
                    url.append("&sHeight=" + URLEncoder.encode(String.valueOf(her_height.getId()), "UTF-8"));
                    url.append("&sWeight=" + URLEncoder.encode(String.valueOf(her_weight.getId()), "UTF-8"));
                    url.append("&sBodyType=" + URLEncoder.encode(String.valueOf(her_body_type), "UTF-8"));
                    url.append("&sRace=" + URLEncoder.encode(String.valueOf(her_ethnicity), "UTF-8"));
                    url.append("&sSmoke=" + URLEncoder.encode(String.valueOf(her_smoke), "UTF-8"));
                    url.append("&sTats=" + URLEncoder.encode(String.valueOf(her_tattoos), "UTF-8"));
                    url.append("&sPiercings=" + URLEncoder.encode(String.valueOf(her_piercings), "UTF-8"));
                    url.append("&sSexuality=" + URLEncoder.encode(String.valueOf(her_sexuality), "UTF-8"));
                    url.append("&sExp=" + URLEncoder.encode(String.valueOf(her_experience), "UTF-8"));
                    url.append("&sLooksImport=" + URLEncoder.encode(String.valueOf(her_looks), "UTF-8"));
                    url.append("&sIntelImport=" + URLEncoder.encode(String.valueOf(her_intelligence), "UTF-8"));
                    url.append("&sHairLength=" + URLEncoder.encode(String.valueOf(her_hair_length), "UTF-8"));
                    url.append("&sBHair=" + URLEncoder.encode(String.valueOf(her_body_hair), "UTF-8"));
                    url.append("&sCLevel=" + URLEncoder.encode(String.valueOf(her_comfort_level), "UTF-8"));
                    url.append("&sLike=" + URLEncoder.encode(String.valueOf(her_what_find), "UTF-8"));
                    url.append("&sFetish=" + URLEncoder.encode(String.valueOf(her_fetishes), "UTF-8"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

                // A couple sends both sets in one request, male parameters first and then female,
                // each with its own birthday check.
                case 2: // COUPLE
                    try {

                        if (!his_birthday.equals("YYYY-MM-DD")) {
                            url.append("&hDBO=" + URLEncoder.encode(his_birthday, "UTF-8"));
                        }

                        url.append("&hEyes=" + URLEncoder.encode(String.valueOf(his_eyes), "UTF-8"));
                        url.append("&hHairColor=" + URLEncoder.encode(String.valueOf(his_hair), "UTF-8"));
                        url.append("&hHeight=" + URLEncoder.encode(String.valueOf(his_height.getId()), "UTF-8"));
                        url.append("&hWeight=" + URLEncoder.encode(String.valueOf(his_weight.getId()), "UTF-8"));
                        url.append("&hBodyType=" + URLEncoder.encode(String.valueOf(his_body_type), "UTF-8"));
                        url.append("&hRace=" + URLEncoder.encode(String.valueOf(his_ethnicity), "UTF-8"));
                        url.append("&hSmoke=" + URLEncoder.encode(String.valueOf(his_smoke), "UTF-8"));
                        url.append("&hTats=" + URLEncoder.encode(String.valueOf(his_tattoos), "UTF-8"));
                        url.append("&hPiercings=" + URLEncoder.encode(String.valueOf(his_piercings), "UTF-8"));
                        url.append("&hSexuality=" + URLEncoder.encode(String.valueOf(his_sexuality), "UTF-8"));
                        url.append("&hExp=" + URLEncoder.encode(String.valueOf(his_experience), "UTF-8"));
                        url.append("&hLooksImport=" + URLEncoder.encode(String.valueOf(his_looks), "UTF-8"));
                        url.append("&hIntelImport=" + URLEncoder.encode(String.valueOf(his_intelligence), "UTF-8"));
                        url.append("&hHairLength=" + URLEncoder.encode(String.valueOf(his_hair_length), "UTF-8"));
                        url.append("&hBHair=" + URLEncoder.encode(String.valueOf(his_body_hair), "UTF-8"));
                        url.append("&hCLevel=" + URLEncoder.encode(String.valueOf(his_comfort_level), "UTF-8"));
                        url.append("&hLike=" + URLEncoder.encode(String.valueOf(his_what_find), "UTF-8"));
                        url.append("&hFetish=" + URLEncoder.encode(String.valueOf(his_fetishes), "UTF-8"));

                        if (!her_birthday.equals("YYYY-MM-DD")) {
                            url.append("&sDBO=" + URLEncoder.encode(her_birthday, "UTF-8"));
                        }

                        url.append("&sEyes=" + URLEncoder.encode(String.valueOf(her_eyes), "UTF-8"));
                        url.append("&sHairColor=" + URLEncoder.encode(String.valueOf(her_hair), "UTF-8"));
                        url.append("&sHeight=" + URLEncoder.encode(String.valueOf(her_height.getId()), "UTF-8"));
                        url.append("&sWeight=" + URLEncoder.encode(String.valueOf(her_weight.getId()), "UTF-8"));
                        url.append("&sBodyType=" + URLEncoder.encode(String.valueOf(her_body_type), "UTF-8"));
                        url.append("&sRace=" + URLEncoder.encode(String.valueOf(her_ethnicity), "UTF-8"));
                        url.append("&sSmoke=" + URLEncoder.encode(String.valueOf(her_smoke), "UTF-8"));
                        url.append("&sTats=" + URLEncoder.encode(String.valueOf(her_tattoos), "UTF-8"));
                        url.append("&sPiercings=" + URLEncoder.encode(String.valueOf(her_piercings), "UTF-8"));
                        url.append("&sSexuality=" + URLEncoder.encode(String.valueOf(her_sexuality), "UTF-8"));
                        url.append("&sExp=" + URLEncoder.encode(String.valueOf(her_experience), "UTF-8"));
                        url.append("&sLooksImport=" + URLEncoder.encode(String.valueOf(her_looks), "UTF-8"));
                        url.append("&sIntelImport=" + URLEncoder.encode(String.valueOf(her_intelligence), "UTF-8"));
                        url.append("&sHairLength=" + URLEncoder.encode(String.valueOf(her_hair_length), "UTF-8"));
                        url.append("&sBHair=" + URLEncoder.encode(String.valueOf(her_body_hair), "UTF-8"));
                        url.append("&sCLevel=" + URLEncoder.encode(String.valueOf(her_comfort_level), "UTF-8"));
                        url.append("&sLike=" + URLEncoder.encode(String.valueOf(her_what_find), "UTF-8"));
                        url.append("&sFetish=" + URLEncoder.encode(String.valueOf(her_fetishes), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            // A new controller is built for each submission from the application context, so it
            // does not hold a reference to this activity through its context.
            ServiceController serviceController = new ServiceController(getApplicationContext());
            HashMap<String, String> headers = new HashMap<>();

            // Passing null as the body means every value travels in the query string built above,
            // even though the method is POST.
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null ,headers, this, this);
        }
    }

    /**
     * Volley calls this when the request fails; the overlay is hidden first so the user can try
     * again after any of the three outcomes.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        loading.setVisibility(View.GONE);

        // A null networkResponse means no HTTP reply was received, which this method reports as a
        // connection problem; otherwise the status code chooses between the 401 path and a generic
        // error toast.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 401) {
                try {
                    // Any 401 reply is handed to Utils.checkLocal with the base context; a
                    // JSONException from it is only printed.
                    utils.checkLocal(getBaseContext());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                utils.showToastMessage(this, getString(R.string.app_error));
            }
        }else{
            utils.showToastMessage(this, getString(R.string.app_internet_connection_error));
        }
    }

    /**
     * Volley calls this with the parsed JSON body of a successful HTTP reply. The reply still has
     * to pass Utils.checkErrorMessages before the app moves on.
     */
    @Override
    public void onResponse(JSONObject response) {
        loading.setVisibility(View.GONE);
        Log.d("Response", response.toString());
        Gson gson = new Gson();

        try {
            // Only a true result opens MainActivity; on false nothing else happens here, and this
            // activity stays on screen.
            if (utils.checkErrorMessages(this, response)){
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            LoggerApiHelper.getInstance().logException(ex,context);
        }
    }

    /**
     * The public method with a single View argument matches the signature used for click handlers
     * declared in a layout. The flag change happens after showDialog returns, but the date only
     * arrives once the user confirms in the dialog, so showDate sees the new flags.
     */
    public void setDateHer(View view){
        showDialog(DATE_DIALOG_ID_HER);
        isHer = true;
        isHim = false;
    }

    /**
     * Mirror of setDateHer for the male birthday field; the two flags are set as a pair, so
     * exactly one of them is true after either call.
     */
    public void setDateHim(View view){
        showDialog(DATE_DIALOG_ID_HIM);
        isHer = false;
        isHim = true;
    }

    /**
     * DatePicker reports months from 0, so one is added before formatting: choosing 5 March 1990
     * arrives as (1990, 2, 5) and is written as 1990-3-5.
     */
    private DatePickerDialog.OnDateSetListener myDateListenerHer = new
            DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    showDate(year, monthOfYear+1, dayOfMonth);
                }
            };

    /**
     * Has the same body as the listener above; the field that gets updated is decided by the isHer
     * and isHim flags read in showDate, not by which listener fires.
     */
    private DatePickerDialog.OnDateSetListener myDateListenerHim = new
            DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    showDate(year, monthOfYear+1, dayOfMonth);
                }
            };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID_HER:
                DatePickerDialog picker_her = new DatePickerDialog(this, myDateListenerHer, her_year, her_month, her_day);
                // Setting the maximum to the creation-time instant stops a future birthday from
                // being picked, though nothing sets a lower bound.
                picker_her.getDatePicker().setMaxDate(calendar.getTime().getTime());
                return picker_her;
            case DATE_DIALOG_ID_HIM:
                DatePickerDialog picker_his = new DatePickerDialog(this, myDateListenerHim, his_year, his_month, his_day);
                picker_his.getDatePicker().setMaxDate(calendar.getTime().getTime());
                return picker_his;
        }
        // Any id other than the two constants gives no dialog.
        return null;
    }

    /**
     * Fields are written without zero padding, so month 3 and day 5 give "1990-3-5", and this text
     * is sent as the DBO value unchanged apart from URL encoding.
     */
    private void showDate(int year, int month, int day) {

        // Uses two separate checks instead of an else, so if both flags were true, both fields
        // would receive the same date.
        if(isHer){
            her_birthday.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        }

        if(isHim){
            his_birthday.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics starts and stops are reported along with the activity's own onStart and
        // onStop, so each visible period of this screen is tracked.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With no call to super, the back button does nothing here, so the user leaves this screen
     * only through a successful submit that opens MainActivity.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------
    // PRIVATE METHODS
    // ---------------------------------------------------------------------------------------------------------------------------------

    private void showItemsOnlyForHer() {
        // Hides the header and every male widget with GONE, which also removes their space from
        // the layout. The widgets keep their values, and signUp still reads them.
        his.setVisibility(View.GONE);
        his_birthday.setVisibility(View.GONE);
        his_eyes.setVisibility(View.GONE);
        his_hair.setVisibility(View.GONE);
        his_height.setVisibility(View.GONE);
        his_weight.setVisibility(View.GONE);
        his_body_type.setVisibility(View.GONE);
        his_ethnicity.setVisibility(View.GONE);
        his_smoke.setVisibility(View.GONE);
        his_piercing.setVisibility(View.GONE);
        his_tattoos.setVisibility(View.GONE);
        his_sexuality.setVisibility(View.GONE);
        his_experience.setVisibility(View.GONE);
        his_looks.setVisibility(View.GONE);
        his_intelligence.setVisibility(View.GONE);
        his_hair_lenght.setVisibility(View.GONE);
        his_arms.setVisibility(View.GONE);
        his_bikini.setVisibility(View.GONE);
        his_tummy.setVisibility(View.GONE);
        his_buns.setVisibility(View.GONE);
        his_legs.setVisibility(View.GONE);
        his_everywhere.setVisibility(View.GONE);
        his_chest.setVisibility(View.GONE);
        his_treasure.setVisibility(View.GONE);
        his_arms_pits.setVisibility(View.GONE);
        his_shave.setVisibility(View.GONE);
        his_smooth.setVisibility(View.GONE);
        his_must_use_comdom.setVisibility(View.GONE);
        his_body_contact.setVisibility(View.GONE);
        his_erotic_massage.setVisibility(View.GONE);
        his_kissing_and_romance.setVisibility(View.GONE);
        his_giving_oral_sex.setVisibility(View.GONE);
        his_receiving_oral_sex.setVisibility(View.GONE);
        his_anal_sex_giving.setVisibility(View.GONE);
        his_anal_sex_receiving.setVisibility(View.GONE);
        his_polyamory.setVisibility(View.GONE);
        his_active_involvement.setVisibility(View.GONE);
        his_passive_watching_only.setVisibility(View.GONE);
        his_one_on_one.setVisibility(View.GONE);
        his_threesomes.setVisibility(View.GONE);
        his_group_sex.setVisibility(View.GONE);
        his_masturbation.setVisibility(View.GONE);
        his_voyeurism.setVisibility(View.GONE);
        his_bondage_discipline.setVisibility(View.GONE);
        his_candle_wax.setVisibility(View.GONE);
        his_cyber_sex.setVisibility(View.GONE);
        his_dual_penetration.setVisibility(View.GONE);
        his_erotic_email.setVisibility(View.GONE);
        his_fetishes_various.setVisibility(View.GONE);
        his_phone_sex.setVisibility(View.GONE);
        his_porn.setVisibility(View.GONE);
        his_role_playing.setVisibility(View.GONE);
        his_rubber.setVisibility(View.GONE);
        his_sm.setVisibility(View.GONE);
        his_toys.setVisibility(View.GONE);
        his_underwear.setVisibility(View.GONE);
        his_videos.setVisibility(View.GONE);
        his_water_sports.setVisibility(View.GONE);
        his_web_cams.setVisibility(View.GONE);
        his_xxx.setVisibility(View.GONE);
    }

    private void showItemsOnlyForHim() {
        // Counterpart of showItemsOnlyForHer for the female side, used for a stored gender of 0.
        her.setVisibility(View.GONE);
        her_birthday.setVisibility(View.GONE);
        her_eyes.setVisibility(View.GONE);
        her_hair.setVisibility(View.GONE);
        her_height.setVisibility(View.GONE);
        her_weight.setVisibility(View.GONE);
        her_body_type.setVisibility(View.GONE);
        her_ethnicity.setVisibility(View.GONE);
        her_smoke.setVisibility(View.GONE);
        her_piercing.setVisibility(View.GONE);
        her_tattoos.setVisibility(View.GONE);
        her_sexuality.setVisibility(View.GONE);
        her_experience.setVisibility(View.GONE);
        her_looks.setVisibility(View.GONE);
        her_intelligence.setVisibility(View.GONE);
        her_hair_lenght.setVisibility(View.GONE);
        her_arms.setVisibility(View.GONE);
        her_bikini.setVisibility(View.GONE);
        her_tummy.setVisibility(View.GONE);
        her_buns.setVisibility(View.GONE);
        her_legs.setVisibility(View.GONE);
        her_everywhere.setVisibility(View.GONE);
        her_chest.setVisibility(View.GONE);
        her_treasure.setVisibility(View.GONE);
        her_arms_pits.setVisibility(View.GONE);
        her_shave.setVisibility(View.GONE);
        her_smooth.setVisibility(View.GONE);
        her_must_use_comdom.setVisibility(View.GONE);
        her_body_contact.setVisibility(View.GONE);
        her_erotic_massage.setVisibility(View.GONE);
        her_kissing_and_romance.setVisibility(View.GONE);
        her_giving_oral_sex.setVisibility(View.GONE);
        her_receiving_oral_sex.setVisibility(View.GONE);
        her_anal_sex_giving.setVisibility(View.GONE);
        her_anal_sex_receiving.setVisibility(View.GONE);
        her_polyamory.setVisibility(View.GONE);
        her_active_involvement.setVisibility(View.GONE);
        her_passive_watching_only.setVisibility(View.GONE);
        her_one_on_one.setVisibility(View.GONE);
        her_threesomes.setVisibility(View.GONE);
        her_group_sex.setVisibility(View.GONE);
        her_masturbation.setVisibility(View.GONE);
        her_voyeurism.setVisibility(View.GONE);
        her_bondage_discipline.setVisibility(View.GONE);
        her_candle_wax.setVisibility(View.GONE);
        her_cyber_sex.setVisibility(View.GONE);
        her_dual_penetration.setVisibility(View.GONE);
        her_erotic_email.setVisibility(View.GONE);
        her_fetishes_various.setVisibility(View.GONE);
        her_phone_sex.setVisibility(View.GONE);
        her_porn.setVisibility(View.GONE);
        her_role_playing.setVisibility(View.GONE);
        her_rubber.setVisibility(View.GONE);
        her_sm.setVisibility(View.GONE);
        her_toys.setVisibility(View.GONE);
        her_underwear.setVisibility(View.GONE);
        her_videos.setVisibility(View.GONE);
        her_water_sports.setVisibility(View.GONE);
        her_web_cams.setVisibility(View.GONE);
        her_xxx.setVisibility(View.GONE);
    }

    /**
     * Maps the selected label to a server code by comparing it with localized string resources, so
     * the spinner's entries must use exactly these resource texts. For example, "brown" gives 4,
     * and any unmatched label, including an empty prompt entry, gives 0.
     */
    private int getCodeEyes(String option) {

        int result = 0;

        // The checks are independent ifs, not else-if, so if two resources had the same text, the
        // later check's code would win.
        if (option.equals(this.getString(R.string.green)))        { result = 1; }
        if (option.equals(this.getString(R.string.hazel_brown)))  { result = 2; }
        if (option.equals(this.getString(R.string.black)))        { result = 3; }
        if (option.equals(this.getString(R.string.brown)))        { result = 4; }
        if (option.equals(this.getString(R.string.multi)))        { result = 5; }

        return result;
    }

    /**
     * The same label can map to different codes in different methods: black is 3 for eyes but 2
     * for hair, so each spinner must be decoded with its own method.
     */
    private int getCodeHair(String option) {

        int result = 0;

        if (option.equals(this.getString(R.string.gray)))         { result = 1; }
        if (option.equals(this.getString(R.string.black)))        { result = 2; }
        if (option.equals(this.getString(R.string.blonde)))       { result = 3; }
        if (option.equals(this.getString(R.string.brunette)))     { result = 4; }
        if (option.equals(this.getString(R.string.dark_brown)))   { result = 5; }
        if (option.equals(this.getString(R.string.light_brown)))  { result = 6; }
        if (option.equals(this.getString(R.string.bald)))         { result = 7; }
        if (option.equals(this.getString(R.string.shaved)))       { result = 8; }
        if (option.equals(this.getString(R.string.salt_n_pepper))){ result = 9; }

        return result;
    }

    /**
     * Builds the height list in a fixed order. The first entry has id 0, and the rest have ids
     * from 137 to 244 whose steps alternate between 2 and 3, with one step of 3 between 221 and
     * 224. The order here is the order shown in the spinner, and the id is what signUp sends.
     */
    private ArrayList<Item> height(){
        ArrayList<Item> height = new ArrayList<Item>();

        height.add(new Item(0, getString(R.string.height_0)));
        height.add(new Item(137, getString(R.string.height_137)));
        height.add(new Item(140, getString(R.string.height_140)));
        height.add(new Item(142, getString(R.string.height_142)));
        height.add(new Item(145, getString(R.string.height_145)));
        height.add(new Item(147, getString(R.string.height_147)));
        height.add(new Item(150, getString(R.string.height_150)));
        height.add(new Item(152, getString(R.string.height_152)));
        height.add(new Item(155, getString(R.string.height_155)));
        height.add(new Item(157, getString(R.string.height_157)));
        height.add(new Item(160, getString(R.string.height_160)));
        height.add(new Item(163, getString(R.string.height_163)));
        height.add(new Item(165, getString(R.string.height_165)));
        height.add(new Item(168, getString(R.string.height_168)));
        height.add(new Item(170, getString(R.string.height_170)));
        height.add(new Item(173, getString(R.string.height_173)));
        height.add(new Item(175, getString(R.string.height_175)));
        height.add(new Item(178, getString(R.string.height_178)));
        height.add(new Item(180, getString(R.string.height_180)));
        height.add(new Item(183, getString(R.string.height_183)));
        height.add(new Item(185, getString(R.string.height_185)));
        height.add(new Item(188, getString(R.string.height_188)));
        height.add(new Item(191, getString(R.string.height_191)));
        height.add(new Item(193, getString(R.string.height_193)));
        height.add(new Item(196, getString(R.string.height_196)));
        height.add(new Item(198, getString(R.string.height_198)));
        height.add(new Item(201, getString(R.string.height_201)));
        height.add(new Item(203, getString(R.string.height_203)));
        height.add(new Item(206, getString(R.string.height_206)));
        height.add(new Item(208, getString(R.string.height_208)));
        height.add(new Item(211, getString(R.string.height_211)));
        height.add(new Item(213, getString(R.string.height_213)));
        height.add(new Item(216, getString(R.string.height_216)));
        height.add(new Item(218, getString(R.string.height_218)));
        height.add(new Item(221, getString(R.string.height_221)));
        height.add(new Item(224, getString(R.string.height_224)));
        height.add(new Item(226, getString(R.string.height_226)));
        height.add(new Item(229, getString(R.string.height_229)));
        height.add(new Item(231, getString(R.string.height_231)));
        height.add(new Item(234, getString(R.string.height_734)));
        height.add(new Item(236, getString(R.string.height_236)));
        height.add(new Item(239, getString(R.string.height_239)));
        height.add(new Item(241, getString(R.string.height_241)));
        height.add(new Item(244, getString(R.string.height_244)));

        return height;
    }

    /**
     * Builds the weight list with id 0 first and then ids 36 to 181 in steps of 1. Each _1
     * resource entry reuses the id of the entry before it, so, for example, both rows for 44 send
     * 44 and the server cannot tell them apart.
     */
    private ArrayList<Item> weight(){
        ArrayList<Item> weight = new ArrayList<Item>();

        weight.add(new Item(0,getString(R.string.weight_0)));
        weight.add(new Item(36,getString(R.string.weight_36)));
        weight.add(new Item(37,getString(R.string.weight_37)));
        weight.add(new Item(38,getString(R.string.weight_38)));
        weight.add(new Item(39,getString(R.string.weight_39)));
        weight.add(new Item(40,getString(R.string.weight_40)));
        weight.add(new Item(41,getString(R.string.weight_41)));
        weight.add(new Item(42,getString(R.string.weight_42)));
        weight.add(new Item(43,getString(R.string.weight_43)));
        weight.add(new Item(44,getString(R.string.weight_44)));
        weight.add(new Item(44,getString(R.string.weight_44_1)));
        weight.add(new Item(45,getString(R.string.weight_45)));
        weight.add(new Item(46,getString(R.string.weight_46)));
        weight.add(new Item(47,getString(R.string.weight_47)));
        weight.add(new Item(48,getString(R.string.weight_48)));
        weight.add(new Item(49,getString(R.string.weight_49)));
        weight.add(new Item(50,getString(R.string.weight_50)));
        weight.add(new Item(51,getString(R.string.weight_51)));
        weight.add(new Item(52,getString(R.string.weight_52)));
        weight.add(new Item(53,getString(R.string.weight_53)));
        weight.add(new Item(54,getString(R.string.weight_54)));
        weight.add(new Item(54,getString(R.string.weight_54_1)));
        weight.add(new Item(55,getString(R.string.weight_55)));
        weight.add(new Item(56,getString(R.string.weight_56)));
        weight.add(new Item(57,getString(R.string.weight_57)));
        weight.add(new Item(58,getString(R.string.weight_58)));
        weight.add(new Item(59,getString(R.string.weight_59)));
        weight.add(new Item(60,getString(R.string.weight_60)));
        weight.add(new Item(61,getString(R.string.weight_61)));
        weight.add(new Item(62,getString(R.string.weight_62)));
        weight.add(new Item(63,getString(R.string.weight_63)));
        weight.add(new Item(64,getString(R.string.weight_64)));
        weight.add(new Item(64,getString(R.string.weight_64_1)));
        weight.add(new Item(65,getString(R.string.weight_65)));
        weight.add(new Item(66,getString(R.string.weight_66)));
        weight.add(new Item(67,getString(R.string.weight_67)));
        weight.add(new Item(68,getString(R.string.weight_68)));
        weight.add(new Item(69,getString(R.string.weight_69)));
        weight.add(new Item(70,getString(R.string.weight_70)));
        weight.add(new Item(71,getString(R.string.weight_71)));
        weight.add(new Item(72,getString(R.string.weight_72)));
        weight.add(new Item(73,getString(R.string.weight_73)));
        weight.add(new Item(73,getString(R.string.weight_73_1)));
        weight.add(new Item(74,getString(R.string.weight_74)));
        weight.add(new Item(75,getString(R.string.weight_75)));
        weight.add(new Item(76,getString(R.string.weight_76)));
        weight.add(new Item(77,getString(R.string.weight_77)));
        weight.add(new Item(78,getString(R.string.weight_78)));
        weight.add(new Item(79,getString(R.string.weight_79)));
        weight.add(new Item(80,getString(R.string.weight_80)));
        weight.add(new Item(81,getString(R.string.weight_81)));
        weight.add(new Item(82,getString(R.string.weight_82)));
        weight.add(new Item(83,getString(R.string.weight_83)));
        weight.add(new Item(83,getString(R.string.weight_83_1)));
        weight.add(new Item(84,getString(R.string.weight_84)));
        weight.add(new Item(85,getString(R.string.weight_85)));
        weight.add(new Item(86,getString(R.string.weight_86)));
        weight.add(new Item(87,getString(R.string.weight_87)));
        weight.add(new Item(88,getString(R.string.weight_88)));
        weight.add(new Item(89,getString(R.string.weight_89)));
        weight.add(new Item(90,getString(R.string.weight_90)));
        weight.add(new Item(91,getString(R.string.weight_91)));
        weight.add(new Item(92,getString(R.string.weight_92)));
        weight.add(new Item(93,getString(R.string.weight_93)));
        weight.add(new Item(93,getString(R.string.weight_93_1)));
        weight.add(new Item(94,getString(R.string.weight_94)));
        weight.add(new Item(95,getString(R.string.weight_95)));
        weight.add(new Item(96,getString(R.string.weight_96)));
        weight.add(new Item(97,getString(R.string.weight_97)));
        weight.add(new Item(98,getString(R.string.weight_98)));
        weight.add(new Item(99,getString(R.string.weight_99)));
        weight.add(new Item(100,getString(R.string.weight_100)));
        weight.add(new Item(101,getString(R.string.weight_101)));
        weight.add(new Item(102,getString(R.string.weight_102)));
        weight.add(new Item(103,getString(R.string.weight_103)));
        weight.add(new Item(103,getString(R.string.weight_103_1)));
        weight.add(new Item(104,getString(R.string.weight_104)));
        weight.add(new Item(105,getString(R.string.weight_105)));
        weight.add(new Item(106,getString(R.string.weight_106)));
        weight.add(new Item(107,getString(R.string.weight_107)));
        weight.add(new Item(108,getString(R.string.weight_108)));
        weight.add(new Item(109,getString(R.string.weight_109)));
        weight.add(new Item(110,getString(R.string.weight_110)));
        weight.add(new Item(111,getString(R.string.weight_111)));
        weight.add(new Item(112,getString(R.string.weight_112)));
        weight.add(new Item(112,getString(R.string.weight_112_1)));
        weight.add(new Item(113,getString(R.string.weight_113)));
        weight.add(new Item(114,getString(R.string.weight_114)));
        weight.add(new Item(115,getString(R.string.weight_115)));
        weight.add(new Item(116,getString(R.string.weight_116)));
        weight.add(new Item(117,getString(R.string.weight_117)));
        weight.add(new Item(118,getString(R.string.weight_118)));
        weight.add(new Item(119,getString(R.string.weight_119)));
        weight.add(new Item(120,getString(R.string.weight_120)));
        weight.add(new Item(121,getString(R.string.weight_121)));
        weight.add(new Item(122,getString(R.string.weight_122)));
        weight.add(new Item(122,getString(R.string.weight_122_1)));
        weight.add(new Item(123,getString(R.string.weight_123)));
        weight.add(new Item(124,getString(R.string.weight_124)));
        weight.add(new Item(125,getString(R.string.weight_125)));
        weight.add(new Item(126,getString(R.string.weight_126)));
        weight.add(new Item(127,getString(R.string.weight_127)));
        weight.add(new Item(128,getString(R.string.weight_128)));
        weight.add(new Item(129,getString(R.string.weight_129)));
        weight.add(new Item(130,getString(R.string.weight_130)));
        weight.add(new Item(131,getString(R.string.weight_131)));
        weight.add(new Item(132,getString(R.string.weight_132)));
        weight.add(new Item(132,getString(R.string.weight_132_1)));
        weight.add(new Item(133,getString(R.string.weight_133)));
        weight.add(new Item(134,getString(R.string.weight_134)));
        weight.add(new Item(135,getString(R.string.weight_135)));
        weight.add(new Item(136,getString(R.string.weight_136)));
        weight.add(new Item(137,getString(R.string.weight_137)));
        weight.add(new Item(138,getString(R.string.weight_138)));
        weight.add(new Item(139,getString(R.string.weight_139)));
        weight.add(new Item(140,getString(R.string.weight_140)));
        weight.add(new Item(141,getString(R.string.weight_141)));
        weight.add(new Item(142,getString(R.string.weight_142)));
        weight.add(new Item(142,getString(R.string.weight_142_1)));
        weight.add(new Item(143,getString(R.string.weight_143)));
        weight.add(new Item(144,getString(R.string.weight_144)));
        weight.add(new Item(145,getString(R.string.weight_145)));
        weight.add(new Item(146,getString(R.string.weight_146)));
        weight.add(new Item(147,getString(R.string.weight_147)));
        weight.add(new Item(148,getString(R.string.weight_148)));
        weight.add(new Item(149,getString(R.string.weight_149)));
        weight.add(new Item(150,getString(R.string.weight_150)));
        weight.add(new Item(151,getString(R.string.weight_151)));
        weight.add(new Item(151,getString(R.string.weight_151_1)));
        weight.add(new Item(152,getString(R.string.weight_152)));
        weight.add(new Item(153,getString(R.string.weight_153)));
        weight.add(new Item(154,getString(R.string.weight_154)));
        weight.add(new Item(155,getString(R.string.weight_155)));
        weight.add(new Item(156,getString(R.string.weight_156)));
        weight.add(new Item(157,getString(R.string.weight_157)));
        weight.add(new Item(158,getString(R.string.weight_158)));
        weight.add(new Item(159,getString(R.string.weight_159)));
        weight.add(new Item(160,getString(R.string.weight_160)));
        weight.add(new Item(161,getString(R.string.weight_161)));
        weight.add(new Item(161,getString(R.string.weight_161_1)));
        weight.add(new Item(162,getString(R.string.weight_162)));
        weight.add(new Item(163,getString(R.string.weight_163)));
        weight.add(new Item(164,getString(R.string.weight_164)));
        weight.add(new Item(165,getString(R.string.weight_165)));
        weight.add(new Item(166,getString(R.string.weight_166)));
        weight.add(new Item(167,getString(R.string.weight_167)));
        weight.add(new Item(168,getString(R.string.weight_168)));
        weight.add(new Item(169,getString(R.string.weight_169)));
        weight.add(new Item(170,getString(R.string.weight_170)));
        weight.add(new Item(171,getString(R.string.weight_171)));
        weight.add(new Item(171,getString(R.string.weight_171_1)));
        weight.add(new Item(172,getString(R.string.weight_172)));
        weight.add(new Item(173,getString(R.string.weight_173)));
        weight.add(new Item(174,getString(R.string.weight_174)));
        weight.add(new Item(175,getString(R.string.weight_175)));
        weight.add(new Item(176,getString(R.string.weight_176)));
        weight.add(new Item(177,getString(R.string.weight_177)));
        weight.add(new Item(178,getString(R.string.weight_178)));
        weight.add(new Item(179,getString(R.string.weight_179)));
        weight.add(new Item(180,getString(R.string.weight_180)));
        weight.add(new Item(181,getString(R.string.weight_181)));
        weight.add(new Item(181,getString(R.string.weight_181_1)));

        return weight;
    }

    /**
     * The "other" resource gives 7 here but 9 in getCodeEthnicity, and "prefer not to say" gives 8
     * here, so the codes are per field and not shared across methods.
     */
    private int getCodeBodyType(String option){

        int result = 0;

        if (option.equals(this.getString(R.string.average)))              { result = 1; }
        if (option.equals(this.getString(R.string.athletic)))             { result = 2; }
        if (option.equals(this.getString(R.string.nicely_shaped)))        { result = 3; }
        if (option.equals(this.getString(R.string.a_few_extra_pounds)))   { result = 4; }
        if (option.equals(this.getString(R.string.huggable_and_heavy)))   { result = 5; }
        if (option.equals(this.getString(R.string.disabled)))             { result = 6; }
        if (option.equals(this.getString(R.string.other)))                { result = 7; }
        if (option.equals(this.getString(R.string.prefer_not_to_say)))    { result = 8; }

        return result;
    }

    /**
     * Nine labels map to codes 1 to 9 in the order checked; any other label, or one whose text
     * differs from the resource, is sent as 0.
     */
    private int getCodeEthnicity(String option){

        int result = 0;

        if (option.equals(this.getString(R.string.caucasian)))          { result = 1; }
        if (option.equals(this.getString(R.string.hispanic_latin)))     { result = 2; }
        if (option.equals(this.getString(R.string.asian)))              { result = 3; }
        if (option.equals(this.getString(R.string.african_black)))      { result = 4; }
        if (option.equals(this.getString(R.string.indian)))             { result = 5; }
        if (option.equals(this.getString(R.string.arabian)))            { result = 6; }
        if (option.equals(this.getString(R.string.middle_eastern)))     { result = 7; }
        if (option.equals(this.getString(R.string.jewish)))             { result = 8; }
        if (option.equals(this.getString(R.string.other)))              { result = 9; }

        return result;
    }

    /**
     * Only two labels are recognized, so a third option such as "no" would be sent as 0, the same
     * as no match.
     */
    private int getCodePiercing(String option){

        int result = 0;

        if (option.equals(this.getString(R.string.yes)))               { result = 1; }
        if (option.equals(this.getString(R.string.prefer_not_to_say))) { result = 2; }

        return result;
    }

    /**
     * Codes 1 to 4 go from a single tattoo up to heavily inked, and then to "prefer not to say";
     * all other labels fall back to 0.
     */
    private int getCodeTattoos(String option) {

        int result = 0;

        if (option.equals(this.getString(R.string.one)))                   { result = 1; }
        if (option.equals(this.getString(R.string.a_few_here_and_there)))  { result = 2; }
        if (option.equals(this.getString(R.string.inked)))                 { result = 3; }
        if (option.equals(this.getString(R.string.prefer_not_to_say)))     { result = 4; }

        return result;
    }

    /**
     * Three recognized labels; any other sexuality label the spinner offers is sent as 0.
     */
    private int getCodeSexuality(String option) {

        int result = 0;

        if (option.equals(this.getString(R.string.bi_sexual)))             { result = 1; }
        if (option.equals(this.getString(R.string.bi_curious)))            { result = 2; }
        if (option.equals(this.getString(R.string.prefer_not_to_say)))     { result = 3; }

        return result;
    }

    /**
     * "yes" maps to 1 here and also to 1 in getCodePiercing, but the two methods read different
     * spinners, so the matching codes are a coincidence of these tables.
     */
    private int getCodeExperience(String option) {

        int result = 0;

        if (option.equals(this.getString(R.string.yes)))                    { result = 1; }
        if (option.equals(this.getString(R.string.just_getting_started)))   { result = 2; }

        return result;
    }

    /**
     * Identical table to getCodeIntelligence: low, medium and very give 1, 2 and 3, so a change to
     * one scale does not change the other.
     */
    private int getCodeLooksImportant(String option) {

        int result = 0;

        if (option.equals(this.getString(R.string.low)))            { result = 1; }
        if (option.equals(this.getString(R.string.medium)))         { result = 2; }
        if (option.equals(this.getString(R.string.very)))           { result = 3; }

        return result;
    }

    private int getCodeIntelligence(String option) {

        int result = 0;

        if (option.equals(this.getString(R.string.low)))            { result = 1; }
        if (option.equals(this.getString(R.string.medium)))         { result = 2; }
        if (option.equals(this.getString(R.string.very)))           { result = 3; }

        return result;
    }

    /**
     * Medium is 1 here, not 2 as in the importance scales, and bald and shaved give 4 and 5,
     * unlike their codes 7 and 8 in getCodeHair.
     */
    private int getCodeHairLenght(String option) {

        int result = 0;

        if (option.equals(this.getString(R.string.medium)))                   { result = 1; }
        if (option.equals(this.getString(R.string.app_long)))                      { result = 2; }
        if (option.equals(this.getString(R.string.grab_the_reins_and_lets_go)))    { result = 3; }
        if (option.equals(this.getString(R.string.bald)))                        { result = 4; }
        if (option.equals(this.getString(R.string.shaved)))                      { result = 5; }

        return result;
    }

    /**
     * Appends a code with a trailing comma for each checked box in parameter order, then removes
     * the final comma. Arms, legs and smooth give "1,5,11", and no boxes gives an empty string.
     */
    private String getItemsSelectedBodyHair(boolean arms, boolean bikini, boolean buns, boolean tummy,
                                            boolean legs, boolean everywhere, boolean chest, boolean treasure,
                                            boolean arms_pits, boolean shave, boolean smooth) {

        String result = "";

        if (arms) { result += "1,"; }
        if (bikini) { result += "2,"; }
        if (buns) { result += "3,"; }
        if (tummy) { result += "4,"; }
        if (legs) { result += "5,"; }
        if (everywhere) { result += "6,"; }
        if (chest) { result += "7,"; }
        if (treasure) { result += "8,"; }
        if (arms_pits) { result += "9,"; }
        if (shave) { result += "10,"; }
        if (smooth) { result += "11,"; }

        // Needed only when something was appended; on an empty string, substring(0, -1) would
        // throw StringIndexOutOfBoundsException.
        if (!result.equals("")) {
            result = result.substring(0, result.length()-1);
        }

        return result;
    }

    /**
     * Same construction as the body-hair list, with codes 1 to 9; condoms and kissing give "1,4".
     */
    private String getItemsSelectedComfortLevel(boolean must_use_comdom, boolean body_contact,
                                               boolean erotic_massage, boolean kissing_and_romance,
                                               boolean giving_oral_sex, boolean receiving_oral_sex,
                                               boolean anal_sex_giving, boolean anal_sex_receiving, boolean polyamory) {

        String result = "";

        if (must_use_comdom) { result += "1,"; }
        if (body_contact) { result += "2,"; }
        if (erotic_massage) { result += "3,"; }
        if (kissing_and_romance) { result += "4,"; }
        if (giving_oral_sex) { result += "5,"; }
        if (receiving_oral_sex) { result += "6,"; }
        if (anal_sex_giving) { result += "7,"; }
        if (anal_sex_receiving) { result += "8,"; }
        if (polyamory) { result += "9,"; }

        if (!result.equals("")) {
            result = result.substring(0, result.length()-1);
        }

        return result;
    }

    /**
     * Codes here are fixed per option and out of numeric order, and the output follows the
     * parameter order: one on one and group sex give "18,4", not "4,18".
     */
    private String getItemsSelectedWhatFind(boolean active_involvement, boolean passive_watching_only,
                                           boolean one_on_one, boolean threesomes, boolean group_sex,
                                           boolean masturbation, boolean voyeurism) {

        String result = "";

        if (active_involvement) { result += "7,"; }
        if (passive_watching_only) { result += "6,"; }
        if (one_on_one) { result += "18,"; }
        if (threesomes) { result += "19,"; }
        if (group_sex) { result += "4,"; }
        if (masturbation) { result += "5,"; }
        if (voyeurism) { result += "3,"; }

        // The comma is trimmed only when at least one box was checked, so an empty selection
        // returns an empty string.
        if (!result.equals("")) {
            result = result.substring(0, result.length()-1);
        }

        return result;
    }

    /**
     * Seventeen options give codes 1 to 17 in parameter order; candle wax, toys and web cams give
     * "2,12,16".
     */
    private String getItemSelectedFetishes(boolean bondage_discipline, boolean candle_wax,
                                          boolean cyber_sex, boolean dual_penetration, boolean erotic_email,
                                          boolean fetishes_various, boolean phone_sex, boolean porn,
                                          boolean role_playing, boolean rubber, boolean sm, boolean toys,
                                          boolean underwear, boolean videos, boolean water_sports, boolean web_cams, boolean xxx) {

        String result = "";

        if (bondage_discipline) { result += "1,"; }
        if (candle_wax) { result += "2,"; }
        if (cyber_sex) { result += "3,"; }
        if (dual_penetration) { result += "4,"; }
        if (erotic_email) { result += "5,"; }
        if (fetishes_various) { result += "6,"; }
        if (phone_sex) { result += "7,"; }
        if (porn) { result += "8,"; }
        if (role_playing) { result += "9,"; }
        if (rubber) { result += "10,"; }
        if (sm) { result += "11,"; }
        if (toys) { result += "12,"; }
        if (underwear) { result += "13,"; }
        if (videos) { result += "14,"; }
        if (water_sports) { result += "15,"; }
        if (web_cams) { result += "16,"; }
        if (xxx) { result += "17,"; }

        // Trims the final comma so the server receives a plain list; with nothing checked, the
        // result stays empty.
        if (!result.equals("")) {
            result = result.substring(0, result.length()-1);
        }

        return result;
    }
}
