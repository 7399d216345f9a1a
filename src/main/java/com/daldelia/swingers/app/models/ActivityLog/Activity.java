/*
 * Holds one activity-log entry as plain mutable data. The constructor sets all six fields at once,
 * and each field then has its own getter and setter, with no checks or conversion. The class is
 * Serializable, and since every field is a primitive or a String, instances serialize as they are.
 */
package com.daldelia.swingers.app.models.ActivityLog;

import java.io.Serializable;

public class Activity implements Serializable{

    /**
     * db_id is an int while account_id is a String; they are separate values, and nothing here
     * keeps them consistent with each other.
     */
    private int db_id;
    private String account_id;
    private int gender;
    private String activity_text;
    /**
     * The date is kept as the String it was given and never parsed, so sorting or formatting by
     * time is left to callers.
     */
    private String date;
    private String primary_photo;

    public Activity(int db_id, String account_id, int gender, String activity_text, String date, String primary_photo) {
        this.db_id = db_id;
        this.account_id = account_id;
        this.gender = gender;
        this.activity_text = activity_text;
        this.date = date;
        this.primary_photo = primary_photo;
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

    public String getActivity_text() {
        return activity_text;
    }

    public void setActivity_text(String activity_text) {
        this.activity_text = activity_text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrimary_photo() {
        return primary_photo;
    }

    public void setPrimary_photo(String primary_photo) {
        this.primary_photo = primary_photo;
    }
}
