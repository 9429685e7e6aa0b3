/*
 * Collects one Bluetooth temperature reading, a card id and a time through setters, and Gson
 * writes them out as JSON. There are no getters, so Gson reads the fields directly.
 */
package com.example.is.bean.utils;

import com.google.gson.annotations.SerializedName;

/**
 * 蓝牙测温记录，转成json上传
 */
public class BlueTemperatureBean {
	// 体温
	@SerializedName("temperatureValue")
	private String temperatureValue;
	// 卡号
	@SerializedName("cardId")
	private String cardId;
	// 测量时间（毫秒时间戳）
	@SerializedName("date")
	private String date;

	public void setTemperatureValue(String temperatureValue) {
		this.temperatureValue = temperatureValue;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
