package com.daldelia.swingers.app.models.ActivityLog;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {

    private String url_more;
    private List<Activity> activities;

    public String getUrl_more() {
        return url_more;
    }

    public List<Activity> getActivities() {
        return activities;
    }
}
