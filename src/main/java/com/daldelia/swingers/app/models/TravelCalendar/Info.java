/*
 * Holds one travel calendar response: a list of TravelList entries, a url_more string and an
 * integer code, all set by the constructor and each replaceable through its setter, with no checks
 * on any value.
 */
package com.daldelia.swingers.app.models.TravelCalendar;

import java.util.List;

public class Info {
    private String url_more;
    private List<TravelList> travel_list;
    private int code;

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to that list
     * show through getTravel_list.
     */
    public Info(String url_more, List<TravelList> travel_list, int code) {
        this.url_more = url_more;
        this.travel_list = travel_list;
        this.code = code;
    }

    public String getUrl_more() {
        return url_more;
    }

    public void setUrl_more(String url_more) {
        this.url_more = url_more;
    }

    public List<TravelList> getTravel_list() {
        return travel_list;
    }

    public void setTravel_list(List<TravelList> travel_list) {
        this.travel_list = travel_list;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
