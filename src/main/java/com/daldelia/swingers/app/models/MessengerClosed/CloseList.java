/*
 * Holds one entry of an account list, with the same identity, gender, distance and photo fields as
 * Conversation but no message fields. The Info classes in both the closed and the rejected
 * packages hold their lists as CloseList elements. The constructor sets every field except
 * isOption, which starts false until setIsOption changes it.
 */
package com.daldelia.swingers.app.models.MessengerClosed;

import java.io.Serializable;

public class CloseList implements Serializable {

    private boolean isOption;
    private int db_id;
    private String account_id;
    private int gender;
    private int distance;
    private String primary_photo;

    /**
     * Arguments are stored as given, so a null account_id or primary_photo is kept without a
     * check.
     */
    public CloseList(int db_id, String account_id, int gender, int distance, String primary_photo) {
        this.db_id = db_id;
        this.account_id = account_id;
        this.gender = gender;
        this.distance = distance;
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

    public boolean isOption() {
        return isOption;
    }

    public void setIsOption(boolean isOption) {
        this.isOption = isOption;
    }
}
