/*
 * Plain data holder with a single public string field, TplContent.
 */
package com.ixvoro.lvyeyuan.message;

public class T_FarmerSmsTpl {
	public String TplContent;
}
