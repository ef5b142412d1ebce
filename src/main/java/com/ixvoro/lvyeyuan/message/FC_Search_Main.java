/*
 * FC_Info_Main records in lstSub_A, FC_Search_C_Retailer rows in lstSub_B, and the A, B and C
 * counts as strings.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class FC_Search_Main {
	public List<FC_Info_Main> lstSub_A;
	public List<FC_Search_C_Retailer> lstSub_B;
	public String WLM_A_Count;
	public String WLM_B_Count;
	public String WLM_C_Count;
}
