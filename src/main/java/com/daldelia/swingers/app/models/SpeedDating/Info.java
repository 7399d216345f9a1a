/*
 * Wraps one speed dating response: an int code, a list of SpeedDating entries, a url_more string
 * and an int active value, all set at once by the constructor. Unlike the messenger Info classes,
 * its code is an int rather than a string. The list is stored and returned by reference without
 * copying, so a null or empty list passed in comes back as it was.
 */
package com.daldelia.swingers.app.models.SpeedDating;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {
    private int code;
    private List<SpeedDating> speeddating;
    private String url_more;
    private int active;

    public Info(int code, List<SpeedDating> speeddating, String url_more, int active) {
        this.code = code;
        this.speeddating = speeddating;
        this.url_more = url_more;
        this.active = active;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<SpeedDating> getSpeeddating() {
        return speeddating;
    }

    public void setSpeeddating(List<SpeedDating> speeddating) {
        this.speeddating = speeddating;
    }

    public String getUrl_more() {
        return url_more;
    }

    public void setUrl_more(String url_more) {
        this.url_more = url_more;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
