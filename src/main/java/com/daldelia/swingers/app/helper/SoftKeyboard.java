/*
 * Watches a view's global layout passes and reports keyboard show and hide to one callback. It
 * judges this by how much of the root view's height the visible window frame leaves out. The
 * listener is added in the constructor and stays until unRegisterSoftKeyboardCallback removes it.
 */
package com.daldelia.swingers.app.helper;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard opens or closes, from the layout's visible height, and can close it.
 */
public class SoftKeyboard {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final ViewGroup layout;
    private final InputMethodManager im;
    private SoftKeyboardChanged callback;
    private boolean shown = false;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            layout.getWindowVisibleDisplayFrame(visible);
            int hidden = layout.getRootView().getHeight() - visible.height();
            // A quarter of the root height is the threshold: with a 1920-pixel root and a
            // 1100-pixel visible frame, 820 hidden pixels exceed 480, so the keyboard counts as
            // shown.
            boolean nowShown = hidden > layout.getRootView().getHeight() / 4;
            // Only changes are reported, and shown is not updated while no callback is set. A
            // callback set later therefore hears the current state on the next layout pass if it
            // differs from the stored one.
            if (nowShown != shown && callback != null) {
                shown = nowShown;
                if (shown) {
                    callback.onSoftKeyboardShow();
                } else {
                    callback.onSoftKeyboardHide();
                }
            }
        }
    };

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        this.im = im;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    public void closeSoftKeyboard() {
        im.hideSoftInputFromWindow(layout.getWindowToken(), 0);
    }

    public void unRegisterSoftKeyboardCallback() {
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
