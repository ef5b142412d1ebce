/*
 * Plain data holder with five public string fields, all null until set.
 */
package com.ixvoro.lvyeyuan.message;

public class TjcycpInfo {
	public String FFullName;
	public String FFullNumber;
	public String FItemID;
	public String FName;
	public String FNumber;
}
