/*
 * Holds six string fields, so the count-named values must be parsed before any arithmetic.
 */
package com.ixvoro.lvyeyuan.message;

public class WangDianInfo {
	public String FarmerCount;
	public String FItemID;
	public String FName;
	public String ManagerName;
	public String MuCount;
	public String RetailerCount;
}
