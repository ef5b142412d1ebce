/*
 * One WLM with product name, target and type details; lstSub is a single String.
 */
package com.ixvoro.lvyeyuan.message;

public class Lxcx_wlm_info_bean {
	public String lstSub;
	public String ProductName;
	public String WLM;
	public String WLMTarget;
	public String WLMType;
	public String WLMTypeInfo;
}
