// Stand-in for OpenTok's Session: sessions of the same id in this process meet in a shared registry; they are told of each other's streams on the main thread, as the real SDK calls back.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each call checks this session's room, changes the room's lists at once and posts the listener
 * calls to the main looper, so listeners hear of a change only after the calling step returns.
 * Connect must come before publish and subscribe, and disconnect drops this session's own streams
 * before it leaves, removing a room once it is empty.
 */
public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError exception);
    }

    /** The connected sessions and the published streams of one session id. */
    private static class Room {
        final List<Session> sessions = new ArrayList<Session>();
        final List<Stream> streams = new ArrayList<Stream>();
    }

    /** Used from the main thread only, like the rest of the app's video calls. */
    private static final Map<String, Room> ROOMS = new HashMap<String, Room>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private SessionListener listener;
    private Room room;

    /**
     * The context and API key are ignored, so no key is checked as the real SDK's servers would
     * check it.
     */
    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /** Joins the session's room; the streams already published there are then received. */
    public void connect(String token) {
        if (isBlank(sessionId)) {
            reportError("Invalid session id: \"" + sessionId + "\"");
            return;
        }
        // Any non-blank token is accepted, whereas the real SDK's servers reject a token that was
        // not issued for this session.
        if (isBlank(token)) {
            reportError("Invalid token: \"" + token + "\"");
            return;
        }
        if (room != null) {
            return;
        }
        room = ROOMS.get(sessionId);
        if (room == null) {
            room = new Room();
            ROOMS.put(sessionId, room);
        }
        room.sessions.add(this);
        final List<Stream> present = new ArrayList<Stream>(room.streams);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnected(Session.this);
                    for (Stream stream : present) {
                        listener.onStreamReceived(Session.this, stream);
                    }
                }
            }
        });
    }

    /** Makes a stream of the publisher and announces it to the other sessions of this id. */
    public void publish(final PublisherKit publisher) {
        if (room == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (publisher.listener != null) {
                        publisher.listener.onError(publisher, new OpentokError("Session is not connected"));
                    }
                }
            });
            return;
        }
        if (publisher.stream != null) {
            return;
        }
        final Stream stream = new Stream(this, publisher);
        publisher.stream = stream;
        room.streams.add(stream);
        post(new Runnable() {
            @Override
            public void run() {
                if (publisher.listener != null) {
                    publisher.listener.onStreamCreated(publisher, stream);
                }
            }
        });
        for (final Session other : room.sessions) {
            if (other != this) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (other.listener != null) {
                            other.listener.onStreamReceived(other, stream);
                        }
                    }
                });
            }
        }
    }

    public void unpublish(PublisherKit publisher) {
        if (room != null && publisher.stream != null && publisher.stream.session == this) {
            drop(publisher.stream);
        }
    }

    /** Connects the subscriber to its stream: its first video frame is reported next. */
    public void subscribe(final SubscriberKit subscriber) {
        if (room == null || !room.streams.contains(subscriber.getStream())) {
            reportError(room == null ? "Session is not connected" : "Stream is no longer published");
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (subscriber.videoListener != null) {
                    subscriber.videoListener.onVideoDataReceived(subscriber);
                }
            }
        });
    }

    /** Unpublishes this session's streams and leaves the room. */
    public void disconnect() {
        if (room == null) {
            return;
        }
        for (Stream stream : new ArrayList<Stream>(room.streams)) {
            if (stream.session == this) {
                drop(stream);
            }
        }
        room.sessions.remove(this);
        if (room.sessions.isEmpty()) {
            ROOMS.remove(sessionId);
        }
        room = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnected(Session.this);
                }
            }
        });
    }

    /** The plain views have no video to pause. */
    public void onPause() {
    }

    public void onResume() {
    }

    private void drop(final Stream stream) {
        room.streams.remove(stream);
        final PublisherKit publisher = stream.publisher;
        publisher.stream = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (publisher.listener != null) {
                    publisher.listener.onStreamDestroyed(publisher, stream);
                }
            }
        });
        for (final Session other : room.sessions) {
            if (other != this) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (other.listener != null) {
                            other.listener.onStreamDropped(other, stream);
                        }
                    }
                });
            }
        }
    }

    private void reportError(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Session.this, new OpentokError(message));
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
