/*
 * Holds one member entry of the kind listed in the members Info, with a getter and setter for each
 * field. The no-argument constructor leaves every field at its default of 0 or null. The
 * eight-argument constructor sets every field except age, which stays null until setAge is called.
 * The class is Serializable, so whole member lists can be serialized with their Info.
 */
package com.daldelia.swingers.app.models.Members;

import java.io.Serializable;
import java.util.List;

public class Members implements Serializable {

    private int db_id;
    private String account_id;
    private int gender;
    /**
     * how_far is an int here, while CustomMarker carries its distance as the String howFar, so
     * moving a member onto the map needs a conversion to text.
     */
    private int how_far;
    private String psg;
    private int speed_dating;
    private int  photo_count;
    private String primary_photo;
    /**
     * age is a list of Integers rather than a single number. getAge returns the stored list
     * itself, which may be null or empty, so callers must handle both.
     */
    private List<Integer> age;

    /**
     * The empty constructor allows an instance to be created first and filled entirely through
     * setters afterwards.
     */
    public Members() {

    }

    /**
     * Adjacent parameters share types: gender and how_far are both ints, and so are speed_dating
     * and photo_count. Swapping either pair compiles, so a call such as (…, 2, 15, …) must be read
     * as gender 2 and how_far 15.
     */
    public Members(int db_id, String account_id, int gender, int how_far, String psg, int speed_dating, int photo_count, String primary_photo) {
        this.db_id = db_id;
        this.account_id = account_id;
        this.gender = gender;
        this.how_far = how_far;
        this.psg = psg;
        this.speed_dating = speed_dating;
        this.photo_count = photo_count;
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

    public int getHow_far() {
        return how_far;
    }

    public void setHow_far(int how_far) {
        this.how_far = how_far;
    }

    public String getPsg() {
        return psg;
    }

    public void setPsg(String psg) {
        this.psg = psg;
    }

    public int getSpeed_dating() {
        return speed_dating;
    }

    public void setSpeed_dating(int speed_dating) {
        this.speed_dating = speed_dating;
    }

    public int getPhoto_count() {
        return photo_count;
    }

    public void setPhoto_count(int photo_count) {
        this.photo_count = photo_count;
    }

    public String getPrimary_photo() {
        return primary_photo;
    }

    public void setPrimary_photo(String primary_photo) {
        this.primary_photo = primary_photo;
    }

    public List<Integer> getAge() {
        return age;
    }

    public void setAge(List<Integer> age) {
        this.age = age;
    }
}
