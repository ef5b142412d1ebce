/*
 * Wraps one list of YC_Info_Main, which is null until it is assigned.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class YC_Search_Main {
	public List<YC_Info_Main> lstSub_A;
}
