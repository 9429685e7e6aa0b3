// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A chat message: kind, body, sender and receiver, state, and extension attributes.
 * A message made for sending gets a local id; the server gives it its final id when it is sent,
 * and the receivers' copies carry that same id.
 */
public class EMMessage implements Parcelable {

    public enum Type {TXT, IMAGE, VOICE, FILE, CMD, CUSTOM}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    /** Messages written into a Parcel in this process, so that reading the Parcel gives the same object. */
    private static final Map<String, EMMessage> PARCELED = new ConcurrentHashMap<>();

    private final Type type;
    private final Direct direct;
    private volatile EMMessageBody body;
    private volatile String msgId;
    private volatile long msgTime;
    private volatile String from;
    private volatile String to;
    private volatile ChatType chatType = ChatType.Chat;
    private volatile Status status = Status.CREATE;
    private volatile boolean unread;
    private volatile EMCallBack messageStatusCallback;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgId = EMChatServer.getInstance().nextId();
        this.msgTime = System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- factories

    /** An empty message to send, from the current user; add its body and set its receiver. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    /** An empty received message, addressed to the current user and unread. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMClient.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    /**
     * An image message, or null when there is no file at imagePath. The server keeps the picture as
     * it is, so sendOriginalImage makes no difference here.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        File file = imagePath == null ? null : new File(imagePath);
        if (file == null || !file.isFile()) {
            return null;
        }
        EMMessage message = createSendMessage(Type.IMAGE);
        message.addBody(new EMImageMessageBody(file));
        message.setTo(to);
        return message;
    }

    /** A voice message of timeLength seconds, or null when there is no file at filePath. */
    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            return null;
        }
        EMMessage message = createSendMessage(Type.VOICE);
        message.addBody(new EMVoiceMessageBody(file, timeLength));
        message.setTo(to);
        return message;
    }

    /** A file message, or null when there is no file at filePath. */
    public static EMMessage createFileSendMessage(String filePath, String to) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            return null;
        }
        EMMessage message = createSendMessage(Type.FILE);
        message.addBody(new EMNormalFileMessageBody(file));
        message.setTo(to);
        return message;
    }

    // ---------------------------------------------------------------- content and addressing

    public Type getType() {
        return type;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** User ids are kept in lower case, as the chat service does. */
    public void setTo(String to) {
        this.to = EMChatServer.norm(to);
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    /** The group for group messages; otherwise the other party. */
    public String conversationId() {
        if (chatType != ChatType.Chat) {
            return to;
        }
        return direct == Direct.SEND ? to : from;
    }

    // ---------------------------------------------------------------- state

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /** Told when the message's send succeeds or fails. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.messageStatusCallback = callback;
    }

    // ---------------------------------------------------------------- attributes

    public void setAttribute(String attribute, String value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, int value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, boolean value) {
        putAttribute(attribute, value);
    }

    public void setAttribute(String attribute, JSONObject value) {
        putAttribute(attribute, value);
    }

    /** @throws HyphenateException when the message has no string attribute of that name */
    public String getStringAttribute(String attribute) throws HyphenateException {
        Object value = getAttribute(attribute);
        if (value instanceof String) {
            return (String) value;
        }
        throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + attribute + " not found");
    }

    public String getStringAttribute(String attribute, String defaultValue) {
        Object value = getAttribute(attribute);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getIntAttribute(String attribute, int defaultValue) {
        Object value = getAttribute(attribute);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Object value = getAttribute(attribute);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * A JSON attribute; a string attribute holding a JSON object is read as one.
     *
     * @throws HyphenateException when there is no such attribute or it is not a JSON object
     */
    public JSONObject getJSONObjectAttribute(String attribute) throws HyphenateException {
        Object value = getAttribute(attribute);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + attribute + " is not a JSON object");
            }
        }
        throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + attribute + " not found");
    }

    private void putAttribute(String attribute, Object value) {
        synchronized (attributes) {
            attributes.put(attribute, value);
        }
    }

    private Object getAttribute(String attribute) {
        synchronized (attributes) {
            return attributes.get(attribute);
        }
    }

    // ---------------------------------------------------------------- used by the chat manager and the server

    EMCallBack getMessageStatusCallback() {
        return messageStatusCallback;
    }

    void setFrom(String from) {
        this.from = EMChatServer.norm(from);
    }

    /** The server has taken the message: final id, server time, sent. */
    void accepted(String serverMsgId, long serverTime) {
        this.msgId = serverMsgId;
        this.msgTime = serverTime;
        if (body instanceof EMFileMessageBody) {
            ((EMFileMessageBody) body).uploaded();
        }
        this.status = Status.SUCCESS;
    }

    /** The copy a receiver gets: same id, time, parties, body and attributes; received and unread. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.chatType = chatType;
        copy.body = body == null ? null : body.copyForReceiver();
        copy.status = Status.SUCCESS;
        copy.unread = true;
        synchronized (attributes) {
            for (Map.Entry<String, Object> e : attributes.entrySet()) {
                Object value = e.getValue();
                if (value instanceof JSONObject) {
                    try {
                        value = new JSONObject(value.toString());
                    } catch (JSONException ignored) {
                        // a JSONObject's own text always parses
                    }
                }
                copy.attributes.put(e.getKey(), value);
            }
        }
        return copy;
    }

    // ---------------------------------------------------------------- Parcelable (within this process)

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String id = msgId;
        PARCELED.put(id, this);
        dest.writeString(id);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            String id = source.readString();
            EMMessage message = PARCELED.get(id);
            return message != null ? message : EMClient.getInstance().chatManager().getMessage(id);
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
