/*
 * Holds one page of inbox results: a list of MailBox entries plus a url_more string. Both fields
 * are set only through setters and stay null until then.
 */
package com.daldelia.swingers.app.models.Inbox;

import java.io.Serializable;
import java.util.List;

public class MailBoxData implements Serializable {

    private String url_more;
    /**
     * The list is stored and returned by reference, not copied, so a caller who changes it
     * afterwards changes what this object returns.
     */
    private List<MailBox> mailbox_inbox_data;

    public List<MailBox> getMailbox_inbox_data() {
        return mailbox_inbox_data;
    }

    public void setMailbox_inbox_data(List<MailBox> mailbox_inbox_data) {
        this.mailbox_inbox_data = mailbox_inbox_data;
    }

    public String getUrl_more() {
        return url_more;
    }

    public void setUrl_more(String url_more) {
        this.url_more = url_more;
    }
}
