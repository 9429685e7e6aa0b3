/*
 * Orders PersonBean entries by their sort letters, forcing "@" to the front and "#" to the end.
 * Equal letters are resolved by collating names with Locale.CHINA. Two names made only of digits
 * skip the letter logic and are collated under the default locale.
 */
package com.example.is.utils.pinyin;

import android.text.TextUtils;

import com.example.is.bean.setting.PersonBean;

import java.text.Collator;
import java.util.Comparator;

public class PersonBeanComparator implements Comparator<PersonBean> {

	@Override
	public int compare(PersonBean o1, PersonBean o2) {
		if (TextUtils.isDigitsOnly(o1.getName()) && TextUtils.isDigitsOnly(o2.getName())) {
			Comparator<Object> cmp = Collator.getInstance(java.util.Locale.getDefault());
			return cmp.compare(o1.getName(), o2.getName());
		} else {
			// Reached only when the letters differ, so "@" against "M" returns -1 and "#" against
			// "M" returns 1, whichever side each is on.
			if (!TextUtils.equals(o1.getSortLetters(), o2.getSortLetters())
					&& ("@".equals(o1.getSortLetters()) || "#".equals(o2.getSortLetters()))) {
				return -1;
			} else if (!TextUtils.equals(o1.getSortLetters(), o2.getSortLetters())
					&& ("#".equals(o1.getSortLetters()) || "@".equals(o2.getSortLetters()))) {
				return 1;
			} else {
				if (o1.getSortLetters().compareTo(o2.getSortLetters()) != 0) {
					return o1.getSortLetters().compareTo(o2.getSortLetters());
				} else {
					Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
					return cmp.compare(o1.getName(), o2.getName());
				}
			}
		}
	}

}
