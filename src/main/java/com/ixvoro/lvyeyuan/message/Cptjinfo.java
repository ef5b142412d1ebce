/*
 * Amount, Count and SendCount for a Name and DqName, all kept as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class Cptjinfo {
	public String Amount;
	public String Count;
	public String DqName;
	public String Name;
	public String SendCount;
}
