/*
 * Totals over a list of T_FarmerMeeting entries; only BuyCount is numeric, as a double.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class FarmerMeetingStat {
	public double BuyCount;
	public String FarmerCount;
	public List<T_FarmerMeeting> lstMeeting;
	public String MeetingCount;
	public String MuCount;
}
