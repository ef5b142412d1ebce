/*
 * Contact entry. SortAdapter groups by the first character of sortLetters, so that value must be
 * set, and non-empty, before the list is shown.
 */
package com.ixvoro.lvyeyuan.contacts;

/**
 * 通讯录中的一个人（Staff/GetTxlList 的一行），sortLetters 为姓名拼音首字母（非字母为 #）
 */
public class SortModle {
	public String FName;
	public String FMobilePhone;
	public String FDepartmentFullName;
	private String sortLetters;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
