/*
 * lstSubInfo starts as an empty ArrayList of YC_Info_Sub and can take entries at once. The five
 * string fields start null.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.ArrayList;
import java.util.List;

public class YC_Info_Main {
	public List<YC_Info_Sub> lstSubInfo = new ArrayList<YC_Info_Sub>();
	public String LX_Number;
	public String LX_ScanTime;
	public String LX_ScanUserName;
	public String Remark;
	public String YC_No;
}
