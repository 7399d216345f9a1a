// Stand-in for OpenTok's SubscriberKit: a subscriber to one stream whose video is a plain coloured view.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    private static final int VIEW_COLOR = 0xff1565c0;

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private final Stream stream;
    private final View view;
    VideoListener videoListener;
    private boolean subscribeToAudio = true;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        view = new View(context);
        view.setBackgroundColor(VIEW_COLOR);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    /** The plain view has nothing to scale or fill. */
    public void setStyle(String key, String value) {
    }

    /** Every stand-in stream carries video. */
    public boolean getSubscribeToVideo() {
        // OpenTok returns the subscribeToVideo setting, which defaults to true.
        return true;
    }

    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }
}
