/*
 * Amount, Count and SendCount for an ID and Name, all as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class Dqtjjginfo {
	public String Amount;
	public String Count;
	public String ID;
	public String Name;
	public String SendCount;
}
