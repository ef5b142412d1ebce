/*
 * Holds one WLM string; the element type of LX_Info_Main.lstSubInfo.
 */
package com.ixvoro.lvyeyuan.message;

public class LX_Info_Sub {
	public String WLM;
}
