/*
 * Only an FItemID and FName pair, both kept as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class CykhInfo {
	public String FItemID;
	public String FName;
}
