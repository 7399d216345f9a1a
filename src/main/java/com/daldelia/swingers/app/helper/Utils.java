/*
 * Bundles app-wide constants and helper methods: server response code strings, SharedPreferences
 * key names, input validation, toasts, a loading view toggle, connectivity checks and density
 * conversion. Server replies flow through checkErrorMessages. It asks getMessageError whether the
 * JSON carries the RESPONSE_OK code. If not, it toasts the extracted message, and on the
 * INVALID_TOKEN code checkLocal wipes the stored session values from the MyPREFERENCES file and
 * restarts at LoginActivity. getMessageError may instead open a dialog offering a URL taken from
 * the error object. The instance methods keep no fields of their own, so any instance can call
 * them.
 */
package com.daldelia.swingers.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.LoginActivity;
import com.daldelia.swingers.app.helper.dialog.AlertDialogManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity, yet none of its methods use the instance as a context; each takes the Context
 * or Activity it works on as an argument.
 */
public class Utils extends Activity {

    // constants
    public static final int LOGIN_REQUEST = 10;
    public static final String WEB_SITE = "http://www.lounge.example/";

    /**
     * Response codes are kept as text because they are searched for in the serialized JSON "code"
     * field, both quoted and unquoted.
     */
    public static final String BAD_REQUEST = "400";
    public static final String RESPONSE_OK = "200";
    public static final String GENERAL_ERROR = "403";
    public static final String ERROR = "405";
    public static final String INVALID_TOKEN = "401";
    public static final String FORCE_INSTALL = "410";

    // patterns
    public static final String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    // shared preferences
    public static final String MyPREFERENCES = "myprefs";

    // preference
    public static final String DB_ID = "db_id";
    /**
     * These name entries in the MyPREFERENCES file; checkLocal nulls DB_ID, MESSENGER_CONN_ID,
     * MESSENGER_ID1, MESSENGER_VERSION, MESSENGER_SERVER, CLIENT_TOKEN, both intervals,
     * ACCOUNT_ID, SWINGER_STATUS, PRIMARY_PHOTO and GENDER.
     */
    public static final String MESSENGER_CONN_ID = "messenger_conn_id";
    public static final String MESSENGER_SERVER = "messenger_server";
    /**
     * A value rather than a preference key, unlike its neighbours.
     */
    public static final String MESSENGER_SERVER_VALUE = "http://203.0.113.10:80";
    public static final String MESSENGER_VERSION = "messenger_version";

    public static final String MESSENGER_ID1 = "messenger_id1";

    public static final String CLIENT_TOKEN = "client_token";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String HOW_FAR = "how_far";
    public static final String GENDER = "gender";
    public static final String LAIDAR_CLUSTER_SHOW_MAX = "laidar_cluster_show_max";
    public static final String GM_DISTANCE_RELOAD = "gm_distance_reload";
    public static final String GM_MAXZOOM = "gm_maxzoom";
    public static final String GM_ZOOM_INITIAL = "gm_zoom_initial";
    public static final String GM_ZOOM_RELOAD = "gm_zoom_reload";
    public static final String ASK_GSP = "ask_gps";
    public static final String GPS_SETTINGS = "gps_settings";
    public static final String SWINGER_STATUS = "swinger_status";
    public static final String INDEX = "first_view";
    public static final String INTERVAL_APP = "interval_app";
    public static final String INTERVAL_RADAR = "interval_radar";
    public static final String ACCOUNT_ID = "account_id";
    public static final String MESSENGER_MAX_PHOTO_SIZE = "messenger_max_photo_size";
    public static final String MESSENGER_VOICE_MAX_SECS = "messenger_voice_max_secs";
    public static final String MAIL_BOX = "mail_box";
    /**
     * A header name and value pair, unlike the preference keys around it.
     */
    public static final String REFERER_KEY = "Referer";
    public static final String REFERER_VAL = "http://www2.lounge.example/";

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public static final String AGE = "age";

    public static final String URL = "url";

    // profile pic url
    public static final String PICTURES_URL = "http://s3-us-west-2.amazonaws.com/loungepictures/photos/";

    public static final String PICTURES_URL_KEY = "PICTURES_URL_KEY";

    public static final String PARAMETERS = "parameters";

    public static final String MAIL_ID = "mail_id";

    public static final String PRIMARY_PHOTO = "primary_photo";

    public static final String DATE_RANGE = "date_range";

    public static final String APP_PIC_COUNTER = "app_pic_counter";

    public static final String PHOTO_COUNT = "photo_count";

    public static final String TRAVEL_DETAILS = "travel_details";

    /**
     * Strips every backslash, so a JSON-escaped path a\/b.jpg becomes a/b.jpg; a null image throws
     * NullPointerException.
     */
    public String getPrimaryPhotoAndProfilePath(String image) {
        return image.replace("\\", "");
    }

    // email pattern
    public boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = PATTERN_EMAIL;
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    // compare the email with its confirmation
    public final static boolean isValidEmail(String email, String email_confirm) {
        return email.equalsIgnoreCase(email_confirm);
    }

    // check email format
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public final static boolean validateLength(String target) {
        // Accepts 3 to 15 characters inclusive: abc passes, while ab or a 16-character string
        // fails; null throws.
        if (target.length() < 3 || target.length() > 15) {
            return false;
        } else {
            return true;
        }
    }

