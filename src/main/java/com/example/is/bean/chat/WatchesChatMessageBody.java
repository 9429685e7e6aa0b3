/*
 * Empty interface that declares no members.
 */
package com.example.is.bean.chat;

public interface WatchesChatMessageBody {
}
