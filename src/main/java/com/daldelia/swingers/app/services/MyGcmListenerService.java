/*
 * Turns incoming GCM pushes into system notifications. onMessageReceived parses the "data" extra
 * as JSON into a NotificationObject and hands any with a message to sendNotification, which picks
 * a builder by type: 1 for chat messages, 2 for the inbox, anything else for a generic one. Chat
 * notifications are held back while NotificationsInsatanceManager flags the conversation or
 * messenger list as open. Each notification id comes from the sender's DB_ID and the type, so a
 * new push of the same kind from the same sender replaces the earlier one.
 */
package com.daldelia.swingers.app.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.daldelia.swingers.app.R;
import com.daldelia.swingers.app.activities.ChatActivity;
import com.daldelia.swingers.app.activities.MainActivity;
import com.daldelia.swingers.app.helper.LoggerApiHelper;
import com.daldelia.swingers.app.models.Notification.NotificationObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        final Gson gson = new Gson();
        String json = data.getString("data");
        // A missing "data" extra or empty JSON makes fromJson return null, which the check below
        // skips; malformed JSON throws out of this method.
        NotificationObject message = gson.fromJson(json, NotificationObject.class);
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + (message != null ? message.getMessage() : null));

        if (message != null && message.getMessage() != null) {
            sendNotification(message);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void sendNotification(NotificationObject message) {

        switch (message.getType()) {
            case 1:
                try {
                    // With a chat open, notify only when it shows a different conversation from
                    // the message's DB_ID.
                    if (NotificationsInsatanceManager.getInstance().isChatRunning()) {
                        if (!NotificationsInsatanceManager.getInstance().getChatActivity().getDb_id().equals(String.valueOf(message.getDB_ID()))) {
                            messengerNotification(message);
                        }
                    }

                    // With neither screen flagged the notification is shown; with only the
                    // messenger list open, neither branch fires and nothing appears.
                    if (!NotificationsInsatanceManager.getInstance().isMessegerFragmentRunning()
                            && !NotificationsInsatanceManager.getInstance().isChatRunning()) {
                        messengerNotification(message);
                    }
                } catch (Exception e) {
                    // An exception from the checks or from building the notification is caught
                    // here and logged, so it does not escape onMessageReceived.
                    Log.e(TAG, e.toString());
                    LoggerApiHelper.getInstance().logException(e, this);
                }
                break;
            case 2:
                inboxNotification(message);
                break;
            default:
                defaultNotification(message);
        }
    }

    private void messengerNotification(NotificationObject message) {

        // PendingIntent.getActivities starts both intents, so pressing back from the chat returns
        // to MainActivity instead of leaving the app.
        Intent backIntent = new Intent(this, MainActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("account_id", message.getAccountID());

        intent.putExtra("db_id", String.valueOf(message.getDB_ID()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String title = getString(R.string.app_new_message);
        // The id is the decimal DB_ID followed by the type digit, e.g. DB_ID 42 and type 1 give
        // "421", i.e. 421; DB_ID 300000000 gives "3000000001", beyond int range, so parseInt
        // throws NumberFormatException.
        int notification_id = Integer.parseInt(String.valueOf(message.getDB_ID()) + message.getType());

        // Reusing the notification id as request code with FLAG_UPDATE_CURRENT makes a later push
        // for this conversation refresh the extras of the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivities(this, notification_id /* Request code */,
                new Intent[]{backIntent, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String message_text = "";
        // Media markers become a sender-prefixed label, while plain text is shown without the
        // sender's account id.
        if (message.getMessage().contains("[1|") || message.getMessage().contains("[2|")) {
            message_text = message.getAccountID() + ": " + getString(R.string.app_image);
        } else if (message.getMessage().contains("[3|")) {
            message_text = message.getAccountID() + ": " + getString(R.string.app_audio);
        } else {
            message_text = message.getMessage();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(message_text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notification_id, notificationBuilder.build());
    }

    private void inboxNotification(NotificationObject message) {
        String title = getString(R.string.app_name);
        int notification_id = Integer.parseInt(String.valueOf(message.getDB_ID()) + message.getType());

        Intent intent = new Intent(this, MainActivity.class);
        // INDEX 0 tells MainActivity which section to show; CLEAR_TOP removes activities above an
        // existing MainActivity instead of stacking a new one.
        intent.putExtra("INDEX", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with this request code and builds
        // a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(message.getMessage())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notification_id, notificationBuilder.build());
    }

    private void defaultNotification(NotificationObject message) {
        String title = getString(R.string.app_name);
        // Same id scheme as the chat case, but outside any try here, so an id beyond int range
        // throws out of onMessageReceived.
        int notification_id = Integer.parseInt(String.valueOf(message.getDB_ID()) + message.getType());

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(message.getMessage())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notification_id, notificationBuilder.build());
    }
}
