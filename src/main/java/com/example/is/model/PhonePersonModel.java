/*
 * Loads address-book data in three steps: the schools visible to a user, the groups in a school,
 * and the people in a chosen group. Each method posts the school and user ids. It adds select_slid
 * only when the caller gives a non-empty value, and treats an empty reply body as a failure.
 * getPhoneList also turns each raw person record into a PersonBean. It fills in the school id,
 * splits the identity labels into icons, and picks an upper-case initial or "#" for alphabetical
 * grouping. The methods keep no shared state.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.PhoneGroupJsonBean;
import com.example.is.bean.jsonbean.PhoneGroupListJsonBean;
import com.example.is.bean.jsonbean.PhoneListJsonBean;
import com.example.is.bean.jsonbean.PhonePersonJsonBean;
import com.example.is.bean.jsonbean.PhoneSchoolJsonBean;
import com.example.is.bean.setting.PersonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.pinyin.PinYinKit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * PhonePersonModel类的作用：通信录网络请求处理
 *
 */

public class PhonePersonModel implements IPhonePersonModel {

    @Override
    public void getPhoneSchoolList(String url, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithListResult<PhoneSchoolJsonBean> callback) {
        // Both ids are sent as text, so any missing key becomes the string "null".
        Map<String,Object> param = new HashMap<>();
        param.put("sl_id",String.valueOf(requestMap.get("sl_id")));
        param.put("userID",String.valueOf(requestMap.get("userID")));
        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String jsonString) {
                // An empty body is rejected before parsing, so Gson never receives empty input
                // here.
                if(jsonString == null || jsonString.equals("")){
                    callback.onFail();
                }else {
                    List<PhoneSchoolJsonBean> list = new Gson().fromJson(jsonString,new TypeToken<List<PhoneSchoolJsonBean>>(){}.getType());
                    // The parsed list is copied into a new ArrayList before being passed on.
                    callback.onSuccess(new ArrayList<>(list));
                }
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                callback.onFail();
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail();
            }
        });
    }

    @Override
    public void getPhoneGroupList(String url, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithListResult<PhoneGroupJsonBean> callback) {
        final Map<String,Object> param = new HashMap<>();
        param.put("sl_id",String.valueOf(requestMap.get("sl_id")));
        param.put("userID",String.valueOf(requestMap.get("userID")));

        // select_slid is added only when it is present and its text is not empty by IsStringUtil;
        // otherwise the server gets no such key.
        if(requestMap.get("select_slid") != null && !IsStringUtil.isEmpty(String.valueOf(requestMap.get("select_slid")))){
            param.put("select_slid",String.valueOf(requestMap.get("select_slid")));
        }

        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String jsonString) {
                if(jsonString == null || jsonString.equals("")){
                    callback.onFail();
                }else {
                    PhoneGroupListJsonBean bean = new Gson().fromJson(jsonString,PhoneGroupListJsonBean.class);
                    // An empty group list counts as a failure here, while getPhoneList returns an
                    // empty list as a success.
                    if(bean == null || bean.getList() == null || bean.getList().size() == 0){
                        callback.onFail();
                    }else {
                        callback.onSuccess(bean.getList());

                    }
                }
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                callback.onFail();
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail();
            }
        });
    }

    @Override
    public void getPhoneList(String url, final Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithListResult<PersonBean> callback) {
        Map<String,Object> param =  new HashMap<>();
        param.put("sl_id",String.valueOf(requestMap.get("sl_id")));
        param.put("userID",String.valueOf(requestMap.get("userID")));
        param.put("subject",String.valueOf(requestMap.get("subject")));
        param.put("subjectId",String.valueOf(requestMap.get("subjectId")));
        // The raw value is compared with "" directly, not through IsStringUtil as in
        // getPhoneGroupList.
        if(requestMap.get("select_slid") != null && !"".equals(requestMap.get("select_slid"))){
            param.put("select_slid",String.valueOf(requestMap.get("select_slid")));
        }

        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String jsonString) {
                if(jsonString == null || jsonString.equals("")){
                    callback.onFail();
                }else {
                    PhoneListJsonBean bean = new Gson().fromJson(jsonString,PhoneListJsonBean.class);
                    // A reply without a list fails, but an empty list succeeds with an empty
                    // result.
                    if(bean == null || bean.getList() == null){
                        callback.onFail();
                    }else {
                        // One list-wide value is copied onto every person built below.
                        int notShowNumberApp = bean.getNotShowNumberApp();
                        ArrayList<PersonBean> list = new ArrayList<>();

                        for (PhonePersonJsonBean b: bean.getList()){
                            PersonBean person = new PersonBean();
                            person.setNotShowNumberApp(notShowNumberApp);

                            // Every person starts with showNumber set to 0.
                            person.setShowNumber(0);
                            person.setId(b.getT_No());
                            person.setName(b.getT_Name());
                            person.setPhone1(b.getT_Mobil1());
                            person.setPhone2(b.getT_Mobil2());
                            person.setShortPhone(b.getT_ShortMobil());
                            person.setPhoto(b.getT_Photo());
                            person.setFriend(b.isFriend());

                            //联系人的学校id
                            if(IsStringUtil.isEmpty(b.getSl_id())){
                                // If the record has no school id, the school id from the request
                                // is used instead.
                                person.setSchoolId(String.valueOf(requestMap.get("sl_id")));
                            }else
                                person.setSchoolId(b.getSl_id());

                            //标题
                            String[] strs = b.getIdentityName().split(";");
                            // Labels are split on ";", so "A;B" gives two icons and "" gives one
                            // empty icon; the length is 0 only for separator-only text such as
                            // ";;".
                            if(strs.length == 0){
                                person.setIconList(new ArrayList<String>());
                            }else {
                                List<String> iconList = new ArrayList<>();
                                Collections.addAll(iconList, strs);
                                person.setIconList(iconList);
                            }
                            //排序字母
                            String pinyin = null;
                            try {
                                // The first letter of the name's pinyin is upper-cased; for
                                // example "zhang" gives "Z", while a name whose pinyin starts with
                                // a digit or symbol gets "#".
                                pinyin = PinYinKit.getPingYin(b.getT_Name());
                                pinyin = pinyin.isEmpty() ? "" : pinyin.substring(0,1);
                                pinyin = pinyin.toUpperCase();
                                if(pinyin.matches("[A-Z]")){
                                    person.setSortLetters(pinyin.toUpperCase());
                                }else {
                                    person.setSortLetters("#");
                                }

                                // 搜索库
                                person.initSearchArray();

                            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                                // If pinyin conversion throws, the sort letter and search array
                                // stay unset, and the check below supplies "#".
                                badHanyuPinyinOutputFormatCombination.printStackTrace();
                            }

                            // This guarantees every person has a sort letter, even after the
                            // exception path.
                            if(IsStringUtil.isEmpty(person.getSortLetters())){
                                person.setSortLetters("#");
                            }

                            list.add(person);

                        }
                        // Persons keep the order in which the server listed them; no sorting is
                        // done here.
                        callback.onSuccess(list);
                    }
                }
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                callback.onFail();
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail();
            }
        });
    }

}
