/*
 * One retailer's meeting with its farmer rows; ID is a long and AllConvertBagCount a double, other
 * values strings.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class T_FarmerMeeting {
	public String AddTime;
	public double AllConvertBagCount;
	public String AllMu;
	public long ID;
	public List<T_FarmerBuyRecords_Meeting> lstFarmer;
	public String MeetingName;
	public String RetailerID;
	public String RetailerName;
	public String State;
	public String WangDianID;
	public String WangDianName;
}
