/*
 * A record keyed by FC_No with three LX_Number fields, scan time and user, remark and its
 * FC_Info_Sub items.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.ArrayList;
import java.util.List;

public class FC_Info_Main {
	public String FC_No;
	/**
	 * Starts empty rather than null, so items can be appended at once.
	 */
	public List<FC_Info_Sub> lstSubInfo = new ArrayList<FC_Info_Sub>();
	public String LX_NumberA;
	public String LX_NumberB;
	public String LX_NumberC;
	public String LX_ScanTime;
	public String LX_ScanUserName;
	public String Remark;
}
