package com.daldelia.swingers.app.models.Messenger;

import java.io.Serializable;

/**
 * The conversation list answer: {"info": {"code": 200, "url_more": "?page=2", "conversations": [...]}}.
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
