/*
 * Holds header strings and a list of the nested static YX_LXSearch_Sub type. lstSubInfo has no
 * initialiser, so it stays null until assigned.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class YX_LXSearch_Info {
	public List<YX_LXSearch_Sub> lstSubInfo;
	public String LX_No;
	public String LX_Number;
	public String LX_ScanTime;
	public String LX_ScanUser;
	public String Remark;

	public static class YX_LXSearch_Sub {
		public String IsDelete;
		public String WLM;
	}
}
