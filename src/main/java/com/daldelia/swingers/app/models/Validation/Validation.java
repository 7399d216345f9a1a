/*
 * Serializable record for one entry of a validation list: string ids, timed and subject texts,
 * four integer values and a primary_photo string. Every field is set by the constructor and can be
 * replaced one at a time through its setter, with no checks on any value.
 */
package com.daldelia.swingers.app.models.Validation;

import java.io.Serializable;

public class Validation implements Serializable {

    private String db_id;
    private String account_id;
    private String timed;
    private String subject;
    private int gender;
    private int how_far;
    private int speed_dating;
    private int photo_account;
    private String primary_photo;

    /**
     * Nine positional arguments in the order db_id, account_id, timed, subject, gender, how_far,
     * speed_dating, photo_account, primary_photo; the four ints sit side by side, so swapped
     * values compile without error.
     */
    public Validation(String db_id, String account_id, String timed, String subject, int gender, int how_far, int speed_dating, int photo_account, String primary_photo) {
        this.db_id = db_id;
        this.account_id = account_id;
        this.timed = timed;
        this.subject = subject;
        this.gender = gender;
        this.how_far = how_far;
        this.speed_dating = speed_dating;
        this.photo_account = photo_account;
        this.primary_photo = primary_photo;
    }

    /**
     * db_id is a String here, so callers comparing it with a numeric id must convert one side
     * first.
     */
    public String getDb_id() {
        return db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getTimed() {
        return timed;
    }

    public void setTimed(String timed) {
        this.timed = timed;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHow_far() {
        return how_far;
    }

    public void setHow_far(int how_far) {
        this.how_far = how_far;
    }

    public int getSpeed_dating() {
        return speed_dating;
    }

    public void setSpeed_dating(int speed_dating) {
        this.speed_dating = speed_dating;
    }

    public int getPhoto_account() {
        return photo_account;
    }

    public void setPhoto_account(int photo_account) {
        this.photo_account = photo_account;
    }

    public String getPrimary_photo() {
        return primary_photo;
    }

    public void setPrimary_photo(String primary_photo) {
        this.primary_photo = primary_photo;
    }
}
