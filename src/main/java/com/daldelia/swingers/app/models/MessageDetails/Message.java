package com.daldelia.swingers.app.models.MessageDetails;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One chat message, from messenger_chat_details' message_list or a socket "message" event.
 * DB_ID is the conversation's peer; db_id and bitmap are set by the app before it shows the row.
 */
public class Message implements Serializable {

    private String message;
    private int sender;
    private String date;
    /**
     * DB_ID and db_id are separate fields whose names differ only in case. Keep both spelled
     * exactly as they are.
     */
    private String DB_ID;
    private String AccountID;
    private String db_id;
    /**
     * transient, because a Bitmap is not Serializable. It is lost when the message is serialized
     * and must be set again.
     */
    private transient Bitmap bitmap;

    public String getMessage() {
        return message;
    }

    public int getSender() {
        return sender;
    }

    public String getDate() {
        return date;
    }

    public String getDB_ID() {
        return DB_ID;
    }

    public String getAccountID() {
        return AccountID;
    }

    public String getDb_id() {
        return db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
