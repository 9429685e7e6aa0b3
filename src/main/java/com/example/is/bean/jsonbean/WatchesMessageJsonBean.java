/*
 * Gson model of a message between an author and a receiver, each with an id, a name and a photo
 * address, plus the message content.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

public class WatchesMessageJsonBean {
	
	@SerializedName("id")
	private String id; //主键
	
	@SerializedName("authorId")
	private String authorId; //发送者Id
	
	@SerializedName("authorName")
	private String authorName; //发送者姓名
	
	@SerializedName("authorIdPhoto")
	private String authorIdPhoto; //发送者头像地址
	
	@SerializedName("receiverId")
	private String  receiverId ;//接收者Id
	
	@SerializedName("receiverName")
	private String receiverName ;//接收者姓名
	
	@SerializedName("receiverPhoto")
	private String receiverPhoto ;//接收者头像地址
	
	/**
	 * The field msgType is filled from the JSON key "msgContent". The class declares no accessors,
	 * so its private fields are reached only through reflection such as Gson's.
	 */
	@SerializedName("msgContent")
	private String msgType ;//消息内容

}
