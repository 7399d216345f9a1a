/*
 * Holds one mailbox entry as mutable data, with a getter and setter for each field. There is no
 * declared constructor, so a new instance starts with 0, null and false in its fields until the
 * setters fill it. Instances are Serializable and are gathered in the list held by MailBoxData.
 */
package com.daldelia.swingers.app.models.Inbox;

import java.io.Serializable;

public class MailBox implements Serializable {

    private int db_id;
    private String account_id;
    private int mail_id;
    private String subject;
    /**
     * mail_date is a String and mail_status an int, and neither is validated or converted here, so
     * callers decide what each value means.
     */
    private String mail_date;
    private int mail_status;
    private int gender;
    private String primary_photo;
    /**
     * isOptions starts false and changes only through setIsOptions; no constructor or other setter
     * touches it.
     */
    private boolean isOptions;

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

    public int getMail_id() {
        return mail_id;
    }

    public void setMail_id(int mail_id) {
        this.mail_id = mail_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMail_date() {
        return mail_date;
    }

    public void setMail_date(String mail_date) {
        this.mail_date = mail_date;
    }

    public int getMail_status() {
        return mail_status;
    }

    public void setMail_status(int mail_status) {
        this.mail_status = mail_status;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPrimary_photo() {
        return primary_photo;
    }

    public void setPrimary_photo(String primary_photo) {
        this.primary_photo = primary_photo;
    }

    public boolean isOptions() {
        return isOptions;
    }

    public void setIsOptions(boolean isOptions) {
        this.isOptions = isOptions;
    }
}
