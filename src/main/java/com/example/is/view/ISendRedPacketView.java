/*
 * Extends IBaseView with two calls, one for a red packet created and one for a red packet sent,
 * each with a map.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface ISendRedPacketView extends IBaseView {

    void createRedPacketSucc(Map< String, Object> data);
    void senRedPacketSucc(Map< String, Object> data);
}