    // show progress bar
    public void showProgressBar(Activity activity) {
        // The activity's current layout must contain R.id.loading_template, or the next line
        // dereferences null.
        LinearLayout linCarregando = (LinearLayout) activity.findViewById(R.id.loading_template);

        linCarregando.setVisibility(View.GONE);
        linCarregando.setVisibility(View.VISIBLE);
    }

    // hide progress bar
    public void hideProgressBar(Activity activity) {
        // A null activity is ignored here, unlike in showProgressBar.
        if (activity != null) {
            LinearLayout linCarregando = (LinearLayout) activity.findViewById(R.id.loading_template);

            linCarregando.setVisibility(View.GONE);
            // Ends as INVISIBLE, so the hidden view still takes up its space in the layout.
            linCarregando.setVisibility(View.INVISIBLE);
        }
    }

    // show toast message
    public void showToastMessage(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    // show toast message with int
    public void showToastMessage(Context context, int msg) {
        // In this overload msg is a string resource id, not a number to display.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    // get message error
    public String getMessageError(Context context, JSONObject json) throws JSONException {
        // Matches both the raw and the quoted form, so {"code":200} and {"code":"200"} both mean
        // success and yield null.
        if (json.toString().contains("\"code\":" + RESPONSE_OK)
                || json.toString().contains("\"code\":\"" + RESPONSE_OK + "\"")) {
            return null;
        } else {

            String message = context.getString(R.string.app_error);
            // optString gives an empty string for a missing url. A non-empty url shows the update
            // dialog and leaves the default app_error text as the result. Otherwise the error's
            // message is returned, and getString throws JSONException if it is absent.
            if (json.has("error")) {
                JSONObject jsonError = json.getJSONObject("error");
                if (!jsonError.optString("url").equals("")) {
                    showUrlNewVersion(context, jsonError.optString("message"), jsonError.getString("url"));
                } else {
                    message = jsonError.getString("message");
                }
            } else if (json.has("info")) {
                JSONObject jsonError = json.getJSONObject("info");
                // An info message replaces the default only when non-empty; a missing message key
                // throws JSONException.
                if (jsonError.getString("message") != null && !jsonError.getString("message").equals("")) {
                    message = jsonError.getString("message");
                }
            }
            return message;
        }
    }

    // check error messages
    public boolean checkErrorMessages(Context context, JSONObject json) throws JSONException {
        String error = getMessageError(context, json);
        // A null from getMessageError means the reply carried the success code.
        if (error == null) {
            return true;
        } else {
            showToastMessage(context, error);
            // Only the INVALID_TOKEN code, raw or quoted, forces a logout; other failures just
            // show the toast and return false.
            if (json.toString().contains("\"code\":" + INVALID_TOKEN)
                    || json.toString().contains("\"code\":\"" + INVALID_TOKEN + "\"")) {
                checkLocal(context);
            }
            return false;
        }
    }

    // check local preferences
    public void checkLocal(Context context) throws JSONException {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Each session value is set to null, and commit writes them synchronously before the login
        // screen is launched.
        editor.putString(DB_ID, null);
        editor.putString(MESSENGER_CONN_ID, null);
        editor.putString(MESSENGER_ID1, null);
        editor.putString(MESSENGER_VERSION, null);
        editor.putString(MESSENGER_SERVER, null);
        editor.putString(CLIENT_TOKEN, null);
        editor.putString(INTERVAL_APP, null);
        editor.putString(INTERVAL_RADAR, null);
        editor.putString(ACCOUNT_ID, null);
        editor.putString(SWINGER_STATUS, null);
        editor.putString(PRIMARY_PHOTO, null);
        editor.putString(GENDER, null);
        editor.commit();

        Intent go2 = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen; CLEAR_TOP finishes any activities
        // above an existing LoginActivity in its task.
        go2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        go2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(go2);
    }

    // check Lat/Lon
    public boolean checkLatLon(String lat, String lon) {
        // Null or the exact string 0 counts as unset for either coordinate, while a value such as
        // 0.0 still passes.
        if (lat == null || lat.equals("0") || lon == null || lon.equals("0")) {
            return false;
        } else {
            return true;
        }
    }

    // check Internet connection
    public static boolean isConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns true as soon as any listed network reports CONNECTED; if the connectivity
            // service is missing, the result is false.
            NetworkInfo redes[] = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < redes.length; i++) {
                if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    // alert dialog connection
    public static boolean checkConnection(Context context) {

        // When offline, shows the alert first and then returns a fresh check, which is normally
        // still false.
        if (!isConnected(context)) {
            AlertDialogManager alert = new AlertDialogManager();
            alert.showAlertDialog(context, context.getString(R.string.app_internet_connection_error),
                    context.getString(R.string.app_internet_connection_message));
        }

        return isConnected(context);

    }

    // open new version URL
    private void showUrlNewVersion(final Context context, String message, final String url) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.app_warning));
        dialog.setMessage(message);
        // Yes opens the url with whatever app handles ACTION_VIEW on the given context.
        dialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            }
        });
        dialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only closes the dialog; nothing else happens.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // split a value by the separator regex
    public static String[] separeteValues(String value, String reg) {

        // reg is a regular expression, so a literal separator such as | or . must be escaped, and
        // trailing empty strings are dropped.
        return value.split(reg);
    }

    // return an absolute size to a pixel density
    public static int dpToPx(Context context, int value) {
        // Scales by display density and truncates: 10 dp at density 1.5 gives 15 px, and 3 dp at
        // 1.5 gives 4, since 4.5 is cut down.
        double scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale);
    }

}
