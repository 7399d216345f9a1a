/*
 * Keeps one Socket.IO connection to the messenger server and routes incoming "message" events to
 * the open chat screen, to a toast, or to a refresh of the conversation list. Connection
 * parameters come from the myprefs preferences, and a connect error or timeout either stops the
 * service when the device is offline or rebuilds the socket. Static fields expose the running
 * instance, the ChatActivity and the MessengerFragment, which screens register through the static
 * setters, while NotificationsInsatanceManager's flags decide which of them are used.
 */
package com.daldelia.swingers.app.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.ChatActivity;
import com.daldelia.swingers.app.activities.MessengerFragment;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.helper.Utils;
import com.daldelia.swingers.app.models.MessageDetails.Message;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class MessengerService extends Service {
    public static final String TAG = MessengerService.class.getSimpleName();
    private SharedPreferences sharedpreferences;
    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationManager notificationManager;

    private Context context;
    /**
     * Set in the constructor, so getInstance returns the most recently created service, or null
     * before any exists.
     */
    private static MessengerService instance;
    private Utils utils = new Utils();

    /**
     * References used by onNewMessage; screens must register here, since this class reads only its
     * own copies and not those held by NotificationsInsatanceManager.
     */
    private static MessengerFragment messengerFragment;
    private static ChatActivity chatActivity;

    public static MessengerService getInstance() {
        return instance;
    }

    public static MessengerFragment getMessengerFragment() {
        return messengerFragment;
    }

    public static void setMessengerFragment(MessengerFragment messengerFragment) {
        MessengerService.messengerFragment = messengerFragment;
    }

    public static void setChatActivity(ChatActivity chatActivity) {
        MessengerService.chatActivity = chatActivity;
    }

    public MessengerService() {
        instance = this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        context = this;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        sharedpreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // each start (MainActivity starts it on every creation) replaces the connection, so
        // messages do not arrive once per start
        if (mSocket != null) {
            SocketIODisconnect();
        }
        SocketIOConnection();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroyed");
        super.onDestroy();
        SocketIODisconnect();
    }

    /**
     * Null until the first onStartCommand; EmmitMessage and SocketIODisconnect use it without a
     * null check, so they must run only after a start.
     */
    private Socket mSocket;

    private Socket SocketIOConnection() {


        // A missing preference becomes the text "null" through string concatenation, e.g. no db_id
        // gives "DB_ID=null"; the four parts join into DB_ID=...&ConnID=...&ID1=...&v=...
        String queryDbId = "DB_ID=" + sharedpreferences.getString("db_id", null);
        String queryConnId = "&ConnID=" + sharedpreferences.getString("messenger_conn_id", null);
        String queryId1 = "&ID1=" + sharedpreferences.getString("messenger_id1", null);
        String queryVersion = "&v=" + sharedpreferences.getString("messenger_version", null);
        IO.Options opts = new IO.Options();
        // forceNew makes IO.socket build a fresh manager instead of reusing a cached one for the
        // same server, so a rebuilt socket shares no state with the old one.
        opts.forceNew = true;
        opts.reconnection = true;
        opts.query = queryDbId + queryConnId + queryId1 + queryVersion;

        try {
            mSocket = IO.socket(sharedpreferences.getString("messenger_server", "http://203.0.113.10:80"), opts);
            // Listeners are attached before connect so that no early error or message is missed; a
            // timeout is handled exactly like a connect error.
            mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            mSocket.on("message", onNewMessage);
            mSocket.connect();
        } catch (URISyntaxException e) {
        }
        return mSocket;
    }

    public void EmmitMessage(JSONObject obj) {
        mSocket.emit("message", obj);
    }

    /**
     * Removing the same listener objects before disconnecting keeps the old socket from calling
     * back into this service.
     */
    private void SocketIODisconnect() {
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        mSocket.off("message", onNewMessage);
        mSocket.disconnect();
    }

    // Posts the action to the main thread.
    private final void runOnUiThread(Runnable action) {
        // Socket callbacks arrive off the main thread; posting to the main looper lets the
        // handlers show toasts and call into the activity and fragment.
        Handler mHandler = new Handler(Looper.getMainLooper());
        if (Thread.currentThread() != null) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, " onConnectError...............");
                    // Offline: show the waiting message and stop, which disconnects the socket
                    // through onDestroy.
                    if (!Utils.isConnected(context)) {
                        utils.showToastMessage(context, getString(R.string.waiting_for_connection));
                        stopSelf();
                    } else {
                        // Only a socket that is still not connected is rebuilt, so a late error
                        // after a successful connect does nothing.
                        if(mSocket != null && !mSocket.connected()) {
                            // the failed socket would go on retrying beside the new one
                            SocketIODisconnect();
                            SocketIOConnection();
                        }
                    }
                }
            });
        }
    };

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Gson gson = new Gson();
                    Message chatMessage = new Message();
                    try {
                        // args[0] is the JSON payload; a parse failure or a null field read below
                        // throws into the catch, where it is logged locally and through
                        // LoggerApiHelper.
                        chatMessage = gson.fromJson(args[0].toString(), Message.class);

                        if (NotificationsInsatanceManager.getInstance().isChatRunning()) {
                            // The open chat displays the message only when its db_id equals the
                            // message's DB_ID as a string; otherwise the sender and a short form
                            // of the text are toasted.
                            if (chatActivity.getDb_id().equals(String.valueOf(chatMessage.getDB_ID()))) {
                                chatActivity.displayMessage(chatMessage);

                            } else {
                                // Text containing "[1|" or "[2|" is shown as the app_image string
                                // and "[3|" as app_audio; anything else is shown verbatim after
                                // the account id.
                                if (chatMessage.getMessage().contains("[1|") || chatMessage.getMessage().contains("[2|")) {
                                    utils.showToastMessage(context, chatMessage.getAccountID() + ": " + getString(R.string.app_image));
                                } else if (chatMessage.getMessage().contains("[3|")) {
                                    utils.showToastMessage(context, chatMessage.getAccountID() + ": " + getString(R.string.app_audio));
                                } else {
                                    utils.showToastMessage(context, chatMessage.getAccountID() + ": " + chatMessage.getMessage());
                                }

                            }
                        }

                        // The conversation list refreshes whenever the fragment is flagged as
                        // running, even when an open chat has already shown the message.
                        if (NotificationsInsatanceManager.getInstance().isMessegerFragmentRunning()) {
                            messengerFragment.getConversations();
                        }


                        // When neither screen is flagged, a toast is the only sign of the message;
                        // this service posts no system notification.
                        if (!NotificationsInsatanceManager.getInstance().isMessegerFragmentRunning() && !NotificationsInsatanceManager.getInstance().isChatRunning()) {
                            if (chatMessage.getMessage().contains("[1|") || chatMessage.getMessage().contains("[2|")) {
                                utils.showToastMessage(context, chatMessage.getAccountID() + ": " + getString(R.string.app_image));
                            } else if (chatMessage.getMessage().contains("[3|")) {
                                utils.showToastMessage(context, chatMessage.getAccountID() + ": " + getString(R.string.app_audio));
                            } else {
                                utils.showToastMessage(context, chatMessage.getAccountID() + ": " + chatMessage.getMessage());
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        LoggerApiHelper.getInstance().logException(e, context);
                    }

                }
            });
        }
    };
}
