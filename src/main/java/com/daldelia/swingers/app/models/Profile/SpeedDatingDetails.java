/*
 * Groups the speed dating settings nested inside a Profile: a date list, a range value, personal
 * text and what is being searched for, all held as strings. No constructor is declared, so every
 * field is null until its setter runs. how_far here is a string, while SpeedDating holds its
 * how_far as an int.
 */
package com.daldelia.swingers.app.models.Profile;

import java.io.Serializable;

public class SpeedDatingDetails implements Serializable {

    private String date_list;
    private String how_far;
    private String personal_text;
    private String searching_for;

    public String getDate_list() {
        return date_list;
    }

    public void setDate_list(String date_list) {
        this.date_list = date_list;
    }

    public String getHow_far() {
        return how_far;
    }

    public void setHow_far(String how_far) {
        this.how_far = how_far;
    }

    public String getPersonal_text() {
        return personal_text;
    }

    public void setPersonal_text(String personal_text) {
        this.personal_text = personal_text;
    }

    public String getSearching_for() {
        return searching_for;
    }

    public void setSearching_for(String searching_for) {
        this.searching_for = searching_for;
    }
}
