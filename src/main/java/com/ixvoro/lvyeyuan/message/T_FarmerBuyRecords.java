/*
 * One buy log row: farmer, mobile, village, Mu, BuyCount and unit, all as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class T_FarmerBuyRecords {
	public String AddTime;
	public String BuyCount;
	public String FarmerID;
	public String Mobile;
	public String Mu;
	public String ProductUnit;
	public String RealName;
	public String Village;
}
