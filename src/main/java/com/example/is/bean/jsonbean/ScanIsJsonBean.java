/*
 * Gson model for a scanned code payload: ptName, an int version, encryptionPeople and a data
 * string, each read from the key spelled like its field.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

public class ScanIsJsonBean {

	@SerializedName("ptName")
	private String ptName;

	@SerializedName("version")
	private int version;

	@SerializedName("encryptionPeople")
	private String encryptionPeople;

	@SerializedName("data")
	private String data;

	/**
	 * Static, so Gson neither reads nor writes it. The parsed version field is a separate int that
	 * is 0 when the key is missing, so compare the two explicitly.
	 */
	public static final int SCAN_IS_LOCAL_VERSION = 2;

	public String getPtName() {
		return ptName;
	}

	public void setPtName(String ptName) {
		this.ptName = ptName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getEncryptionPeople() {
		return encryptionPeople;
	}

	public void setEncryptionPeople(String encryptionPeople) {
		this.encryptionPeople = encryptionPeople;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
