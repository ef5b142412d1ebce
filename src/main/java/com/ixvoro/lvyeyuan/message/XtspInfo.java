/*
 * Plain data holder with two public string fields and no methods.
 */
package com.ixvoro.lvyeyuan.message;

public class XtspInfo {
	public String SP;
	public String ZY;
}
