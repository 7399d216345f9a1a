/*
 * Describes one speed dating entry: the account's ids, a days string, personal text, what is
 * sought, gender, a how_far distance, a photo_account number and the primary photo. The
 * constructor assigns every field, in a different order from its parameter list. Each assignment
 * is independent, so that order has no effect. db_id is a String here, unlike the int db_id in
 * Conversation, CloseList and Profile.
 */
package com.daldelia.swingers.app.models.SpeedDating;

import java.io.Serializable;

public class SpeedDating implements Serializable {

    private String db_id;
    private String account_id;
    private String days;
    /**
     * personal_text has no getter or setter under its own name; getDescription and setDescription
     * read and write it.
     */
    private String personal_text;
    private String searching_for;
    private int gender;
    private int how_far;
    /**
     * An int given no meaning here. It is separate from primary_photo, and nothing checks the two
     * against each other.
     */
    private int photo_account;
    private String primary_photo;

    public SpeedDating(String db_id, String account_id, String days, String personal_text, String searching_for, int gender, int how_far, int photo_account, String primary_photo) {
        this.account_id = account_id;
        this.days = days;
        this.db_id = db_id;
        this.personal_text = personal_text;
        this.gender = gender;
        this.searching_for = searching_for;
        this.how_far = how_far;
        this.photo_account = photo_account;
        this.primary_photo = primary_photo;
    }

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

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * Returns personal_text, so the description and the personal text are always the same value.
     */
    public String getDescription() {
        return personal_text;
    }

    public void setDescription(String personal_text) {
        this.personal_text = personal_text;
    }

    public String getSearching_for() {
        return searching_for;
    }

    public void setSearching_for(String searching_for) {
        this.searching_for = searching_for;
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
