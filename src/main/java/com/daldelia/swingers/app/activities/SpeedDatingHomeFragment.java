/*
 * Shows the speed dating list for the stored client token, loading it from the API and paging more
 * rows in as the list scrolls. getSpeedDating posts a request whose answer comes back to
 * onResponse or onErrorResponse on this fragment. onResponse builds the adapter, records
 * info.active for the delete menu item and installs a scroll listener that fetches later pages
 * itself. url_more, mAppList, the adapter and the menu item are shared between these callbacks. A
 * load starts from onCreateView, from onStart, after a pull to refresh and after a successful
 * delete.
 */
package com.daldelia.swingers.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.controllers.ServiceController;
import com.daldelia.swingers.app.helper.DeleteSpeedDatingHelper;
import com.daldelia.swingers.app.helper.InfiniteScrollListener;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.SpeedDating.RootObject;
import com.daldelia.swingers.app.models.SpeedDating.SpeedDating;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedDatingHomeFragment extends Fragment implements Response.Listener<JSONObject>,
        Response.ErrorListener {

    private String TAG = SpeedDatingHomeFragment.class.getSimpleName();

    private Utils utils = new Utils();

    private ListView mListView;
    private CustomAdapterSpeedDatingHome customAdapterSpeedDatingHome;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Query tail for the next page, taken from info.url_more of the latest answer and appended
     * right after the endpoint name; a value containing "-1" stops further page requests.
     */
    private String url_more;

    private SharedPreferences sharedpreferences;
    /**
     * Delete menu item, null until onCreateOptionsMenu runs; onResponse and
     * onResponseDeleteSpeedDating change its visibility.
     */
    private MenuItem item;
    /**
     * Whether the last first-page answer had info.active equal to 1; it outlives the menu item so
     * it can be applied when the menu is built or rebuilt.
     */
    private boolean active;

    /**
     * Created with this fragment as its argument when the fragment object is constructed, before
     * any view exists.
     */
    private DeleteSpeedDatingHelper deleteSpeedDatingHelper = new DeleteSpeedDatingHelper(this);

    /**
     * The same list the first answer hands to the adapter. Later pages are appended to it and the
     * adapter is only notified, so new rows appear only while the adapter reads from this list
     * object.
     */
    private List<SpeedDating> mAppList;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speed_dating_home, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listViewSpeedDatingHome);
        // The value under "client_token" in the private "myprefs" file decides below whether to
        // load data or send the user to log in.
        sharedpreferences = getActivity().getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        // The bar is shown only with a connection; without one, getSpeedDating is still called and
        // its error path hides the bar.
        if (Utils.isConnected(getActivity())) {
            utils.showProgressBar(getActivity());
        }

        if (sharedpreferences.getString("client_token", null) != null) {
            getSpeedDating();
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override public void onRefresh() {
                    refreshContent();
                }
            });
        } else {
            // Without a token no request is made and the swipe listener is never set, so
            // mSwipeRefreshLayout stays null in that case.
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        }

        return rootView;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on a
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The delete item starts hidden unless an answer came first with info.active equal to 1.
     * onResponse shows it when info.active equals 1, and a successful delete hides it again.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_speed_dating, menu);
        item = menu.findItem(R.id.item_delete_speed_dating);
        item.setVisible(active);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.item_open_speed_dating:
                Intent intencion = new Intent(getActivity(), CreateSpeedDatingActivity.class);
                startActivity(intencion);
                success = true;
                break;

            case R.id.item_delete_speed_dating:
                deleteSpeedDating();
                success = true;
                break;

            // Returning false for other items lets the host activity or other fragments handle
            // them.
            default:
                success = false;
        }
        return success;
    }

    private void deleteSpeedDating() {
        // No id is passed, only the stored client token.
        deleteSpeedDatingHelper.deleteSpeedDating(sharedpreferences.getString("client_token", null));
    }

    @Override public void onStop() {
        super.onStop();
        // Hides the bar when the fragment leaves the screen, even with a request still open; a
        // late answer calls hideProgressBar again.
        utils.hideProgressBar(getActivity());
    }

    @Override public void onStart() {
        super.onStart();
        // Reloads each time the fragment becomes visible again, for example after returning from
        // CreateSpeedDatingActivity.
        getSpeedDating();
        utils.showProgressBar(getActivity());
    }

    public void refreshContent() {

        // Waits 5000 ms on a Handler before reloading, then stops the refresh spinner as soon as
        // the request is sent, not when its answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                getSpeedDating();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    private void getSpeedDating() {

        StringBuilder URL = new StringBuilder();
        HashMap<String, String> header = new HashMap<String, String>();

        // getString and getActivity need the fragment attached to an activity; a call after
        // detaching, such as from the delayed refresh, does nothing.
        if (isAdded()) {
            // The token goes in the query string, the POST body is null and the header map is
            // empty.
            URL.append(getString(R.string.api_url) + "speeddating?client_token=" +
                    sharedpreferences.getString("client_token", null));

            ServiceController controller = new ServiceController(getActivity());
            // This fragment is both listener and error listener, so the answer lands in onResponse
            // or onErrorResponse below.
            controller.jsonObjectRequest(URL.toString(), Request.Method.POST, null, header,
                    this, this);
        }
    }

    @Override public void onErrorResponse(VolleyError error) {
        utils.hideProgressBar(getActivity());
        // An answer that comes after the fragment has left its activity has nowhere to be shown.
        if (!isAdded()) {
            return;
        }

        // A null networkResponse means no HTTP answer arrived, which is shown as a connection
        // error; a 401 goes to checkLocal, and any other status gets the generic error toast.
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

    @Override public void onResponse(JSONObject response) {
        Log.d("Response", response.toString());
        utils.hideProgressBar(getActivity());
        try {
            // checkErrorMessages decides whether the body counts as a success; when it returns
            // false nothing in the list changes.
            if (isAdded() && utils.checkErrorMessages(getActivity(), response)) {
                Gson gson = new Gson();
                RootObject rootObject =
                        gson.fromJson(response.toString(), RootObject.class);

                // item is assigned in onCreateOptionsMenu; an answer that comes before the menu
                // exists is applied there.
                active = rootObject.getInfo().getActive() == 1;
                if (active && item != null) {
                    item.setVisible(true);
                }
                url_more = rootObject.getInfo().getUrl_more();
                mAppList = rootObject.getInfo().getSpeeddating();
                // Each first-page answer builds a new adapter and, below, a new scroll listener,
                // so paging restarts from this answer's url_more.
                customAdapterSpeedDatingHome =
                        new CustomAdapterSpeedDatingHome(getActivity(),
                                rootObject.getInfo().getSpeeddating());
                mListView.setAdapter(customAdapterSpeedDatingHome);

                mListView.setOnScrollListener(new InfiniteScrollListener(5) {
                    @Override
                    public void loadMore(int page, final int totalItemsCount) {

                        // Example: with url_more "?page=2" the request goes to api_url +
                        // "speeddating?page=2&client_token=" + token.
                        if (!url_more.contains("-1")) {

                            StringBuilder URL = new StringBuilder();
                            HashMap<String, String> header = new HashMap<String, String>();

                            if (isAdded()) {
                                URL.append(getString(R.string.api_url)).append("speeddating")
                                        .append(url_more)
                                        .append("&client_token=")
                                        .append(sharedpreferences.getString("client_token", null));

                                // Passing this makes the scroll listener itself receive the page
                                // answer through the onResponse and onErrorResponse overrides
                                // below, not the fragment.
                                ServiceController controller = new ServiceController();
                                controller.jsonObjectRequest(URL.toString(), Request.Method.POST,
                                        null, header, this, this);
                            }
                        }
                    }

                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        try {
                            if (isAdded()
                                    && utils.checkErrorMessages(getActivity(), response)) {
                                Gson gson = new Gson();
                                RootObject rootObjectMore = gson.fromJson(response.toString(), RootObject.class);
                                // The new url_more replaces the old one so the next loadMore asks
                                // for the following page.
                                url_more = rootObjectMore.getInfo().getUrl_more();
                                List<SpeedDating> newData = rootObjectMore.getInfo().getSpeeddating();
                                // Rows are appended in place and the adapter is notified rather
                                // than replaced, which keeps the current scroll position.
                                mAppList.addAll(newData);

                                customAdapterSpeedDatingHome.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed page leaves url_more and the list unchanged and shows no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        } catch (JSONException e) {
            // A parse failure is logged and passed to LoggerApiHelper; the list stays as it was.
            Log.e(TAG, e.toString());
            LoggerApiHelper.getInstance().logException(e,getActivity());
        }
    }

    /**
     * On a successful answer shows info.message, hides the delete item and reloads the list; the
     * reload's answer hides the progress bar shown here. A JSONException while reading info is
     * ignored.
     */
    public void onResponseDeleteSpeedDating(JSONObject response) {
        if (!isAdded()) {
            return;
        }
        try {
            boolean success = utils.checkErrorMessages(getActivity(), response);

            if (success) {
                JSONObject info = response.getJSONObject("info");
                utils.showToastMessage(getActivity(), info.getString("message"));
                item.setVisible(false);
                getSpeedDating();
                utils.showProgressBar(getActivity());
            }
        } catch (JSONException e) {
        }
    }

    public void onErrorResponseDeleteSpeedDating(VolleyError error) {
        // Same handling as onErrorResponse, applied to a failed delete request.
        utils.hideProgressBar(getActivity());
        if (!isAdded()) {
            return;
        }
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
