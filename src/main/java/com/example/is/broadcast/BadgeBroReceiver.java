/*
 * Sets the launcher icon badge count from an update-badge broadcast and ignores intents with any
 * other action.
 */
package com.example.is.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeBroReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ISBroadcastConstant.UPDATE_BADGE.equals(intent.getAction())) {
            //红点提示
            int badgeno = intent.getIntExtra("badgeno", 0);
            // A missing badgeno extra gives 0; the count is applied through the application
            // context, not the receiver's context.
            ShortcutBadger.applyCount(context.getApplicationContext(), badgeno);
        }
    }
}
