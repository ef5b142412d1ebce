/*
 * Plain data holder with four public string fields, all null until set.
 */
package com.ixvoro.lvyeyuan.message;

public class T_FarmerSmsSub {
	public String BuyCount;
	public String Mobile;
	public String Mu;
	public String RealName;
}
