/*
 * Callback a view uses to report the index of the item the user selected.
 */
package com.example.is.utils.chat;

public interface IJieLongViewListener {
    /**
     * 点击选中之后进行回调
     * @param position
     */
    void selectByIndex(int position);
}
