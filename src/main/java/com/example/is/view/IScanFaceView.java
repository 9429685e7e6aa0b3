/*
 * Extends IBaseView with a success call that carries a ScanFaceJsonBean and a failure call with no
 * data.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.ScanFaceJsonBean;
import com.obvalia.base.base.IBaseView;

public interface IScanFaceView  extends IBaseView {
    void getDataSucc(ScanFaceJsonBean json);

    void getDataFailed();

}
