/*
 * One order line with product IDs, Count, SendCount and remark; Serializable so OrderInfo's
 * ProductList serializes with it.
 */
package com.ixvoro.lvyeyuan.message;

import java.io.Serializable;

public class OrderProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Count;
	public String ProductFItemID;
	public String ProductName;
	public String ProductNumber;
	public String Remark;
	public String SendCount;
}
