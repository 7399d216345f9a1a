package com.daldelia.swingers.app.helper;

import android.widget.AbsListView;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Endless scrolling for a list or grid: asks loadMore for the next page when fewer than
 * visibleThreshold items are left below the visible ones. The subclass also receives the page's
 * Volley answer.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener, Response.Listener<JSONObject>, Response.ErrorListener {

    private int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list grew: the page asked for has arrived.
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

    public abstract void loadMore(int page, int totalItemsCount);
}
