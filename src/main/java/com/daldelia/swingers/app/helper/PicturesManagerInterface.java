/*
 * Contract for an object that shows actions for a URL and supplies its Activity.
 */
package com.daldelia.swingers.app.helper;

import android.app.Activity;

public interface PicturesManagerInterface {
    void showActions(String url);
    Activity getActivity();
}
