package com.daldelia.swingers.app.models.MessageDetails;

import java.io.Serializable;

/**
 * The chat details answer: {"info": {"code": 200, "message_list": [...], "ot_session_id": "...", "ot_token": "..."}}.
 */
public class RootObject implements Serializable {

    private Info info;

    public Info getInfo() {
        return info;
    }
}
