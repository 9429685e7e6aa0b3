/*
 * Declares one request that loads WatchesChatMessage items from a service URL with extra
 * parameters and delivers them as a list.
 */
package com.example.is.model;

import com.example.is.bean.chat.WatchesChatMessage;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IWatchesChatModel extends IBaseModel {
    void getWatchesChatData(String autoRequest_Service, Map<String, Object> plusParams, IBaseCallBackWithListResult<WatchesChatMessage> iBaseCallBackWithListResult);
}
