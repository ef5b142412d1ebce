/*
 * A retailer's name and shop name with its WLM_C_Count string.
 */
package com.ixvoro.lvyeyuan.message;

public class FC_Search_C_Retailer {
	public String RetailerName;
	public String RetailerShopName;
	public String WLM_C_Count;
}
