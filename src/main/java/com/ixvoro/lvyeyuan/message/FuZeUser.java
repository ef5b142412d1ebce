/*
 * An ID with an FName, both kept as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class FuZeUser {
	public String FName;
	public String ID;
}
