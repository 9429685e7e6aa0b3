/*
 * Immutable pair. The icon is an image resource id, as the chat page's emoji grid uses it, and the
 * text is what gets inserted into the input.
 */
package com.obvalia.isptchat.domain;

/**
 * 一个表情：图标资源和它在文字中的代码，如 "[(微笑)]"
 */
public class EaseEmojicon {
    private int icon;
    private String emojiText;

    public EaseEmojicon(int icon, String emojiText) {
        this.icon = icon;
        this.emojiText = emojiText;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }
}
