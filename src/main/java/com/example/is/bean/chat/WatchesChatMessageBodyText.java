/*
 * Text body for a watch chat message; textContent is stored as given and may be null.
 */
package com.example.is.bean.chat;

/**
 * 手表聊天-文本消息体
 */
public class WatchesChatMessageBodyText implements WatchesChatMessageBody {
	private String textContent;

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
}
