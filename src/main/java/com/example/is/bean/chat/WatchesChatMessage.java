/*
 * Mutable model of one watch chat message: sender and receiver identity, a direction, a type and a
 * body. The type enum and the body's concrete class are separate fields, so a TXT message is meant
 * to carry a text body and a VOICE message a voice body, but nothing here enforces that pairing.
 * Code that casts msgBody relies on the two being set in step. direct and type stay null until
 * set.
 */
package com.example.is.bean.chat;

/**
 * 手表聊天的一条消息
 */
public class WatchesChatMessage {

	/**
	 * 消息方向，SEND：发送人，RECEIVE：接收人
	 */
	public enum Direct {
		SEND, RECEIVE
	}

	/**
	 * 消息类型
	 */
	public enum Type {
		TXT, VOICE
	}

	private String id;
	// 发送方用户Id
	private String authorId;
	private String authorNick;
	private String authorPhoto;
	// 接收方用户Id
	private String receiverId;
	private String receiverNick;
	private String receiverPhoto;
	/**
	 * direct is stored independently of authorId and receiverId; nothing here derives one from the
	 * other.
	 */
	private Direct direct;
	private Type type;
	/**
	 * Typed by the WatchesChatMessageBody interface, so it can hold any implementation, such as
	 * the text or voice body.
	 */
	private WatchesChatMessageBody msgBody;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorNick() {
		return authorNick;
	}

	public void setAuthorNick(String authorNick) {
		this.authorNick = authorNick;
	}

	public String getAuthorPhoto() {
		return authorPhoto;
	}

	public void setAuthorPhoto(String authorPhoto) {
		this.authorPhoto = authorPhoto;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverNick() {
		return receiverNick;
	}

	public void setReceiverNick(String receiverNick) {
		this.receiverNick = receiverNick;
	}

	public String getReceiverPhoto() {
		return receiverPhoto;
	}

	public void setReceiverPhoto(String receiverPhoto) {
		this.receiverPhoto = receiverPhoto;
	}

	public Direct getDirect() {
		return direct;
	}

	public void setDirect(Direct direct) {
		this.direct = direct;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public WatchesChatMessageBody getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(WatchesChatMessageBody msgBody) {
		this.msgBody = msgBody;
	}
}
