/*
 * Plain data holder with five string fields; IsRead is kept as a string.
 */
package com.ixvoro.lvyeyuan.message;

public class Yjxx_Result {
	public String AddTime;
	public String AddUserName;
	public String Content;
	public String IsRead;
	public String Title;
}
