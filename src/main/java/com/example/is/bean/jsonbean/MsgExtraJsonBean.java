/*
 * Gson model for the extra field of a received push message. It holds only the "isblock" flag,
 * which reads false when the key is absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 极光接收到消息里的extra字段对应的json bean
 * 
 */
public class MsgExtraJsonBean {
	@SerializedName("isblock")
	private boolean isblock;

	public boolean isblock() {
		return isblock;
	}

	public void setIsblock(boolean isblock) {
		this.isblock = isblock;
	}

}
