// Stand-in for the site's messenger server (socket.io 1.x, Engine.IO 3, as the app's
// com.github.nkzawa socket.io-client 0.6.0 speaks), written from services/MessengerService,
// TextMessageFragment and ChatActivity. On 127.0.0.1:8766 (login hands it out as
// user.messenger_server). The client connects with the query DB_ID, ConnID, ID1, v; a connection
// whose ConnID/ID1 are not the ones login issued for that DB_ID is refused. The client emits
// "message" {message, DB_ID = the peer}; the server keeps it (Store.messages) and emits "message"
// {DB_ID, AccountID, message, sender, date} to the peer (DB_ID = the writer, sender 1) and back to
// the writer (DB_ID = the peer, sender 0), on all of their connections. A peer who blocked the
// writer (blocked, or chat rejected) gets nothing and nothing is kept; the writer still sees the echo.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MessengerServer {

    public static final int PORT = ApiServer.PORT + 1;
    public static final String URL = "http://127.0.0.1:" + PORT;
    /** Handed out by login as user.messenger_version; the client sends it back as v. */
    public static final int VERSION = 1;

    private static SocketIOServer server;

    private MessengerServer() {
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(PORT);
        config.getSocketConfig().setReuseAddress(true); // a quick restart finds old connections in TIME_WAIT
        config.setAuthorizationListener(MessengerServer::authorize);
        // long polling only: a packet sent while the client upgrades to a websocket can be left queued
        config.setTransports(Transport.POLLING);
        SocketIOServer s = new SocketIOServer(config);
        s.addConnectListener(client -> client.joinRoom(room(dbId(client))));
        s.addEventListener("message", Map.class, (client, data, ack) -> onMessage(client, data));
        s.start();
        server = s;
    }

    private static boolean authorize(HandshakeData handshake) {
        Store store = Store.get();
        synchronized (store) {
            Store.Account a;
            try {
                a = store.account(Integer.parseInt(handshake.getSingleUrlParam("DB_ID")));
            } catch (NumberFormatException e) {
                a = null;
            }
            return a != null && a.messengerConnId.equals(handshake.getSingleUrlParam("ConnID"))
                    && a.messengerId1.equals(handshake.getSingleUrlParam("ID1"));
        }
    }

    /** The member of an authorized connection. */
    private static int dbId(SocketIOClient client) {
        return Integer.parseInt(client.getHandshakeData().getSingleUrlParam("DB_ID"));
    }

    private static void onMessage(SocketIOClient client, Map<?, ?> data) {
        Store store = Store.get();
        Map<String, Object> toPeer;
        Map<String, Object> echo;
        int peerId;
        synchronized (store) {
            Store.Account writer = store.account(dbId(client));
            Store.Account peer;
            try {
                peer = store.account(Integer.parseInt(String.valueOf(data.get("DB_ID")).trim()));
            } catch (NumberFormatException e) {
                peer = null;
            }
            Object text = data.get("message");
            if (writer == null || peer == null || text == null) {
                return;
            }
            Store.ChatMessage m = new Store.ChatMessage();
            m.fromId = writer.dbId;
            m.toId = peer.dbId;
            m.message = String.valueOf(text);
            m.date = Store.now();
            boolean blocked = peer.blocked.contains(writer.dbId) || peer.chatsRejected.contains(writer.dbId);
            if (!blocked) {
                store.messages.add(m);
            }
            peerId = blocked ? -1 : peer.dbId;
            toPeer = event(writer.dbId, writer.name, m, 1);
            echo = event(peer.dbId, writer.name, m, 0);
        }
        if (peerId >= 0) {
            server.getRoomOperations(room(peerId)).sendEvent("message", toPeer);
        }
        // a message can come in before the connect listener has put its client in the room
        client.joinRoom(room(dbId(client)));
        server.getRoomOperations(room(dbId(client))).sendEvent("message", echo);
    }

    /** What MessengerService reads into models.MessageDetails.Message; DB_ID is the conversation's peer. */
    private static Map<String, Object> event(int conversationDbId, String writerName, Store.ChatMessage m, int sender) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("DB_ID", conversationDbId);
        e.put("AccountID", writerName);
        e.put("message", m.message);
        e.put("sender", sender);
        e.put("date", m.date);
        return e;
    }

    private static String room(int dbId) {
        return "member-" + dbId;
    }
}
