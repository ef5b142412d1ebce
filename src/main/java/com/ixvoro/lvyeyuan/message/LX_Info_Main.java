/*
 * A record keyed by LX_No with number, scan time and user, target and target ID, remark and
 * LX_Info_Sub items.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.ArrayList;
import java.util.List;

public class LX_Info_Main {
	/**
	 * Starts empty rather than null, so items can be appended at once.
	 */
	public List<LX_Info_Sub> lstSubInfo = new ArrayList<LX_Info_Sub>();
	public String LX_No;
	public String LX_Number;
	public String LX_ScanTime;
	public String LX_ScanUser;
	public String LX_Target;
	public String LX_TargetID;
	public String Remark;
}
