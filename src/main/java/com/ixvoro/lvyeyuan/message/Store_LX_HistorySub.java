/*
 * Holds one WLM string; the element type of Store_LX_HistoryInfo.lstSub.
 */
package com.ixvoro.lvyeyuan.message;

public class Store_LX_HistorySub {
	public String WLM;
}
