/*
 * Amount and Count for a Name within a DeptName, all strings.
 */
package com.ixvoro.lvyeyuan.message;

public class SkdtjjgInfo {
	public String Amount;
	public String Count;
	public String DeptName;
	public String Name;
}
