/*
 * One WLM and its WLMType; the element type of FC_Info_Main.lstSubInfo.
 */
package com.ixvoro.lvyeyuan.message;

public class FC_Info_Sub {
	public String WLM;
	public String WLMType;
}
