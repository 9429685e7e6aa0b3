/*
 * Extends IBaseView with a call that passes a password rule bean and one that logs out.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.FlagJsonBean;
import com.obvalia.base.base.IBaseView;

public interface IChangePsdView extends IBaseView {

    void setPwdRule(FlagJsonBean bean);

    void logout();
}
