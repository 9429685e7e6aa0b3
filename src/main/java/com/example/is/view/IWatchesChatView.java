/*
 * Extends IBaseView with one call that receives a list of WatchesChatMessage entries.
 */
package com.example.is.view;

import com.example.is.bean.chat.WatchesChatMessage;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IWatchesChatView extends IBaseView {
    void getDataSuccess(ArrayList<WatchesChatMessage> watchesChatMessages);
}
