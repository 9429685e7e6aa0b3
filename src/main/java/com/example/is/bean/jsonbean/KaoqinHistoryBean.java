/*
 * Gson model for one user's history response. Top-level strings (kaoqinset, its id, username,
 * group name, photo, currentDate) and an int buttonStatus sit beside a recordlist of
 * HisroryItemBean rows, each with site, time, kaoqin and an int flashFlag. Every field reads the
 * JSON key spelled like it. String fields stay null and int fields stay 0 when their key is
 * missing.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KaoqinHistoryBean {
	@SerializedName("kaoqinset")
	private String kaoqinset;
	
	@SerializedName("username")
	private String username;
	
	@SerializedName("kaoqinsetid")
	private String kaoqinsetid;
	
	@SerializedName("currentDate")
	private String currentDate;
	
	@SerializedName("groupname")
	private String groupname;
	
	@SerializedName("photo")
	private String photo;
	
	/**
	 * A primitive int, so a missing key reads back as 0, and that cannot be told apart from an
	 * explicit 0.
	 */
	@SerializedName("buttonStatus")
	private int buttonStatus;
	
	/**
	 * Null when the key is absent, not an empty list, so check it before iterating.
	 */
	@SerializedName("recordlist")
	private ArrayList<HisroryItemBean> recordlist;
	

	public String getKaoqinset() {
		return kaoqinset;
	}

	public void setKaoqinset(String kaoqinset) {
		this.kaoqinset = kaoqinset;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getKaoqinsetid() {
		return kaoqinsetid;
	}

	public void setKaoqinsetid(String kaoqinsetid) {
		this.kaoqinsetid = kaoqinsetid;
	}



	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getButtonStatus() {
		return buttonStatus;
	}

	public void setButtonStatus(int buttonStatus) {
		this.buttonStatus = buttonStatus;
	}

	public ArrayList<HisroryItemBean> getRecordlist() {
		return recordlist;
	}

	public void setRecordlist(ArrayList<HisroryItemBean> recordlist) {
		this.recordlist = recordlist;
	}



	/**
	 * A non-static inner class; building one in code needs an enclosing KaoqinHistoryBean
	 * instance.
	 */
	public class HisroryItemBean {
		
		@SerializedName("site")
		private String site;
		
		@SerializedName("time")
		private String time;
		
		@SerializedName("kaoqin")
		private String kaoqin;
		
		/**
		 * An int flag that defaults to 0 when absent, the same as buttonStatus.
		 */
		@SerializedName("flashFlag")
		private int flashFlag;

		public String getSite() {
			return site;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getKaoqin() {
			return kaoqin;
		}

		public void setKaoqin(String kaoqin) {
			this.kaoqin = kaoqin;
		}

		public int getFlashFlag() {
			return flashFlag;
		}

		public void setFlashFlag(int flashFlag) {
			this.flashFlag = flashFlag;
		}
		
		
	}
}
