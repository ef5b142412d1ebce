/*
 * Plain data holder with two string fields, FItemID and FName.
 */
package com.ixvoro.lvyeyuan.message;

public class WdBean {
	public String FItemID;
	public String FName;
}
