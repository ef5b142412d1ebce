/*
 * A list of Account rows, each an account name with amount and bill count.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class SkInfo_Stat {
	public List<Account> AccountList;

	public static class Account {
		public String AccountName;
		public String Amount;
		public String BillCount;
	}
}
