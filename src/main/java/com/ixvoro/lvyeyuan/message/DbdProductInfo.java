/*
 * One product line of DbdInfo: product item ID, name, number and Count as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class DbdProductInfo {
	public String AccountID;
	public String Count;
	public String ProductFItemID;
	public String ProductName;
	public String ProductNumber;
	public String UserID;
}
