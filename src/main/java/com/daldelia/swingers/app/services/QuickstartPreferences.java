/*
 * Holds two string constants, named for a token-sent state and for completed registration.
 */
package com.daldelia.swingers.app.services;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
