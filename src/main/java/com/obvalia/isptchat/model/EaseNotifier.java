/*
 * Keeps one system notification for new messages, replaced on each call to onNewMsg. It also keeps
 * running counts of messages and of distinct conversations since the last reset. Both methods that
 * touch the counters are synchronized on the notifier.
 */
package com.obvalia.isptchat.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.utils.EaseCommonUtils;

import java.util.HashSet;

/**
 * 新消息通知：把收到的消息汇总成一条系统通知，reset() 清除通知和计数
 */
public class EaseNotifier {
    /**
     * The same id is used for every notify, so each message replaces the previous notification. It
     * is also the PendingIntent request code.
     */
    private static final int NOTIFY_ID = 0x0341;
    private static final String CHANNEL_ID = "isptchat_message";

    private final Context appContext;
    private final NotificationManager notificationManager;
    private int notificationNum = 0;
    private final HashSet<String> fromUsers = new HashSet<>();

    public EaseNotifier(Context context) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating one with an existing id does not add a
        // second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    appContext.getString(R.string.ease_notify_channel), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 清除通知和计数
     */
    public synchronized void reset() {
        notificationNum = 0;
        fromUsers.clear();
        notificationManager.cancel(NOTIFY_ID);
    }

    /**
     * 收到新消息时调用：更新通知为"N个联系人发来M条消息"
     */
    public synchronized void onNewMsg(EMMessage message) {
        notificationNum++;
        // Senders are counted by conversation. Three messages in one group plus one from a friend
        // give 2 conversations and 4 messages.
        fromUsers.add(message.conversationId());
        // Uses the same key as MESSAGE_ATTR_USER_NICK; when it is absent, the ticker starts with
        // ":".
        String sender = message.getStringAttribute("ChatUserNick", "");
        String ticker = sender + ":" + EaseCommonUtils.getMessageDigest(message, appContext);
        String content = appContext.getString(R.string.ease_notify_content, fromUsers.size(), notificationNum);

        // Uses the app's icon when it has one, otherwise the module's. Auto-cancel removes the
        // notification on tap, but only reset() clears the counts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(appContext.getApplicationInfo().icon != 0 ? appContext.getApplicationInfo().icon : R.drawable.ease_notify_icon)
                .setContentTitle(appContext.getString(R.string.ease_notify_title))
                .setContentText(content)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // Without a launch intent the notification has no tap action.
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE is added from Android M, where it first exists. UPDATE_CURRENT
            // refreshes the extras of an existing PendingIntent.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch, flags));
        }
        Notification notification = builder.build();
        notificationManager.notify(NOTIFY_ID, notification);
    }
}
