/*
 * Extends IBaseView with calls for a phone id check message, a kaoqin list map, a daka success
 * message and a uuid to save.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface IMapDakaView extends IBaseView {

    void checkPhoneId(String msg);
    void getDataSucc(Map< String, Object> kaoqinList);
    void dakaSucc(String msg);
    void saveKaoqinUUID(String uuid);
}
