/*
 * A farmer row at a meeting; BuyCount, ConvertBagCount and Mu are ints, so they stay 0 when never
 * set.
 */
package com.ixvoro.lvyeyuan.message;

public class T_FarmerBuyRecords_Meeting {
	public int BuyCount;
	public int ConvertBagCount;
	public String ID;
	public String MeetingMainID;
	public String MeetingType;
	public String Mobile;
	public int Mu;
	public String ProductUnit;
	public String RealName;
	public String RetailerID;
	public String Village;
}
