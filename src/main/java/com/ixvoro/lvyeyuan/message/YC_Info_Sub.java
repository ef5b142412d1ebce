/*
 * Plain data holder with two string fields, WLM and WLMType.
 */
package com.ixvoro.lvyeyuan.message;

public class YC_Info_Sub {
	public String WLM;
	public String WLMType;
}
