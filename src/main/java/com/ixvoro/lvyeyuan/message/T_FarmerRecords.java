/*
 * A farmer's record with buy log and call log lists and the last SMS as a nested SmsInfo; Mu is an
 * int while BuyCountAll and Score are strings.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class T_FarmerRecords {
	public String BuyCountAll;
	public String FarmerID;
	public SmsInfo LastSmsInfo;
	public List<T_FarmerBuyRecords> lstBuyLog;
	public List<T_FarmerCallLog> lstCallLog;
	public String Mobile;
	public int Mu;
	public String RealName;
	public String Remark;
	public String Score;
	public String Village;

	public static class SmsInfo {
		public String SendTime;
		public String SmsContent;
	}
}
