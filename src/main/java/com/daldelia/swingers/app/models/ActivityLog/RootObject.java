package com.daldelia.swingers.app.models.ActivityLog;

import java.io.Serializable;

/**
 * The activity log answer: {"info": {...}}.
 */
public class RootObject implements Serializable {

    private Info info;

    public Info getInfo() {
        return info;
    }
}
