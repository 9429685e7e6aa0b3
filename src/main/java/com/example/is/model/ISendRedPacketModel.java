/*
 * Declares one request that sends a red packet to a service URL and answers with a map.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface ISendRedPacketModel extends IBaseModel {


    void sendRedPacket(String getSendRedPacketTokenService, Map<String, Object> params, IBaseCallBackWithMapResult default_onSendRedPacketCallBack);

}
