package com.daldelia.swingers.app.models.MessengerRejected;

import java.io.Serializable;

/**
 * The blocked chats answer: {"info": {"code": "200", "rejected_list": [...]}}.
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
