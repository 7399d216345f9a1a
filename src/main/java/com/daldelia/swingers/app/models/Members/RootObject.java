package com.daldelia.swingers.app.models.Members;

import java.io.Serializable;

/**
 * A member list answer: {"info": {"code": 200, "latestmembers": [...], ...}}.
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
