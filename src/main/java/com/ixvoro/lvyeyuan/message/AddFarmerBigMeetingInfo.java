package com.ixvoro.lvyeyuan.message;

public class AddFarmerBigMeetingInfo {
	public String MeetingAddr;
	public String MeetingName;
	public String MeetingTime;
}
