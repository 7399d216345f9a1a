/*
 * Shows the account's mail, messenger and GPS switches after loading their current values from the
 * server. onCreateView opens the "myprefs" preferences, shows a progress bar and calls
 * loadInformation, which POSTs to the settings endpoint with the stored client token. The fragment
 * is its own Volley listener. onResponse sets each switch from the "info" object and stores the
 * GPS value under "gps_settings", and only then attaches listeners that send each later change
 * through UpdateNotificationStatusHelper. onErrorResponse hides the progress bar and reports the
 * failure.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.UpdateNotificationStatusHelper;
import com.daldelia.swingers.app.helper.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements Response.Listener<JSONObject>, Response.ErrorListener {

    private View rootView;
    private ServiceController serviceController;
    private UpdateNotificationStatusHelper updateNotificationStatusHelper;
    private Switch mail_switch;
    private Switch messenger_switch;
    private Switch gps_switch;
    /**
     * Opened in onCreateView; the same preferences hold "client_token", read for every request,
     * and "gps_settings", written here.
     */
    private SharedPreferences sharedpreferences;
    private String TAG = SettingsFragment.class.getSimpleName();
    private Utils utils = new Utils();

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        utils.showProgressBar(getActivity());

        mail_switch         = rootView.findViewById(R.id.mail_switch);
        messenger_switch    = rootView.findViewById(R.id.messenger_switch);
        gps_switch          = rootView.findViewById(R.id.gps_switch);

        // Created before loadInformation, so it already exists when onResponse attaches the switch
        // listeners that call it.
        updateNotificationStatusHelper = new UpdateNotificationStatusHelper(this, getContext());
        loadInformation();
        return rootView;
    }

    public void loadInformation() {
        StringBuilder url = new StringBuilder();
        HashMap<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();

        // The token goes in the query string while params and headers stay empty; when no token is
        // stored, the empty default is sent.
        url.append(getString(R.string.api_url)+"settings"+"?client_token="+sharedpreferences.getString("client_token", ""));

        serviceController = new ServiceController();
        // Passing this fragment as both listeners routes the reply to onResponse or
        // onErrorResponse, and each of them hides the progress bar shown in onCreateView.
        serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, params, headers, this, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error that arrives after the fragment has left its activity is ignored, since getString
        // and getActivity need it attached.
        if (isAdded()) {
            utils.hideProgressBar(getActivity());

            // No networkResponse means no HTTP reply arrived, which is shown as a connection
            // problem; a 401 goes to utils.checkLocal, and any other status shows the generic
            // error.
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    try {
                        utils.checkLocal(getActivity().getBaseContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    utils.showToastMessage(getActivity(), getString(R.string.app_error));
                }
            } else {
                utils.showToastMessage(getActivity(), getString(R.string.app_internet_connection_error));
            }
        }
    }

    public void onResponse(JSONObject response) {
        Log.d(TAG, response.toString());
        utils.hideProgressBar(getActivity());

        try {
            // When checkErrorMessages returns false, nothing is stored, no switch is set and no
            // listener is attached.
            if(utils.checkErrorMessages(getActivity(), response)) {
                int push_messenger  = response.getJSONObject("info").getInt("push_messenger");
                int push_email      = response.getJSONObject("info").getInt("push_email");
                int gps             = response.getJSONObject("info").getInt("gps");

                // commit writes synchronously, so "gps_settings" holds the server value before the
                // switches are touched; for example, a gps value of 1 is stored as "1".
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("gps_settings", String.valueOf(gps));           //Gps settings
                editor.commit();

                // Only 0 and 1 are handled; any other number leaves the switch as it already was.
                switch (push_email){
                    case 0:
                        mail_switch.setChecked(false);
                        break;

                    case 1:
                        mail_switch.setChecked(true);
                        break;
                }
                switch (push_messenger){
                    case 0:
                        messenger_switch.setChecked(false);
                        break;

                    case 1:
                        messenger_switch.setChecked(true);
                        break;
                }

                switch (gps){
                    case 0:
                        gps_switch.setChecked(false);
                        break;

                    case 1:
                        gps_switch.setChecked(true);
                        break;
                }

                //Swing Mail Request
                mail_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // These listeners are attached only after the setChecked calls above, so
                    // showing the server values sends no update requests; each later toggle sends
                    // one with the token read at that moment.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateNotificationStatusHelper.updateMailNotificationStatus(isChecked, sharedpreferences.getString("client_token", ""));
                    }
                });

                //Messenger Request
                messenger_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateNotificationStatusHelper.updateMessengerNotificationStatus(isChecked, sharedpreferences.getString("client_token", ""));
                    }
                });

                //GPS Request ...
                gps_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The new state drives both the server update and the local "gps_settings"
                        // value ("1" on, "0" off), and apply saves that value in the background.
                        updateNotificationStatusHelper.updateGPSStatus(isChecked, sharedpreferences.getString("client_token", ""));

                        //Atualiza auto on a permissão do GPS ...
                        String state = "";
                        if (isChecked)
                            state = "1";
                        else
                            state = "0";
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("gps_settings", state);
                        editor.apply();
                    }
                });
            }
        } catch (JSONException jse) {
            // A missing or non-integer field in "info" ends up here. All three fields are read
            // before anything is written, so in that case no preference or switch changes; the
            // error is logged locally and through LoggerApiHelper.
            Log.e(TAG, jse.toString());
            LoggerApiHelper.getInstance().logException(jse, getActivity());
        }
    }

}
