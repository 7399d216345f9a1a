// Stand-in for OpenTok's PublisherKit: a publisher whose "camera" is a plain coloured view; its listener hears of its stream.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

    private static final int VIEW_COLOR = 0xff2e7d32;

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError exception);
    }

    private final View view;
    PublisherListener listener;
    /** The stream while published, else null. */
    Stream stream;
    private boolean publishAudio = true;

    protected PublisherKit(Context context, String name) {
        // The name is dropped here, whereas OpenTok gives it to the published stream.
        view = new View(context);
        view.setBackgroundColor(VIEW_COLOR);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    /** The plain view has nothing to scale or fill. */
    public void setStyle(String key, String value) {
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }
}
