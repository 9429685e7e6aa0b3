/*
 * Empty interface, implemented by both chat view holder classes, that declares no members.
 */
package com.example.is.bean.chat;

public interface WatchesAdapterViewHolder {
}
