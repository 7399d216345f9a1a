package com.daldelia.swingers.app.models.ActivityLog;

import java.io.Serializable;

/**
 * The activity log answer: {"info": {"code": 200, "url_more": "?page=2", "activities": [...]}}.
 */
public class RootObject implements Serializable {

    /**
     * Named as the JSON key "info"; renaming it leaves it unfilled.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }
}
