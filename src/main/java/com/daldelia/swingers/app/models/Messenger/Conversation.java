/*
 * Holds one row of a conversation list: the other account's ids and gender, the latest message
 * with its status and date, a distance and a primary photo. The constructor fills every field
 * except isOption, which starts false. Setters store values unchecked, including null for the
 * strings. Because the class is Serializable and declares no serialVersionUID, Java derives one
 * from the class shape, so adding, removing or retyping a field makes previously serialized
 * objects unreadable.
 */
package com.daldelia.swingers.app.models.Messenger;

import java.io.Serializable;

public class Conversation implements Serializable {

    /**
     * The constructor does not set this, so it stays false until setIsOption is called, and no
     * other field affects it.
     */
    private boolean isOption;
    private int db_id;
    private String account_id;
    private int gender;
    private String last_message;
    /**
     * Kept as a raw int; this class gives particular values no meaning and checks no range.
     */
    private int message_status;
    private String date;
    private int distance;
    private String primary_photo;

    public Conversation(int db_id, String account_id, int gender, String last_message, int message_status, String date, int distance, String primary_photo) {
        this.db_id = db_id;
        this.account_id = account_id;
        this.gender = gender;
        this.last_message = last_message;
        this.message_status = message_status;
        this.date = date;
        this.distance = distance;
        this.primary_photo = primary_photo;
    }

    public boolean isOption() {
        return isOption;
    }

    public void setIsOption(boolean isOption) {
        this.isOption = isOption;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public int getMessage_status() {
        return message_status;
    }

    public void setMessage_status(int message_status) {
        this.message_status = message_status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getPrimary_photo() {
        return primary_photo;
    }

    public void setPrimary_photo(String primary_photo) {
        this.primary_photo = primary_photo;
    }
}
