/*
 * Gson model holding the chat payment amount, name and validity as strings from keys of the same
 * names. Absent keys leave null.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

public class PayChatJsonBean {
	@SerializedName("chatPayMoney")
	private String chatPayMoney;
	
	@SerializedName("chatPayName")
	private String chatPayName;
	
	@SerializedName("chatPayValidity")
	private String chatPayValidity;

	/**
	 * The amount arrives as a String, so callers must parse it before any arithmetic.
	 */
	public String getChatPayMoney() {
		return chatPayMoney;
	}

	public void setChatPayMoney(String chatPayMoney) {
		this.chatPayMoney = chatPayMoney;
	}

	public String getChatPayName() {
		return chatPayName;
	}

	public void setChatPayName(String chatPayName) {
		this.chatPayName = chatPayName;
	}

	public String getChatPayValidity() {
		return chatPayValidity;
	}

	public void setChatPayValidity(String chatPayValidity) {
		this.chatPayValidity = chatPayValidity;
	}
	
	
}
