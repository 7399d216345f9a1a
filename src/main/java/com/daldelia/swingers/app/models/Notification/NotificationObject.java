/*
 * Holds the push payload's message text, its type number, and the DB_ID and AccountID fields,
 * exposed only through getters.
 */
package com.daldelia.swingers.app.models.Notification;

import java.io.Serializable;

/**
 * A push message's "data" JSON: type 1 messenger, 2 mail, others general.
 */
public class NotificationObject implements Serializable {

    private String message;
    private int type;
    private int DB_ID;
    private String AccountID;

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public int getDB_ID() {
        return DB_ID;
    }

    public String getAccountID() {
        return AccountID;
    }
}
