/*
 * Extends IBaseView with an upload success call, an upload failure call with a message, and a call
 * that passes fetched KaoqinPlaceBean places.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.DakaMapJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface ISetKaoqinPlaceView extends IBaseView {

    void uploadDataSuccess();
    void uploadDataFail(String msg);
    void getPlaceSucc(ArrayList<DakaMapJsonBean.KaoqinPlaceBean> datas);
}
