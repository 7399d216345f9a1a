package com.daldelia.swingers.app.models.MessengerClosed;

import java.io.Serializable;

/**
 * The closed chats answer: {"info": {"code": "200", "close_list": [...]}}.
 */
public class RootObject implements Serializable {

    /**
     * Named as the JSON key "info"; here the answer's code is a string.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }
}
