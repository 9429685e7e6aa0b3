/*
 * Sets up a chat session for a user of a school server. initChat builds two endpoint URLs from the
 * base address and logs out any different connected chat user. It then asks the server to create
 * or look up the chat account, logs into the chat SDK with the returned credentials, and finally
 * asks the server to initialise the user's group chat. The caller hears the outcome only through
 * IBaseCallBack: onSuccess after the group request succeeds, or at once when the same user is
 * already connected. gotoUserInfo separately opens a web page for one chat member.
 */
package com.example.is.utils.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.jsonbean.IniitChatUserJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * description ： 处理对聊天内容的相关操作
 */
public class ChatOperationUtil {

    /**
     * 初始化用户
     *
     * @param params
     * @param url
     * @param callback
     */
    private static void sendInitUserRequest(Context context, Map<String, Object> params, String url, EMCallBack callback) {
        // The reply is parsed as IniitChatUserJsonBean. Every failure path reports code -200 with
        // the same text, so the caller cannot tell a network failure from a rejected or malformed
        // reply.
        ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                IniitChatUserJsonBean bean = gson.fromJson(s, IniitChatUserJsonBean.class);
                if (bean.getSuccess()) {
                    // The message carries the chat ID and password joined by "@ispt@". For
                    // example, "a1@ispt@p9" splits into ["a1", "p9"]. Pieces after the second are
                    // ignored, and a message without the separator gives one element and takes the
                    // error path.
                    String[] message = bean.getMessage().split("@ispt@");
                    if (message.length >= 2) {
                        String chatId = message[0];
                        String password = message[1];
                        // Writing the credentials into params is how loginEaseChat receives them;
                        // the caller's map is changed as a result.
                        params.put("huanxinID", chatId);
                        params.put("password", password);
                        loginEaseChat(context, params, callback);
                    } else {
                        callback.onError(-200, "init user error");
                    }
                } else {
                    callback.onError(-200, "init user error");
                }
            }

            @Override
            public void onFail(String s, String s1) {
                callback.onError(-200, "init user error");
            }

