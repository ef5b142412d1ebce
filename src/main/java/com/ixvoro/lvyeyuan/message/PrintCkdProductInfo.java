/*
 * One product line with Count, SendCount, Price, Amount and RecivedAmount as strings; Serializable
 * so PrintCkdInfo's ProductList serializes whole.
 */
package com.ixvoro.lvyeyuan.message;

import java.io.Serializable;

public class PrintCkdProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String AccountID;
	public String Amount;
	public String Count;
	public String Price;
	public String ProductFItemID;
	public String ProductName;
	public String ProductNumber;
	public String RecivedAmount;
	public String SendCount;
	public String UserID;
}
