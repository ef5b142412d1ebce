/*
 * Account with its ID, its name and a list of ID/name pairs.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class AccountInfo {
	public String AccountID;
	public String AccountName;
	public List<DqItem> DqList;

	public static class DqItem {
		public String ID;
		public String Name;
	}
}
