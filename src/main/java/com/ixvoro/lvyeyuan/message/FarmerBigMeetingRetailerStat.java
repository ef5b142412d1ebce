/*
 * BuyCount, FarmerCount and MuCount for one retailer, all as strings here.
 */
package com.ixvoro.lvyeyuan.message;

public class FarmerBigMeetingRetailerStat {
	public String BuyCount;
	public String FarmerCount;
	public String MuCount;
	public String Name;
	public String RetailerID;
}
