/*
 * An FItemID and FName pair, the same fields as CykhInfo.
 */
package com.ixvoro.lvyeyuan.message;

public class RoleWangDianInfo {
	public String FItemID;
	public String FName;
}
