/*
 * CallMobile, CallTime and FeeTime, each stored as a string.
 */
package com.ixvoro.lvyeyuan.message;

public class T_FarmerCallLog {
	public String CallMobile;
	public String CallTime;
	public String FeeTime;
}
