// Stand-in for OpenTok's OpentokError: the message of a failed session, publisher or subscriber call.
package com.opentok.android;

public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
