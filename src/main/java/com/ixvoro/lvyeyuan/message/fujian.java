/*
 * Plain data holder with four string fields: File, ID, Name and Type.
 */
package com.ixvoro.lvyeyuan.message;

public class fujian {
	public String File;
	public String ID;
	public String Name;
	public String Type;
}
