package com.daldelia.swingers.app.models.ActivityLog;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the activity log. url_more is the query of the next page; "-1" in it means there is
 * none.
 */
public class Info implements Serializable {

    /**
     * Holds "-1" on the last page; check it before asking for more.
     */
    private String url_more;
    private List<Activity> activities;

    public String getUrl_more() {
        return url_more;
    }

    public List<Activity> getActivities() {
        return activities;
    }
}
