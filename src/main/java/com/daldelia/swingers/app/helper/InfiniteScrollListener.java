package com.daldelia.swingers.app.helper;

import android.widget.AbsListView;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Endless scrolling: calls loadMore when the list comes within visibleThreshold rows of its end.
 * The subclass sends the next page's request with itself as the Volley listener; when that page
 * has grown the list, the next one can be asked for.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener, Response.Listener<JSONObject>, Response.ErrorListener {

    private int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            loadMore(++currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void loadMore(int page, int totalItemsCount);
}
