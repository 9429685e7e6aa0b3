/*
 * Ranks chat groups by a category read from the last "_" segment of each group's description. A
 * null description counts as empty. The checks run in a fixed order: contains "depart", then
 * "allte", then "grade", then "subject", then a segment length of exactly 18, then contains "F".
 * The first check that separates the two groups decides the order, putting the matching group
 * first; if none does, the group names are collated under the default locale.
 */
package com.example.is.utils.pinyin;

import com.hyphenate.chat.EMGroup;

import java.text.Collator;
import java.util.Comparator;

public class ChatGroupComparator implements Comparator<EMGroup> {

	@Override
	public int compare(EMGroup o1, EMGroup o2) {
		Collator instance = Collator.getInstance();
		String description1 = o1.getDescription();
		String description2 = o2.getDescription();
		description2 = description2 == null ? "" : description2;
		// split drops trailing empty parts, so "a_depart_" yields "depart" as its last segment,
		// while an empty description yields a single "" segment that matches no category.
		String[] strings1_group = (description1 == null ? "" : description1).split("_");
		String[] strings2_group = description2.split("_");
		String s1 = strings1_group[strings1_group.length - 1];
		String s2 = strings2_group[strings2_group.length - 1];
		if (s1.contains("depart") && !s2.contains("depart")) {
			return -1;
		} else if (!s1.contains("depart") && s2.contains("depart")) {
			return 1;
		} else if (s1.contains("allte") && !s2.contains("allte")) {
			return -1;
		} else if (!s1.contains("allte") && s2.contains("allte")) {
			return 1;
		} else if (s1.contains("grade") && !s2.contains("grade")) {
			return -1;
		} else if (!s1.contains("grade") && s2.contains("grade")) {
			return 1;
		} else if (s1.contains("subject") && !s2.contains("subject")) {
			return -1;
		} else if (!s1.contains("subject") && s2.contains("subject")) {
			return 1;
		} else if (s1.length() == 18 && s2.length() != 18) {
			return -1;
		} else if (s1.length() != 18 && s2.length() == 18) {
			return 1;
		} else if (s1.contains("F") && !s2.contains("F")) {
			return -1;
		} else if (!s1.contains("F") && s2.contains("F")) {
			return 1;
		} else {
			return instance.compare(o1.getGroupName(), o2.getGroupName());
		}
	}
}
