// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Told of messages that reach the logged-in user (registered with EMChatManager.addMessageListener).
 * Messages the user sends are not "received"; they are reported through the message's own callback.
 */
public interface EMMessageListener {

    /** Normal (stored) messages that arrived for the current user. */
    void onMessageReceived(List<EMMessage> messages);

    /** Command messages that arrived; they are not stored in any conversation. */
    default void onCmdMessageReceived(List<EMMessage> messages) {
    }

    default void onMessageRead(List<EMMessage> messages) {
    }

    default void onMessageDelivered(List<EMMessage> messages) {
    }

    /** Messages that their sender recalled; they have already been removed from the conversation. */
    default void onMessageRecalled(List<EMMessage> messages) {
    }

    default void onMessageChanged(EMMessage message, Object change) {
    }
}
