/*
 * Presenter bound to IFirstFragmentView. It holds a ChatModel as its data source and two model
 * callback fields, which the code shown here never assigns.
 */
package com.example.is.presenter;

import com.example.is.model.ChatModel;
import com.example.is.model.IChatModel;
import com.example.is.view.IFirstFragmentView;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

public class FirstFragmentPresenter extends BasePresenter<IFirstFragmentView>{
    IChatModel model = new ChatModel();

    private IBaseModel.IBaseCallBackWithMapResult initUserCallBack;

    private IBaseModel.IBaseCallBack initGroupCallBack;
}
