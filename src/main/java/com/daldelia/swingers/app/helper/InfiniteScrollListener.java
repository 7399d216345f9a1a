package com.daldelia.swingers.app.helper;

import android.widget.AbsListView;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Endless scrolling for a ListView: calls loadMore once fewer than visibleThreshold rows are left
 * below the visible ones, and again only after the list has grown. Subclasses request the next
 * page with themselves as the Volley listeners.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener,
        Response.Listener<JSONObject>, Response.ErrorListener {

    private int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first onScroll only records the list's size instead of loading.
     */
    private boolean loading = true;

    public InfiniteScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list grew, so the last request has arrived: another load may start.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // With threshold 5, 40 rows and 8 visible, it fires once the first visible row reaches 27
        // (40 - 8 <= 27 + 5).
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            loading = true;
            // Stays loading until the list grows again, so scrolling while a page is on its way
            // asks for nothing more.
            loadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void loadMore(int page, int totalItemsCount);
}
