/*
 * A record by LX_No with its Store_LX_HistorySub items; SHState is an int, every other field a
 * string.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class Store_LX_HistoryInfo {
	public List<Store_LX_HistorySub> lstSub;
	public String LX_No;
	public String LX_Number;
	public String LX_ScanTime;
	public String LX_ScanUserDpet;
	public String LX_Target;
	public String Remark;
	public int SHState;
}
