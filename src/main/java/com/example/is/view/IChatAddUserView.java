/*
 * Extends IBaseView with one call that receives a list of ChatAddFriend entries.
 */
package com.example.is.view;

import com.example.is.bean.chat.ChatAddFriend;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IChatAddUserView extends IBaseView {
    void getUserListSuccess(ArrayList<ChatAddFriend> groups);
}
