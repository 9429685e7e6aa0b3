// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;

/**
 * Entry point of the chat service: login state and the chat, group and push managers. One instance
 * per process; the data lives in the in-process EMChatServer.
 */
public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMPushManager pushManager = new EMPushManager(this);
    private volatile Context context;
    private volatile EMOptions options = new EMOptions();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public EMOptions getOptions() {
        return options;
    }

    /**
     * Logs the user in; callback is told at once. Any non-empty user name and password are taken
     * (the school server has registered the user). User names are case-insensitive.
     * Errors: INVALID_USER_NAME, INVALID_PASSWORD, USER_ALREADY_LOGIN (some user is logged in).
     */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.trim().isEmpty()) {
            callback.onError(EMError.INVALID_USER_NAME, "user name is empty");
            return;
        }
        if (password == null || password.isEmpty()) {
            callback.onError(EMError.INVALID_PASSWORD, "password is empty");
            return;
        }
        boolean alreadyLoggedIn;
        synchronized (EMChatServer.getInstance()) {
            alreadyLoggedIn = currentUser != null;
            if (!alreadyLoggedIn) {
                currentUser = EMChatServer.norm(userName.trim());
                EMPushHelper push = EMPushHelper.getInstance();
                if (push.getPushToken() != null) {
                    account().pushTokens.put(push.getPushType().name(), push.getPushToken());
                }
            }
        }
        if (alreadyLoggedIn) {
            callback.onError(EMError.USER_ALREADY_LOGIN, "The user is already logged in");
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Logs out and drops the loaded conversations and groups (they stay stored for the next login).
     *
     * @param unbindToken also forget this device's push tokens for the user
     */
    public void logout(boolean unbindToken) {
        synchronized (EMChatServer.getInstance()) {
            if (currentUser != null && unbindToken) {
                EMChatServer.getInstance().account(currentUser).pushTokens.clear();
            }
            currentUser = null;
            chatManager.clearLoaded();
            groupManager.clearLoaded();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        callback.onSuccess();
    }

    /** Connected while a user is logged in (the server is in this process). */
    public boolean isConnected() {
        return currentUser != null;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The logged-in user's id in lower case, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    /** Binds a Huawei push token to the user (at the next login when no one is logged in). */
    public void sendHMSPushTokenToServer(String token) {
        EMPushHelper.getInstance().onReceiveToken(EMPushType.HMSPUSH, token);
    }

    // ---------------------------------------------------------------- used by the managers

    Context getContext() {
        return context;
    }

    /** The logged-in user's stored data, or null; call with the EMChatServer lock held. */
    EMChatServer.Account account() {
        String user = currentUser;
        return user == null ? null : EMChatServer.getInstance().account(user);
    }
}
