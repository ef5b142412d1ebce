/*
 * Item ID, name and number plus full name and full number; GjcpEntity wraps one of these.
 */
package com.ixvoro.lvyeyuan.message;

public class CycpInfo {
	public String FFullName;
	public String FFullNumber;
	public String FItemID;
	public String FName;
	public String FNumber;
}
