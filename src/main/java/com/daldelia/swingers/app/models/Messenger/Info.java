/*
 * A page of conversations plus url_more, the query for the following page; code has no getter.
 */
package com.daldelia.swingers.app.models.Messenger;

import java.io.Serializable;
import java.util.List;

public class Info implements Serializable {

    private int code;
    private String url_more;
    private List<Conversation> conversations;

    public String getUrl_more() {
        return url_more;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }
}
