package com.daldelia.swingers.app.models.TravelCalendar;

/**
 * The travel_calendar_list answer: {"info": {"code": 200, "url_more": "...", "travel_list": [...]}}.
 */
public class RootObject {

    /**
     * Unlike the other answers, this is not Serializable, so it cannot travel as a Serializable
     * extra.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }
}
