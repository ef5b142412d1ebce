/*
 * Three lists of FC_Check_WLM_Sub results, kept apart by the suffixes A, B and C.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class FC_Check_WLM_Main {
	public List<FC_Check_WLM_Sub> lstSub_A;
	public List<FC_Check_WLM_Sub> lstSub_B;
	public List<FC_Check_WLM_Sub> lstSub_C;
}
