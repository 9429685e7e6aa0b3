/*
 * Extends IBaseView with a call that receives ChatFriend entries and a call that ends the refresh
 * state.
 */
package com.example.is.view;

import com.example.is.bean.chat.ChatFriend;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IFriendListView extends IBaseView {

    void setPhonePersonList(ArrayList<ChatFriend> result);

    void finishRefreshing();

}
