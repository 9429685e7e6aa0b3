/*
 * Orders group users by nickname using a Collator for Locale.CHINA. A new collator instance is
 * fetched on every comparison, and nothing else on the user is consulted.
 */
package com.example.is.utils.pinyin;

import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;

import java.text.Collator;
import java.util.Comparator;

public class ChatAtUserComparator implements Comparator<ChatGroupDetailsJsonBean.GroupUserJsonBean> {

	@Override
	public int compare(ChatGroupDetailsJsonBean.GroupUserJsonBean o1, ChatGroupDetailsJsonBean.GroupUserJsonBean o2) {
		Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
		return cmp.compare(o1.getNickname(), o2.getNickname());
	}

}
