// Stand-in for the site's API server: mail, written from the app's callers (WriteMailActivity,
// InboxFragment, ReadMailActivity, MailBoxDeleteHelper). mailbox_write keeps a mail in Store.mails
// (status 0 = new); mailbox_inbox lists the member's mails, newest first, as
// models.Inbox.MailBoxData; mailbox_read is the HTML page of a mail's body (a WebView loads it) and
// marks a new mail read; mailbox_delete takes a mail out of the member's inbox.
// The site's staff accounts that the app writes to by fixed DB_ID (WriteMailActivity's forward
// list; HELPDESK 7161 gets abuse reports from ProfileActivity) exist from the start; nobody can
// log in as them.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Mail {

    private static final int PAGE = 20;

    private Mail() {
    }

    static void register() {
        String[] names = {"ACCOUNTING", "HELPDESK", "PARTY", "PARTYNL", "SUPPORT", "TRAVEL", "WEBMASTER"};
        int[] ids = {208233, 7161, 77854, 2959955, 3732410, 88742, 3697431};
        Store store = Store.get();
        synchronized (store) {
            for (int i = 0; i < names.length; i++) {
                Store.Account staff = new Store.Account();
                staff.dbId = ids[i];
                staff.name = names[i];
                staff.staff = true;
                staff.passwordSalt = Store.randomBytes(16);
                staff.passwordHash = Store.randomBytes(32);
                staff.messengerConnId = Store.randomHex(8);
                staff.messengerId1 = Store.randomHex(8);
                staff.created = System.currentTimeMillis();
                store.accounts.put(staff.dbId, staff);
            }
        }
        ApiServer.route("mailbox_write", Mail::write);
        ApiServer.route("mailbox_inbox", Mail::inbox);
        ApiServer.route("mailbox_read", Mail::read);
        ApiServer.route("mailbox_delete", Mail::delete);
    }

    // mailbox_inbox?client_token= ; next pages mailbox_inbox?page=N&client_token=
    private static Object inbox(ApiServer.Request req) {
        Store store = Store.get();
        List<Store.Mail> mails = new ArrayList<Store.Mail>();
        for (int i = store.mails.size() - 1; i >= 0; i--) {
            if (store.mails.get(i).toId == req.account.dbId) {
                mails.add(store.mails.get(i));
            }
        }
        return ApiServer.page(req, mails, PAGE, "mailbox_inbox_data", mail -> {
            Store.Account from = store.account(mail.fromId);
            JsonObject m = new JsonObject();
            m.addProperty("db_id", from.dbId);
            m.addProperty("account_id", from.name);
            m.addProperty("mail_id", mail.id);
            m.addProperty("subject", mail.subject);
            m.addProperty("mail_date", mail.date);
            m.addProperty("mail_status", mail.status);
            m.addProperty("gender", from.gender);
            m.addProperty("primary_photo", store.primaryPhoto(from));
            return m;
        });
    }

    /** The mail of that id in the member's inbox, or null. */
    private static Store.Mail inboxMail(ApiServer.Request req) {
        int id = req.intParam("MailID", 0);
        for (Store.Mail mail : Store.get().mails) {
            if (mail.id == id && mail.toId == req.account.dbId) {
                return mail;
            }
        }
        return null;
    }

    // mailbox_read?client_token=&MailID= : the body as an HTML page; empty for MailID=0 (a new mail)
    private static Object read(ApiServer.Request req) {
        Store.Mail mail = inboxMail(req);
        String body = "";
        if (mail != null) {
            if (mail.status == 0) {
                mail.status = 1;
            }
            body = mail.message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        }
        return new ApiServer.Raw(200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // mailbox_delete?client_token=&MailID=
    private static Object delete(ApiServer.Request req) {
        Store.Mail mail = inboxMail(req);
        if (mail == null) {
            return ApiServer.refused("This mail is not in your inbox.");
        }
        Store.get().mails.remove(mail);
        return ApiServer.ok("The mail is deleted.");
    }

    // mailbox_write?client_token=&DB_ID=&subject=&message= (the query's subject is the one typed)
    private static Object write(ApiServer.Request req) {
        Store.Account to = Store.get().account(req.intParam("DB_ID", -1));
        if (to == null || to == req.account) {
            return ApiServer.refused("This member does not exist.");
        }
        if (to.blocked.contains(req.account.dbId)) {
            return ApiServer.refused(to.name + " does not accept mail from you.");
        }
        String message = req.param("message", "").trim();
        if (message.isEmpty()) {
            return ApiServer.refused("Please write a message.");
        }
        send(req.account, to, req.param("subject", "").trim(), message, 0);
        return ApiServer.ok("Your mail to " + to.name + " is sent.");
    }

    /** Keeps a mail for the recipient's inbox, with its status (0 new, 7 nudge, ...). */
    static Store.Mail send(Store.Account from, Store.Account to, String subject, String message, int status) {
        Store store = Store.get();
        Store.Mail mail = new Store.Mail();
        mail.id = store.newMailId();
        mail.fromId = from.dbId;
        mail.toId = to.dbId;
        mail.subject = subject;
        mail.message = message;
        mail.date = Store.now();
        mail.status = status;
        store.mails.add(mail);
        store.logActivity(to, from, status == 7 ? "nudged you" : "sent you a mail");
        return mail;
    }
}
