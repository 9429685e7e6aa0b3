// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline-push settings of the logged-in user: groups without push, and the device's push tokens.
 */
public class EMPushManager {

    private final EMClient client;

    EMPushManager(EMClient client) {
        this.client = client;
    }

    /**
     * @param noPush true puts the groups in the no-push list, false takes them out
     * @throws HyphenateException USER_NOT_LOGIN
     */
    public void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        synchronized (EMChatServer.getInstance()) {
            EMChatServer.Account account = client.account();
            if (account == null) {
                throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
            }
            if (noPush) {
                account.noPushGroups.addAll(groupIds);
            } else {
                account.noPushGroups.removeAll(groupIds);
            }
        }
    }

    /** The groups without push, or null when no one is logged in. */
    public List<String> getNoPushGroups() {
        synchronized (EMChatServer.getInstance()) {
            EMChatServer.Account account = client.account();
            return account == null ? null : new ArrayList<>(account.noPushGroups);
        }
    }

    /** Binds the device token of a push service (named by notifierName) to the logged-in user. */
    public void bindDeviceToken(String notifierName, String deviceToken, EMCallBack callback) {
        boolean bound;
        synchronized (EMChatServer.getInstance()) {
            EMChatServer.Account account = client.account();
            bound = account != null;
            if (bound) {
                account.pushTokens.put(notifierName, deviceToken);
            }
        }
        if (bound) {
            callback.onSuccess();
        } else {
            callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
        }
    }
}
