// Stand-in for the site's API server: the messenger lists and chat history, written from the
// app's callers (MessengerFragment, MessengerCloseFragment, MessengerRejectFragment, the
// MessengerChat* helpers, ChatActivity). The messages themselves come through MessengerServer
// (Store.messages). A conversation is every peer the member exchanged messages with; hiding
// (messenger_chat_close) or blocking (messenger_chat_reject) moves it from the chat list to the
// closed or rejected list, messenger_chat_allow puts it back. A blocked conversation's peer can no
// longer write to the member. messenger_chat_details marks the peer's messages read and hands out
// the pair's video session (the same id for both, a token for each).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Messenger {

    private static final int PAGE = 20;

    private Messenger() {
    }

    static void register() {
        ApiServer.route("messenger_chat_list", Messenger::chatList);
        ApiServer.route("messenger_chat_close", req -> move(req, req.account.chatsClosed, "is hidden."));
        ApiServer.route("messenger_chat_reject", req -> move(req, req.account.chatsRejected, "is blocked."));
        ApiServer.route("messenger_close_list", req -> list(req, req.account.chatsClosed, "close_list"));
        ApiServer.route("messenger_rejected_list", req -> list(req, req.account.chatsRejected, "rejected_list"));
        ApiServer.route("messenger_chat_allow", Messenger::allow);
        ApiServer.route("messenger_chat_details", Messenger::details);
    }

    // messenger_chat_list?client_token= ; next pages messenger_chat_list?page=N&client_token=
    private static Object chatList(ApiServer.Request req) {
        Store store = Store.get();
        Store.Account me = req.account;
        // the last message of each conversation, newest conversation first
        Map<Integer, Store.ChatMessage> last = new LinkedHashMap<Integer, Store.ChatMessage>();
        Map<Integer, Boolean> unread = new LinkedHashMap<Integer, Boolean>();
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            Store.ChatMessage m = store.messages.get(i);
            int peer = m.fromId == me.dbId ? m.toId : m.toId == me.dbId ? m.fromId : -1;
            if (peer < 0 || me.chatsClosed.contains(peer) || me.chatsRejected.contains(peer)) {
                continue;
            }
            if (!last.containsKey(peer)) {
                last.put(peer, m);
            }
            if (m.toId == me.dbId && !m.read) {
                unread.put(peer, true);
            }
        }
        List<Integer> peers = new ArrayList<Integer>(last.keySet());
        return ApiServer.page(req, peers, PAGE, "conversations", id -> {
            Store.Account peer = store.account(id);
            JsonObject c = item(me, peer);
            c.addProperty("last_message", last.get(peer.dbId).message);
            c.addProperty("message_status", unread.containsKey(peer.dbId) ? 0 : 1);
            c.addProperty("date", last.get(peer.dbId).date);
            return c;
        });
    }

    // messenger_chat_close / messenger_chat_reject ?client_token=&DB_ID=
    private static Object move(ApiServer.Request req, Set<Integer> into, String done) {
        Store.Account peer = Profiles.member(req);
        if (peer == null || peer == req.account) {
            return ApiServer.refused("This member does not exist.");
        }
        req.account.chatsClosed.remove(peer.dbId);
        req.account.chatsRejected.remove(peer.dbId);
        into.add(peer.dbId);
        return ApiServer.ok("Your chat with " + peer.name + " " + done);
    }

    // messenger_close_list / messenger_rejected_list ?client_token=
    private static Object list(ApiServer.Request req, Set<Integer> peers, String key) {
        JsonArray items = new JsonArray();
        for (int id : peers) {
            items.add(item(req.account, Store.get().account(id)));
        }
        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).add(key, items);
        return answer;
    }

    // messenger_chat_allow?client_token=&DB_ID=
    private static Object allow(ApiServer.Request req) {
        Store.Account peer = Profiles.member(req);
        if (peer == null) {
            return ApiServer.refused("This member does not exist.");
        }
        req.account.chatsClosed.remove(peer.dbId);
        req.account.chatsRejected.remove(peer.dbId);
        return ApiServer.ok("Your chat with " + peer.name + " is back in your chat list.");
    }

    // messenger_chat_details?client_token=&DB_ID=
    private static Object details(ApiServer.Request req) {
        Store.Account me = req.account;
        Store.Account peer = Profiles.member(req);
        if (peer == null || peer == me) {
            return ApiServer.refused("This member does not exist.");
        }
        JsonArray list = new JsonArray();
        for (Store.ChatMessage m : Store.get().messages) {
            boolean mine = m.fromId == me.dbId && m.toId == peer.dbId;
            if (mine || (m.fromId == peer.dbId && m.toId == me.dbId)) {
                JsonObject item = new JsonObject();
                item.addProperty("DB_ID", peer.dbId);
                item.addProperty("AccountID", mine ? me.name : peer.name);
                item.addProperty("message", m.message);
                item.addProperty("sender", mine ? 0 : 1);
                item.addProperty("date", m.date);
                list.add(item);
                if (!mine) {
                    m.read = true;
                }
            }
        }
        String session = "session-" + Math.min(me.dbId, peer.dbId) + "-" + Math.max(me.dbId, peer.dbId);
        JsonObject answer = ApiServer.ok();
        ApiServer.info(answer).add("message_list", list);
        ApiServer.info(answer).addProperty("ot_session_id", session);
        ApiServer.info(answer).addProperty("ot_token", "token-" + me.dbId + "-" + session);
        return answer;
    }

    /** A row of the lists (models.Messenger.Conversation / models.MessengerClosed.CloseList). */
    private static JsonObject item(Store.Account me, Store.Account peer) {
        JsonObject c = new JsonObject();
        c.addProperty("db_id", peer.dbId);
        c.addProperty("account_id", peer.name);
        c.addProperty("gender", peer.gender);
        c.addProperty("distance", Profiles.miles(me, peer));
        c.addProperty("primary_photo", Store.get().primaryPhoto(peer));
        return c;
    }
}
