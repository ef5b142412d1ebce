/*
 * One meeting's summary with its FarmerBigMeetingRetailerStat rows; BuyCount is a double here, but
 * each row's BuyCount is a String.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class FarmerBigMeetingStat {
	public double BuyCount;
	public String FarmerCount;
	public String ID;
	public List<FarmerBigMeetingRetailerStat> lstRetailerStat;
	public String MeetingAddr;
	public String MeetingName;
	public String MeetingTime;
	public String RetailerCount;
	public String WangDianName;
}
