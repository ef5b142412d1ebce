/*
 * A meeting with address, name, time, state, WangDianID and name, adder and totals, and
 * RetailerItem groups of T_FarmerBuyRecords_Meeting rows.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class T_FarmerBigMeeting {
	public String AddUserId;
	/**
	 * A double here and in each RetailerItem, while the farmer rows hold int counts, so sums need
	 * a type change.
	 */
	public double AllConvertBagCount;
	public String AllFarmerCount;
	public String ID;
	public List<RetailerItem> lstRetailer;
	public String MeetingAddr;
	public String MeetingName;
	public String MeetingTime;
	public String RetailerCount;
	public String State;
	public String WangDianID;
	public String WangDianName;

	public static class RetailerItem {
		public double AllConvertBagCount;
		public String AllMu;
		public String IsConfirm;
		public List<T_FarmerBuyRecords_Meeting> lstFarmer;
	}
}
