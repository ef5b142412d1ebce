/*
 * A named entry with its own ID and its parent's ID and name.
 */
package com.ixvoro.lvyeyuan.message;

public class CityEntity {
	public String ID;
	public String Name;
	public String ParentID;
	public String ParentName;
}
