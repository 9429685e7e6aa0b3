/*
 * Gson model for an activity list response. The "result" key holds QuanActivityBean entries, each
 * with id, title, open flag, start and end times, remarks, vote count, a right value, a user id
 * and activity_slid. Every entry field is a String, including the open flag and the vote count.
 * Both classes implement Serializable, so the whole list or a single entry can pass through Java
 * serialization.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动列表bean
 *
 */

public class QuanActivitiesJsonBean implements Serializable {
	/**
	 * The outer class declares no serialVersionUID, so its serialized form uses the computed
	 * default id, while the inner class fixes its id at 1L.
	 */
	@SerializedName("result")
	private ArrayList<QuanActivityBean> result;

	public ArrayList<QuanActivityBean> getResult() {
		return result;
	}

	public void setResult(ArrayList<QuanActivityBean> result) {
		this.result = result;
	}

	/**
	 * A non-static inner class, so serializing one also writes its hidden reference to the
	 * enclosing QuanActivitiesJsonBean. That works only because the outer class is Serializable
	 * too.
	 */
	public class QuanActivityBean implements Serializable {
		/**
		 * Pins the stream id so entries serialized earlier still read back after compatible
		 * changes to this class.
		 */
		private static final long serialVersionUID = 1L;
		@SerializedName("activity_id")
		private String activity_id;

		@SerializedName("activity_title")
		private String activity_title;

		// 1表示开启
		@SerializedName("activity_isopen")
		private String activity_isopen;

		// 活动开始时间 rq
		@SerializedName("activity_starttime")
		private String activity_starttime;

		// 活动截止时间 rq
		@SerializedName("activity_endtime")
		private String activity_endtime;

		// 活动宣言 lssm
		@SerializedName("activity_remarks")
		private String activity_remarks;

		// 获赞总数
		@SerializedName("activity_vote_number")
		private String activity_vote_number;

		// 加入此活动的权限，传地址上去
		@SerializedName("right")
		private String right;

		@SerializedName("activity_userid")
		private String activity_userid;

		// 学校id，判断此活动是否是自己学校的
		@SerializedName("activity_slid")
		private String activity_slid;

		public String getActivity_id() {
			return activity_id;
		}

		public void setActivity_id(String activity_id) {
			this.activity_id = activity_id;
		}

		public String getActivity_title() {
			return activity_title;
		}

		public void setActivity_title(String activity_title) {
			this.activity_title = activity_title;
		}

		/**
		 * The open state is the string "1", so compare with "1".equals(...), which also copes with
		 * a missing key.
		 */
		public String getActivity_isopen() {
			return activity_isopen;
		}

		public void setActivity_isopen(String activity_isopen) {
			this.activity_isopen = activity_isopen;
		}

		public String getActivity_starttime() {
			return activity_starttime;
		}

		public void setActivity_starttime(String activity_starttime) {
			this.activity_starttime = activity_starttime;
		}

		public String getActivity_endtime() {
			return activity_endtime;
		}

		public void setActivity_endtime(String activity_endtime) {
			this.activity_endtime = activity_endtime;
		}

		public String getActivity_remarks() {
			return activity_remarks;
		}

		public void setActivity_remarks(String activity_remarks) {
			this.activity_remarks = activity_remarks;
		}

		/**
		 * The vote count arrives as a String; parse it before arithmetic and expect null when the
		 * key is absent.
		 */
		public String getActivity_vote_number() {
			return activity_vote_number;
		}

		public void setActivity_vote_number(String activity_vote_number) {
			this.activity_vote_number = activity_vote_number;
		}

		public String getRight() {
			return right;
		}

		public void setRight(String right) {
			this.right = right;
		}

		public String getActivity_userid() {
			return activity_userid;
		}

		public void setActivity_userid(String activity_userid) {
			this.activity_userid = activity_userid;
		}

		public String getActivity_slid() {
			return activity_slid;
		}

		public void setActivity_slid(String activity_slid) {
			this.activity_slid = activity_slid;
		}
	}
}
