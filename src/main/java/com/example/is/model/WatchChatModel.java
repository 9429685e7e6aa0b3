/*
 * Produces a list of 20 chat messages between two fixed users and hands it to the callback before
 * returning. Messages alternate between received text and sent voice, and each message's id is its
 * index.
 */
package com.example.is.model;

import com.example.is.bean.chat.WatchesChatMessage;
import com.example.is.bean.chat.WatchesChatMessageBodyText;
import com.example.is.bean.chat.WatchesChatMessageBodyVoice;
import com.obvalia.base.base.IBaseModel;

import java.util.ArrayList;
import java.util.Map;

public class WatchChatModel implements IWatchesChatModel{

    @Override
    public void getWatchesChatData(String requestUrl, Map<String, Object> params, final IBaseModel.IBaseCallBackWithListResult<WatchesChatMessage> result) {
        ArrayList<WatchesChatMessage> watchesChatMessageList = new ArrayList<>();

        // Even indexes build received text messages and odd indexes build sent voice messages.
        // Indexes 0 to 19 therefore alternate RECEIVE, SEND, starting with RECEIVE.
        for (int i = 0; i < 20; i++){
            WatchesChatMessage message = new WatchesChatMessage();
            // The two users swap the author and receiver roles between the branches, and each
            // user's id, nick and photo stay paired.
            if (i % 2 == 0) {
                //接收方
                message.setId(String.valueOf(i));
                //authorId 发送方用户Id
                message.setAuthorId("68_0057");
                //发送方Nick作者的昵称
                message.setAuthorNick("李明教师");
                message.setAuthorPhoto("http://school.example/isschool/data/isschooldb000002/photo/teacher/1231.jpg?rand=1641898818");
                //receiver接收方用户Id
                message.setReceiverId("1_1118");
                //接收方Nick接收人昵称
                message.setReceiverNick("赵雪教师");
                message.setReceiverPhoto("http://school.example/isschool/data/isschooldb000002/photo/teacher/6086.jpg?rand=1641898818");
                message.setDirect(WatchesChatMessage.Direct.RECEIVE);

                message.setType(WatchesChatMessage.Type.TXT);
                WatchesChatMessageBodyText watchesChatMessageBodyText = new WatchesChatMessageBodyText();
                // The text ends with the index, so message 4 ends with "4".
                watchesChatMessageBodyText.setTextContent("啊哈哈哈哈哈" + i);
                message.setMsgBody(watchesChatMessageBodyText);
            } else {
                //发送方
                message.setId(String.valueOf(i));
                //接收方用户Id
                message.setReceiverId("68_0057");
                //接收方用户Nick接收人昵称
                message.setReceiverNick("李明教师");
                message.setReceiverPhoto("http://school.example/isschool/data/isschooldb000002/photo/teacher/1231.jpg?rand=1641898818");

                //发送方用户Id
                message.setAuthorId("1_1118");
                //发送方Nick作者的昵称
                message.setAuthorNick("赵雪教师");


                message.setAuthorPhoto("http://school.example/isschool/data/isschooldb000002/photo/teacher/6086.jpg?rand=1641898818");
                message.setDirect(WatchesChatMessage.Direct.SEND);

                message.setType(WatchesChatMessage.Type.VOICE);
                WatchesChatMessageBodyVoice watchesChatMessageBodyVoice = new WatchesChatMessageBodyVoice();
                // The voice length is 4000L, and the body carries a local file path with an empty
                // URL.
                watchesChatMessageBodyVoice.setVoiceLength(4000L);
                watchesChatMessageBodyVoice.setVoiceLocalPath("/storage/emulated/0/schoolapp/e8d0f4b3235bc15b8b7bebd26da68b0d/audio/b3235b20220117T134220.amr");
                watchesChatMessageBodyVoice.setVoiceUrl("");
                message.setMsgBody(watchesChatMessageBodyVoice);
            }
            watchesChatMessageList.add(message);
        }
        // The callback runs on the calling thread, before this method returns.
        result.onSuccess(watchesChatMessageList);
    }
}
