/*
 * Loads group members for a silence-whitelist screen and submits changes to that list.
 * getGroupUsers shows loading and asks the chat model. The callback turns each member into a
 * whitelist bean with a pinyin spelling and an initial letter, so the view can group users
 * alphabetically. updateUserWhiteList sends the edited list, and its callback reports the server
 * message.
 */
package com.example.is.presenter;

import com.example.is.R;
import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;
import com.example.is.bean.jsonbean.GroupSilenceWhiteUserJsonBean;
import com.example.is.model.ChatModel;
import com.example.is.model.IChatModel;
import com.example.is.utils.pinyin.PinYinKit;
import com.example.is.view.IChatSilenceWhiteView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.BasePresenter;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChatSilenceWhitePresenter extends BasePresenter<IChatSilenceWhiteView> {

    IChatModel model = new ChatModel();

    private IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean> getGroupCallBack =
            new IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean>() {
        @Override
        public void onSuccess(ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> datas) {
            // Each member is converted in input order, so an empty list still reaches the view as
            // an empty list.
            if (isViewAttached()) {
                getView().hideLoading();
                ArrayList<GroupSilenceWhiteUserJsonBean> re = new ArrayList<>();

                for (ChatGroupDetailsJsonBean.GroupUserJsonBean data : datas) {
                    GroupSilenceWhiteUserJsonBean userJsonBean = new GroupSilenceWhiteUserJsonBean(data);
                    try {
                        // The nickname becomes a pinyin string, and its first character,
                        // upper-cased, is the candidate index letter. For example, a pinyin of
                        // "zhang" gives "Z".
                        String pinyin = PinYinKit.getPingYin(userJsonBean.getNickname());
                        // Empty pinyin gives an empty candidate, which fails the match below and
                        // becomes "#".
                        String s = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();
                        userJsonBean.setPinyin(pinyin);
                        // Only a single letter A to Z is accepted. A first character that is a
                        // digit or symbol, such as "3", is filed under "#".
                        if (s.matches("[A-Z]")) {
                            userJsonBean.setInitialLetter(s.toUpperCase());
                        } else {
                            userJsonBean.setInitialLetter("#");
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        // If the pinyin conversion throws, neither pinyin nor initial letter is
                        // set here, and the check that follows supplies the letter.
                        e.printStackTrace();
                    }
                    // Guarantees every bean sent to the view has a non-empty initial letter,
                    // whatever happened above.
                    if(IsStringUtil.isEmpty(userJsonBean.getInitialLetter())){
                        userJsonBean.setInitialLetter("#");
                    }
                    if(IsStringUtil.isEmpty(userJsonBean.getInitialLetter())){
                        userJsonBean.setPinyin("");
                    }
                    re.add(userJsonBean);
                }
                getView().getUserListSuccess(re);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastMsg(R.string.connection_error);
            }
        }
    };


    private IBaseModel.IBaseCallBackWithStringResultAndToastMsg updateGroupWhiteUserCallBack
            = new IBaseModel.IBaseCallBackWithStringResultAndToastMsg() {
        // Success does not hide loading, so the view's updateUserListSuccess must end it. Both
        // failure forms hide loading after showing the toast.
        @Override
        public void onSuccess(String msg) {
            if (isViewAttached()) {
                getView().updateUserListSuccess(msg);
            }
        }

        @Override
        public void onFail(String msg) {
            if (isViewAttached()) {
                getView().showToastMsg(msg);
                getView().hideLoading();
            }
        }

        @Override
        public void onFail(int code) {
            if (isViewAttached()) {
                getView().showToastMsg(code);
                getView().hideLoading();
            }
        }
    };

    public void getGroupUsers(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, true);
            // Uses the model's whitelist request, not its plain member request, and its result is
            // converted in getGroupCallBack.
            model.getGroupSilenceWhiteUsers(url, map, getGroupCallBack);
        }
    }

    public void updateUserWhiteList(String url, Map<String, Object> map) {
        if (isViewAttached()) {
            getView().showLoading(R.string.loading, true);
            model.updateGroupSilenceWhiteUsers(url, map, updateGroupWhiteUserCallBack);
        }
    }



}
