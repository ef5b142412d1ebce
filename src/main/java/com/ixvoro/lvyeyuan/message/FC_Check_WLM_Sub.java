/*
 * One WLM with its WLMType, an Info text and an IsCanSubmit flag string.
 */
package com.ixvoro.lvyeyuan.message;

public class FC_Check_WLM_Sub {
	public String Info;
	public String IsCanSubmit;
	public String WLM;
	public String WLMType;
}
