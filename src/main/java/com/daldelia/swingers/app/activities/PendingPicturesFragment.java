/*
 * Shows the user's pending profile pictures in a grid and lets the user add or delete one.
 * getPictures posts to profile_pictures_pending with the stored token. onResponse splits the
 * returned photo_list string into one entry per picture and rebuilds the grid adapter. The grid
 * calls back through PicturesManagerInterface with showActions, which leads to a confirm dialog
 * and a DeleteClass request. A successful delete, a successful return from AddPictureActivity and
 * a pull to refresh each end in another call to getPictures.
 */
package com.daldelia.swingers.app.activities;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.daldelia.swingers.app.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingPicturesFragment extends Fragment implements PicturesManagerInterface, Response.Listener<JSONObject>, Response.ErrorListener {

    private static String TAG = PendingPicturesFragment.class.getSimpleName();
    private View rootView;
    private CustomAdapterPictures adapter;
    private GridView gridView;
    private SharedPreferences sharedpreferences;
    /**
     * Picture names from the last answer, one per entry of photo_list.
     */
    private List<String> items;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Utils utils = new Utils();
    /**
     * Request code that ties AddPictureActivity's result to onActivityResult.
     */
    private int NEW_PIC_REQ = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedpreferences = getActivity().getSharedPreferences("myprefs",Context.MODE_PRIVATE);
        rootView = inflater.inflate(R.layout.fragment_approved_pictures, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        // Without this, onCreateOptionsMenu is not called and the add-picture action never
        // appears.
        setHasOptionsMenu(true);



        if (Utils.isConnected(getActivity())) {

            utils.showProgressBar(getActivity());

        }
        if (sharedpreferences.getString("client_token", null) != null) {


            getPictures();

            // The swipe layout is bound only when a token is stored, and refreshContent depends on
            // it.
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
        // The grid reloads only when AddPictureActivity ends with RESULT_OK; a cancelled add
        // leaves it unchanged.
        if (requestCode == NEW_PIC_REQ) {
            if (resultCode == Activity.RESULT_OK) {
               getPictures();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        utils.hideProgressBar(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_pictures, menu);



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_picture) {
            startActivityForResult(new Intent(getActivity(), AddPictureActivity.class), NEW_PIC_REQ);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // As in onResponse, nothing is shown once the fragment has left its activity.
        if (!isAdded()) {
            return;
        }
        utils.hideProgressBar(getActivity());

        // A null error, or one without a network response, falls to the connection toast; a 401
        // goes to checkLocal, and other codes show the generic error.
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
       Log.d(TAG + ":Response", response.toString());
        try{
            // The success check runs only while the fragment is attached, because it needs the
            // activity.
            if(isAdded() && utils.checkErrorMessages(getActivity(), response)) {
                if(isAdded()) {
                    JSONObject info = response.getJSONObject("info");
                    // getString throws JSONException when photo_list is missing; the catch below
                    // logs it.
                    String photo_list = info.getString("photo_list");
                    if(!photo_list.equals("")) {

                        // The list is split on the pipe, so "a.jpg|b.jpg" gives two entries.
                        // Arrays.asList returns a fixed-size list backed by the array, so items
                        // cannot grow or shrink.
                        items = Arrays.asList(Utils.separeteValues(photo_list, "\\|"));
                        adapter = new CustomAdapterPictures(this, items, photo_list);
                        gridView.setAdapter(adapter);
                    }else{

                        // An empty photo_list still rebuilds the adapter, over an empty list, so
                        // pictures from the previous answer disappear; the adapter still receives
                        // the raw string.
                        items = new ArrayList<String>();
                        adapter = new CustomAdapterPictures(this, items, photo_list);
                        gridView.setAdapter(adapter);

                    }

                }
            }
        }catch (Exception e) {
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e, getActivity());
        }

        // This runs whether the answer succeeded, failed the check or threw, so the spinner from
        // onCreateView or deletePhoto goes away.
        utils.hideProgressBar(getActivity());
    }


    /**
     * On yes, the spinner is shown and a new DeleteClass sends the delete with the token, or an
     * empty string if none is stored.
     */
    public void deletePhoto(final String photo_name) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.app_warning));
        dialog.setMessage(getString(R.string.are_you_sure));
        dialog.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        utils.showProgressBar(PendingPicturesFragment.this.getActivity());
                        DeleteClass deleteClass = new DeleteClass(PendingPicturesFragment.this.getActivity());
                        deleteClass.deletePhoto(sharedpreferences.getString("client_token",""),photo_name);



                    }
                });
        dialog.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();

    }

    /**
     * Called from the grid with a picture name. The tapped row is matched by its label text, so
     * the delete and cancel strings must differ.
     */
    @Override
    public void showActions(final String photo_name) {
        final CharSequence[] items = {getString(R.string.delete), getString(R.string.cancel)};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.delete))) {

                    deletePhoto(photo_name);

                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Carries DeletePhotoHelper's outcome back into this fragment.
     */
    class DeleteClass extends DeletePhotoHelper {
        public DeleteClass(Context context) {
            super(context);
        }


        public void successDeleteResponse(){

            // The reload's answer also hides the spinner that deletePhoto showed.
            getPictures();
        }

        public void errorDeleteResponse(){

        }

    }

    public void refreshContent() {

        final Handler handler = new Handler();
        // The reload fires 5000 ms after the pull, and the refresh indicator stops once the
        // request is sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                getPictures();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);

    }

    private void getPictures(){
        StringBuilder url = new StringBuilder();
        HashMap<String, String> header = new HashMap<String,String>();

        // Nothing is sent while detached; here the token defaults to an empty string rather than
        // null.
        if(isAdded()){
            url.append(getActivity().getString(R.string.api_url))
                    .append("profile_pictures_pending?client_token=")
                    .append(sharedpreferences.getString("client_token",""));
                ServiceController serviceController = new ServiceController(getActivity());
                serviceController.jsonObjectRequest(url.toString(), Request.Method.POST, null, header, this, this);
        }
    }

}
