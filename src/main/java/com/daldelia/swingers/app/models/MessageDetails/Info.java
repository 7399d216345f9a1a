/*
 * Carries a chat's messages along with the ot_session_id and ot_token strings sent with them; code
 * is stored but has no getter.
 */
package com.daldelia.swingers.app.models.MessageDetails;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {

    private int code;
    private List<Message> message_list;
    private String ot_session_id;
    private String ot_token;

    public List<Message> getMessage_list() {
        return message_list;
    }

    public String getOt_session_id() {
        return ot_session_id;
    }

    public String getOt_token() {
        return ot_token;
    }
}
