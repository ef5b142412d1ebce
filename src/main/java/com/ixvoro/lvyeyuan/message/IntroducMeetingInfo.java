/*
 * A meeting's ID, address, name, time and type, all strings.
 */
package com.ixvoro.lvyeyuan.message;

public class IntroducMeetingInfo {
	public String ID;
	public String MeetingAddr;
	public String MeetingName;
	public String MeetingTime;
	public String MeetingType;
}
