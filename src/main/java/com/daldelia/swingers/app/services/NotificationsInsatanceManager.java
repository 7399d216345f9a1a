/*
 * Process-wide registry of which messenger screens are open, with references to them, read by the
 * push and socket services to decide whether to notify, toast or update a screen. All state is
 * static, so getInstance only yields a lazily created object through which the same static members
 * are reached.
 */
package com.daldelia.swingers.app.services;

import com.daldelia.swingers.app.activities.ChatActivity;
import com.daldelia.swingers.app.activities.MessengerFragment;

public class NotificationsInsatanceManager {
    private static NotificationsInsatanceManager instance;

    /**
     * Both flags start false and change only through their setters, so a screen that never clears
     * its flag is still treated as open.
     */
    private static boolean isMessegerFragmentRunning = false;
    private static boolean isChatRunning = false;

    private static MessengerFragment messengerFragment;
    private static ChatActivity chatActivity;

    public static NotificationsInsatanceManager getInstance() {
        if (instance == null) {
            instance = new NotificationsInsatanceManager();
        }
        return instance;
    }

    public static ChatActivity getChatActivity() {
        return chatActivity;
    }

    public static void setChatActivity(ChatActivity chatActivity) {
        NotificationsInsatanceManager.chatActivity = chatActivity;
    }

    public static MessengerFragment getMessengerFragment() {
        return messengerFragment;
    }

    public static void setMessengerFragment(MessengerFragment messengerFragment) {
        NotificationsInsatanceManager.messengerFragment = messengerFragment;
    }

    public static boolean isChatRunning() {
        return isChatRunning;
    }

    public static void setIsChatRunning(boolean isChatRunning) {
        NotificationsInsatanceManager.isChatRunning = isChatRunning;
    }

    public static boolean isMessegerFragmentRunning() {
        return isMessegerFragmentRunning;
    }

    public static void setIsMessegerFragmentRunning(boolean isMessegerFragmentRunning) {
        NotificationsInsatanceManager.isMessegerFragmentRunning = isMessegerFragmentRunning;
    }
}
