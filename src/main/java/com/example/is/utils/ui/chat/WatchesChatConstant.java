/*
 * Holds integer codes shared by the chat code, here a file-status code.
 */
package com.example.is.utils.ui.chat;

public class WatchesChatConstant {
    public static final int FILE_INVALID=401;//文件失效或损坏
}
