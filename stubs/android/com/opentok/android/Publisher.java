// Stand-in for OpenTok's Publisher: the camera publisher, here a PublisherKit with a plain view.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public Publisher(Context context, String name) {
        super(context, name);
    }
}
