/*
 * Holds three lists of YC_Check_WLM_Sub, each null until it is assigned.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class YC_Check_WLM_Main {
	public List<YC_Check_WLM_Sub> lstSub_DJ;
	public List<YC_Check_WLM_Sub> lstSub_YC;
	public List<YC_Check_WLM_Sub> lstSub_ZC;
}
