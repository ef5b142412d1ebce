/*
 * Orders entries by their sort letter with plain String comparison, placing "#" last. Entries that
 * compare equal keep their input order, because Collections.sort is stable.
 */
package com.ixvoro.lvyeyuan.contacts;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModle> {

	public int compare(SortModle o1, SortModle o2) {
		// entries grouped under "#" are placed after all letters
		if (o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return 0;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
