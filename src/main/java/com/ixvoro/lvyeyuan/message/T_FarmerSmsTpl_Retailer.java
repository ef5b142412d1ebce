/*
 * Holds an ID and a TplContent as strings, with no methods.
 */
package com.ixvoro.lvyeyuan.message;

public class T_FarmerSmsTpl_Retailer {
	public String ID;
	public String TplContent;
}
