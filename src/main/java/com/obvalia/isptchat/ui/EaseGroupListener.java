package com.obvalia.isptchat.ui;

import com.hyphenate.EMGroupChangeListener;

/**
 * 群组变化监听的基类：界面继承它，实现自己关心的回调（被移出群组、群组解散），
 * 通过 EMClient.getInstance().groupManager().addGroupChangeListener 注册。
 */
public abstract class EaseGroupListener implements EMGroupChangeListener {
}
