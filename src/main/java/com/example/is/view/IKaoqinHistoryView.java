/*
 * Extends IBaseView with a success call carrying a KaoqinHistoryBean, a failure call, and a call
 * that saves a uuid.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.KaoqinHistoryBean;
import com.obvalia.base.base.IBaseView;

public interface IKaoqinHistoryView extends IBaseView {

    void getDataSucc(KaoqinHistoryBean json);

    void getDataFailed();

    void saveKaoqinUUID(String uuid);
}
