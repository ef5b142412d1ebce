/*
 * One SMS send with content, sender, WangDianName, state name, time and a list of T_FarmerSmsSub
 * entries.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class T_FarmerSmsMain {
	public String AddTime;
	public String ID;
	public List<T_FarmerSmsSub> lstMobile;
	public String SendToUserCount;
	public String SendUserName;
	public String SmsContent;
	public String StateName;
	public String WangDianName;
}
