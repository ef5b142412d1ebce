/*
 * Plain data holder with seven public string fields; IsManager is a string, not a boolean.
 */
package com.ixvoro.lvyeyuan.message;

public class WangDianOperator {
	public String Duty;
	public String ID;
	public String IsManager;
	public String Mobile;
	public String Name;
	public String Password;
	public String WangDianID;
}