            @Override
            public void onFail(int i, String e) {
                callback.onError(-200, "init user error");
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double v) {

            }
        });

    }

    /**
     * 初始化学生聊天室
     *
     * @param params
     * @param url
     */
    private static void sendInitGroupRequest(Map<String, Object> params, String url, IBaseModel.IBaseCallBack baseCallBack) {
        // Both IDs are lowercased in place before posting. String.valueOf turns a missing entry
        // into the text "null", which is then sent.
        String userId = String.valueOf(params.get("userid")).toLowerCase();
        String slId = String.valueOf(params.get("slid")).toLowerCase();
        params.put("userid", userId);
        params.put("slid", slId);
        ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                IniitChatUserJsonBean bean = gson.fromJson(s, IniitChatUserJsonBean.class);
                if (bean.getSuccess()) {
                    // The caller is notified before the joined-group list is fetched on a separate
                    // thread. The fetch's outcome, including a HyphenateException that is only
                    // printed, never reaches baseCallBack.
                    baseCallBack.onSuccess();
                    new Thread(() -> {
                        try {
                            EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else {
                    baseCallBack.onFail();
                }
            }

            @Override
            public void onFail(String s, String s1) {
                baseCallBack.onFail();
            }

            @Override
            public void onFail(int i, String e) {
                baseCallBack.onFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double v) {

            }
        });
    }

    /**
     * 登录环信
     *
     * @param params
     * @param callback
     */
    private static void loginEaseChat(Context context, Map<String, Object> params, EMCallBack callback) {
        // Reads back the credentials that sendInitUserRequest stored in params; a missing entry
        // becomes the text "null".
        String huanxinID = String.valueOf(params.get("huanxinID"));
        String password = String.valueOf(params.get("password"));
        EMClient.getInstance().login(huanxinID,
                password,
                new EMCallBack() {@Override
                    public void onSuccess() {
                        //登录成功后加载所有的群组
                        EMClient.getInstance().groupManager().loadAllGroups();
                        //加载所有的单聊群聊会话
                        EMClient.getInstance().chatManager().loadAllConversations();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Manufacturer names are uppercased before matching, so any casing
                        // matches. The Heytap register ID is then bound as the push token, and the
                        // bind result is only logged because the caller has already been told of
                        // success.
                        if(Build.MANUFACTURER.toUpperCase().contains("OPPO")
                                || Build.MANUFACTURER.toUpperCase().contains("ONEPLUS")
                                || Build.MANUFACTURER.toUpperCase().contains("REALME")){
                            EMClient.getInstance().pushManager().bindDeviceToken("YOUR_OPPO_PUSH_APP_KEY", HeytapPushManager.getRegisterID(), new EMCallBack() {
                                @Override
                                public void onSuccess() {
                                    Log.e("register","success = "+HeytapPushManager.getRegisterID());
                                }

                                @Override
                                public void onError(int error, String errorMsg) {
                                    Log.e("register","error: "+errorMsg);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // An error carrying code 200 is passed on as success; any other code and
                        // message go to the caller unchanged.
                        if (code == 200) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(code, error);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        // Each forward here is guarded, so loginEaseChat works with a null
                        // callback.
                        if (callback != null) {
                            callback.onProgress(progress, status);
                        }
                    }
                });
    }

    /**
     * 跳转到用户资料页面
     *
     * @param ip
     * @param chatRoomInfo
     * @param context
     */
    public static void gotoUserInfo(String ip, Map<String, String> chatRoomInfo, Context context) {
        // The page address is the base address plus a path from string resources. The four member
        // values are joined as given into a query fragment, for example
        // "&huanxinID=u1&huanxinNick=…", and passed separately in the "param" extra; a missing key
        // becomes "null".
        String url = ip + context.getString(R.string.method_goto_user_info);
        String huanxinID = String.valueOf(chatRoomInfo.get("huanxinID"));
        String huanxinNick = String.valueOf(chatRoomInfo.get("huanxinNick"));
        String huanxinImg = String.valueOf(chatRoomInfo.get("huanxinImg"));
        String chatGroupId = String.valueOf(chatRoomInfo.get("chatGroupId"));
        String param = "&huanxinID=" + huanxinID
                + "&huanxinNick=" + huanxinNick
                + "&huanxinImg=" + huanxinImg
                + "&chatroomid=" + chatGroupId;
        Intent intent = new Intent(context, ISFirstWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }

    /**
     * 初始化环信用户并登录，然后初始化群组
     *
     * @param context
     * @param ip      学校的ip
     * @param params  学校的信息
     */
    public static void initChat(Context context, String ip, Map<String, Object> params, IBaseModel.IBaseCallBack baseCallBack) {
        // Both endpoints are the base address followed by fixed paths, so ip must already form a
        // valid prefix for them.
        String initChatIP = ip + "/data/phone/chat/huanxinUserInit.json";
        String initChatGroupIP = ip + "/data/phone/chat/inintHuanxinChatRoom.json";
        // sendInitUserRequest adds huanxinID and password to the caller's params, where the
        // callers read them back after success.
        Map<String, Object> logInMap = params;
        // The connected user is expected to be slid and userid joined by an underscore. For
        // example, slid "ab" and userid "7" give "ab_7", which is compared as "AB_7" against the
        // SDK's current user.
        String loginChatUserId = params.get("slid") + "_" + params.get("userid");
        // These puts normalise the three fields to strings inside the caller's map; a missing key
        // stores "null".
        logInMap.put("nickname", String.valueOf(params.get("nickname")));
        logInMap.put("userid", String.valueOf(params.get("userid")));
        logInMap.put("slid", String.valueOf(params.get("slid")));
        // When the same user is already connected, all server calls and the login are skipped.
        if (EMClient.getInstance().isConnected()) {//判断是否已经连接到环信
            if (loginChatUserId.toUpperCase().equals(EMClient.getInstance().getCurrentUser())) {
                //如果是同一个用户，直接使用，不需要进行下面的操作
                if (baseCallBack != null) {
                    baseCallBack.onSuccess();
                }
            } else {
                //需要判断是否之前有用户连接，如果有用户连接的话，首先需要退出，然后再连接
                EMClient.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        //登出成功后，回来注册登录
                        sendInitUserRequest(context, logInMap, initChatIP, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                //用户初始化并登录环信成功后，进行初始化群组的接口调用
                                Map<String, Object> map = new HashMap<>();
                                map.put("userid", String.valueOf(params.get("userid")));
                                map.put("slid", String.valueOf(params.get("slid")));
                                sendInitGroupRequest(map, initChatGroupIP, baseCallBack);
                            }

                            @Override
                            public void onError(int i, String s) {
                                //初始化失败
                                if (baseCallBack != null) {
                                    baseCallBack.onFail();
                                }
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        if(baseCallBack != null){
                            baseCallBack.onFail();
                        }
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });

            }
        } else {
            //未连接到环信，进行接口调用
            sendInitUserRequest(context, logInMap, initChatIP, new EMCallBack() {
                @Override
                public void onSuccess() {
                    //用户初始化并登录环信成功后，进行初始化群组的接口调用
                    Map<String, Object> map = new HashMap<>();
                    map.put("userid", String.valueOf(params.get("userid")));
                    map.put("slid", String.valueOf(params.get("slid")));
                    sendInitGroupRequest(map, initChatGroupIP, baseCallBack);
                }

                @Override
                public void onError(int i, String s) {
                    //初始化失败
                    if (baseCallBack != null) {
                        baseCallBack.onFail();
                    }
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }

    }


}
