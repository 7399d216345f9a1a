/*
 * Carries the details of one member profile: identity, gender, descriptive attributes held as
 * strings, counters and flags held as ints, two location fields and an optional nested
 * SpeedDatingDetails. No constructor is declared, so Java supplies a no-argument one and every
 * field starts at null or 0 until its setter runs. Getters return stored values without
 * conversion, so string fields such as age or height keep whatever text was assigned and are never
 * parsed here.
 */
package com.daldelia.swingers.app.models.Profile;

import java.io.Serializable;

public class Profile implements Serializable {

    private int db_id;
    private String account_id;
    private int gender;
    private String swing_status;
    private String searching_for;
    private String age;
    private String body_type;
    private String relationship;
    private String hope_to_find;
    private String bisexuality;
    private String notes;
    /**
     * An unchecked int that stays 0 until setValidations is called.
     */
    private int validations;
    private String height;
    private String weight;
    private String eyes;
    private String hair_color;
    private String race;
    private String sexuality;
    private String location;
    private String profile_description;
    /**
     * Held as one string rather than a collection, and this class does no splitting into separate
     * photos.
     */
    private String photo_list;
    /**
     * friend_status and the three int fields after it are plain numbers with no meaning assigned
     * here, and 0 is also what an unset profile reports.
     */
    private int friend_status;
    private int nudge_blocked;
    private int messenger_blocked;
    private int speeddating_active;
    /**
     * Null until setSpeeddating_details is called, so callers must check it before reading its
     * fields. Nothing here ties it to speeddating_active, so a nonzero active value does not
     * guarantee details are present.
     */
    private SpeedDatingDetails speeddating_details;
    /**
     * Separate from location: the two are set and read independently, and neither is derived from
     * the other.
     */
    private String location2;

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

    public String getSwing_status() {
        return swing_status;
    }

    public void setSwing_status(String swing_status) {
        this.swing_status = swing_status;
    }

    public String getSearching_for() {
        return searching_for;
    }

    /**
     * Independent of the field of the same name in SpeedDatingDetails, so setting one does not
     * change the other.
     */
    public void setSearching_for(String searching_for) {
        this.searching_for = searching_for;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBody_type() {
        return body_type;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getHope_to_find() {
        return hope_to_find;
    }

    public void setHope_to_find(String hope_to_find) {
        this.hope_to_find = hope_to_find;
    }

    public String getBisexuality() {
        return bisexuality;
    }

    public void setBisexuality(String bisexuality) {
        this.bisexuality = bisexuality;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getValidations() {
        return validations;
    }

    public void setValidations(int validations) {
        this.validations = validations;
    }

    /**
     * Writes the same body_type field that getBody_type reads, even though the two methods sit
     * apart in the class.
     */
    public void setBody_type(String body_type) {
        this.body_type = body_type;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getEyes() {
        return eyes;
    }

    public void setEyes(String eyes) {
        this.eyes = eyes;
    }

    public String getHair_color() {
        return hair_color;
    }

    public void setHair_color(String hair_color) {
        this.hair_color = hair_color;
    }

    public String getRace() {
        return race;
    }

    public void setRace(String race) {
        this.race = race;
    }

    public String getSexuality() {
        return sexuality;
    }

    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProfile_description() {
        return profile_description;
    }

    public void setProfile_description(String profile_description) {
        this.profile_description = profile_description;
    }

    public String getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(String photo_list) {
        this.photo_list = photo_list;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(int friend_status) {
        this.friend_status = friend_status;
    }

    public int getNudge_blocked() {
        return nudge_blocked;
    }

    public void setNudge_blocked(int nudge_blocked) {
        this.nudge_blocked = nudge_blocked;
    }

    public int getMessenger_blocked() {
        return messenger_blocked;
    }

    public void setMessenger_blocked(int messenger_blocked) {
        this.messenger_blocked = messenger_blocked;
    }

    public int getSpeeddating_active() {
        return speeddating_active;
    }

    public void setSpeeddating_active(int speeddating_active) {
        this.speeddating_active = speeddating_active;
    }

    public SpeedDatingDetails getSpeeddating_details() {
        return speeddating_details;
    }

    /**
     * Stores the reference as passed, so later changes to that SpeedDatingDetails object are
     * visible through this profile.
     */
    public void setSpeeddating_details(SpeedDatingDetails speeddating_details) {
        this.speeddating_details = speeddating_details;
    }

    public String getLocation2() {
        return location2;
    }

    public void setLocation2(String location2) {
        this.location2 = location2;
    }
}
