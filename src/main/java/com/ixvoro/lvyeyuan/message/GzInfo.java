/*
 * Kk, Sf, Yf and each GzItem Amount are Strings; no arithmetic ties them together in this class.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

/** 一个月的工资：应发、扣款、实发和各项明细（K3/GzInfo.asmx/GzList） */
public class GzInfo {
	public List<GzItem> ItemList;
	public String Kk;
	public String Month;
	public String Sf;
	public String Yf;

	public static class GzItem {
		public String Amount;
		public String Name;
	}
}
