package com.daldelia.swingers.app.models.SpeedDating;

import java.io.Serializable;

/**
 * The speeddating answer: {"info": {"code": 200, "speeddating": [...], "url_more": "...", "active": 0}}.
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
