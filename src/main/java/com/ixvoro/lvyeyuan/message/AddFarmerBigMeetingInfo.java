/*
 * Carries a meeting's address, name and time together with its list of retailer entries.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class AddFarmerBigMeetingInfo {
	public String MeetingAddr;
	public String MeetingName;
	public String MeetingTime;
	public List<AddFarmerBigMeetingRetailerInfo> lstRetailer;
}
