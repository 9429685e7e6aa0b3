/*
 * Orders chat friends for display by their initial letter, with "@" pinned first and "#" last.
 * Ties on the letter fall back to a Locale.CHINA collation of user names. When both user names are
 * all digits, the initial letters are ignored and the names are collated under the default locale.
 */
package com.example.is.utils.pinyin;

import android.text.TextUtils;

import com.example.is.bean.chat.ChatFriend;

import java.text.Collator;
import java.util.Comparator;

public class ChatFriendComparator implements Comparator<ChatFriend> {

	@Override
	public int compare(ChatFriend o1, ChatFriend o2) {
		if (TextUtils.isDigitsOnly(o1.getUserName()) && TextUtils.isDigitsOnly(o2.getUserName())) {
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.getDefault());
			return cmp.compare(o1.getUserName(), o2.getUserName());
		} else {
			// Only differing letters reach these branches, so "@" vs "B" yields -1 and "#" vs "B"
			// yields 1, and "@" vs "#" yields -1 from either side.
			if (!TextUtils.equals(o1.getInitialLetter(), o2.getInitialLetter())
					&& ("@".equals(o1.getInitialLetter()) || "#".equals(o2.getInitialLetter()))) {
				return -1;
			} else if (!TextUtils.equals(o1.getInitialLetter(), o2.getInitialLetter())
					&& ("#".equals(o1.getInitialLetter()) || "@".equals(o2.getInitialLetter()))) {
				return 1;
			} else {
				if (o1.getInitialLetter().compareTo(o2.getInitialLetter()) != 0) {
					return o1.getInitialLetter().compareTo(o2.getInitialLetter());
				} else {
					Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
					return cmp.compare(o1.getUserName(), o2.getUserName());
				}
			}
		}
	}

}
