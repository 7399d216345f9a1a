/*
 * Shows the user's approved profile photos in a grid and lets them set one as primary or delete
 * it. getPictures posts the client token to the profile_pictures endpoint, with this fragment as
 * both Volley listeners. onResponse splits the pipe-separated photo_list into names and builds a
 * CustomAdapterPictures, while onErrorResponse passes a 401 to Utils.checkLocal and shows a toast
 * for any other failure. The actions in showActions go through DeleteClass and
 * SetPrimaryPhotoClass, whose success callbacks call getPictures again, so the grid reloads from
 * the server. With no stored client token, no request is made and LoginActivity is started
 * instead.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.DeletePhotoHelper;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.PicturesManagerInterface;
import com.daldelia.swingers.app.helper.SetPrimaryPhotoHelper;
import com.daldelia.swingers.app.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedPicturesFragment extends Fragment implements PicturesManagerInterface, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK under it reloads the list.
     */
    private int NEW_PIC_REQ = 1;  // The request code
    private GridView gridView;
    /**
     * Photo names from the last response: a fixed-size list when split from photo_list, an empty
     * ArrayList otherwise.
     */
    private List<String> items;
    private Utils utils = new Utils();
    private SharedPreferences sharedpreferences;
    private static String TAG = ApprovedPicturesFragment.class.getSimpleName();
    private CustomAdapterPictures adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_approved_pictures, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        // The progress bar is shown only when a connection exists; onResponse, onErrorResponse and
        // onStop hide it.
        if (Utils.isConnected(getActivity())) {
            utils.showProgressBar(getActivity());
        }
        if (sharedpreferences.getString("client_token", null) != null) {
            getPictures();

            // The swipe listener is set up only on this branch, so mSwipeRefreshLayout stays null
            // when no token is stored.
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.new_members);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }
            });
        } else {
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NEW_PIC_REQ && resultCode == getActivity().RESULT_OK) {
            getPictures();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        utils.hideProgressBar(getActivity());
        // A failure with no network response at all is reported as a connection problem; a 401 is
        // passed to Utils.checkLocal, and any other status shows a generic error.
        if (error != null && error.networkResponse != null) {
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

    @Override
    public void onResponse(JSONObject response) {
        //Lets parse the response
        Log.d(TAG + ":Response", response.toString());
        try {
            //Verify if response came with no errors
            if (isAdded() && utils.checkErrorMessages(getActivity(), response)) {
                String photo_list = response.getJSONObject("info").getString("photo_list");
                // An empty photo_list gives an empty list instead of being split; both paths also
                // pass the raw string to the adapter.
                if (!photo_list.equals("")) {
                    // Names are separated by |, given to separeteValues in regex-escaped form.
                    items = Arrays.asList(Utils.separeteValues(photo_list, "\\|"));

                    adapter = new CustomAdapterPictures(this, items, photo_list);
                    gridView.setAdapter(adapter);
                } else {
                    items = new ArrayList<>();
                    adapter = new CustomAdapterPictures(this, items, photo_list);
                    gridView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing info or photo_list key, is logged here, and the
            // progress bar is still hidden below.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, getActivity());
        }
        utils.hideProgressBar(getActivity());
    }

    public void deletePhoto(final String photo_name) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.app_warning));
        dialog.setMessage(getString(R.string.are_you_sure));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                utils.showProgressBar(getActivity());
                // The delete sends an empty token if none is stored; on success, DeleteClass
                // reloads the list.
                new DeleteClass(getActivity()).deletePhoto(sharedpreferences.getString("client_token", ""), photo_name);
            }
        });

        // No leaves everything as it is, and the dialog just closes.
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    public void setPrimaryPhoto(String photo_name) {
        // Unlike delete, this runs without a confirmation dialog.
        new SetPrimaryPhotoClass(getActivity()).setPrimary(sharedpreferences.getString("client_token", ""), photo_name);
    }

    @Override
    public void showActions(final String photo_name) {
        final CharSequence[] items = {getString(R.string.pics_set_first_photo), getString(R.string.delete),
                getString(R.string.cancel)};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.pics_set_first_photo))) {
                    setPrimaryPhoto(photo_name);
                } else if (items[item].equals(getString(R.string.delete))) {
                    deletePhoto(photo_name);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void refreshContent() {
        // The spinner stays up for 5000 ms; then getPictures starts and the spinner is stopped
        // without waiting for the response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPictures();
                // stop the refreshing indicator
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    /**
     * Connects DeletePhotoHelper's callbacks to this fragment: a success reloads the grid, and an
     * error leaves it unchanged.
     */
    class DeleteClass extends DeletePhotoHelper {
        public DeleteClass(Context activity) {
            super(activity);
        }

        @Override
        public void successDeleteResponse() {
            getPictures();
        }

        @Override
        public void errorDeleteResponse() {

        }
    }

    /**
     * A primary-photo change reloads the grid so the new order comes from the server.
     */
    class SetPrimaryPhotoClass extends SetPrimaryPhotoHelper {

        public SetPrimaryPhotoClass(Context activity) {
            super(activity);
        }

        @Override
        public void successSetResponse() {
            getPictures();
        }
    }

    private void getPictures() {
        final StringBuilder url = new StringBuilder();
        final HashMap<String, String> header = new HashMap<>();
        // The request is skipped when the fragment is not attached, when getActivity would be
        // null.
        if (isAdded()) {
            url.append(getActivity().getString(R.string.api_url))
                    .append("profile_pictures?")
                    .append("client_token=")
                    .append(sharedpreferences.getString("client_token", ""));

            ServiceController serviceController = new ServiceController(getActivity());
            // Sends a POST with a null body and an empty header map; the token travels only in the
            // query string.
            serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
        }
    }
}
