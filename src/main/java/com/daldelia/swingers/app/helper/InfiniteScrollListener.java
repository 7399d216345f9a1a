package com.daldelia.swingers.app.helper;

import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Endless scrolling for a list or grid: when fewer than visibleThreshold items are left below the
 * visible ones, loadMore asks for the next page, once per growth of the list. The subclass is also
 * the Volley listener of the page it requests.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener, Response.Listener<JSONObject>, Response.ErrorListener {

    private int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A page has arrived once the list grew.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            loading = true;
            loadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public abstract void onResponse(JSONObject response);

    @Override
    public abstract void onErrorResponse(VolleyError error);
}
