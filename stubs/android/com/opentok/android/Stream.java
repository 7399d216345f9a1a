// Stand-in for OpenTok's Stream: one publisher's media in a session, as announced to the other sessions of the same id.
package com.opentok.android;

public class Stream {

    final Session session;
    final PublisherKit publisher;

    Stream(Session session, PublisherKit publisher) {
        this.session = session;
        this.publisher = publisher;
    }
}
