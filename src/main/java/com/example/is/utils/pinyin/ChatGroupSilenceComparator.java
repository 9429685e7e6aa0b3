/*
 * Sorts silence-whitelist users, placing entries whose initial letter is "@" first and "#" last,
 * and otherwise ordering by the letter's natural string order. Ties are broken by Locale.CHINA
 * collation of nicknames. If both nicknames consist only of digits, they are collated under the
 * default locale instead and the letters are not consulted.
 */
package com.example.is.utils.pinyin;

import android.text.TextUtils;

import com.example.is.bean.jsonbean.GroupSilenceWhiteUserJsonBean;

import java.text.Collator;
import java.util.Comparator;

public class ChatGroupSilenceComparator implements Comparator<GroupSilenceWhiteUserJsonBean> {

	@Override
	public int compare(GroupSilenceWhiteUserJsonBean o1, GroupSilenceWhiteUserJsonBean o2) {
		if (TextUtils.isDigitsOnly(o1.getNickname()) && TextUtils.isDigitsOnly(o2.getNickname())) {
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.getDefault());
			return cmp.compare(o1.getNickname(), o2.getNickname());
		} else {
			// These branches run only when the letters differ, so, for example, "@" vs "K" gives
			// -1, "#" vs "K" gives 1 and "@" vs "#" gives -1.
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
					return cmp.compare(o1.getNickname(), o2.getNickname());
				}
			}
		}
	}

}
