/*
 * Message content, sending user name and SendToUserCount, all held as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class HomeInfoSendSms {
	public String MsgContent;
	public String SendToUserCount;
	public String SendUserName;
}
