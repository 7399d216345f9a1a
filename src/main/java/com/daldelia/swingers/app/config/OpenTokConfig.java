package com.daldelia.swingers.app.config;

/**
 * Static settings for an OpenTok video session: session id, token and API key, plus whether to
 * subscribe to your own stream.
 */
public class OpenTokConfig {

        public static final boolean SUBSCRIBE_TO_SELF = false; // false subscribes to streams other than your own.
        public static final String SESSION_ID = "YOUR_SESSION_ID"; // Replace with your OpenTok session ID
        public static final String TOKEN = "YOUR_TOKEN"; // Replace with your generated token
        public static final String API_KEY = "YOUR_API_KEY"; // Replace with your OpenTok API key

}
