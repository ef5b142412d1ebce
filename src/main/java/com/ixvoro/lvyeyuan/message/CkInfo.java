/*
 * One bill's header, with number, customer, date, department, pay type, user and amounts as
 * strings, and its product lines as PrintCkdProductInfo entries.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class CkInfo {
	public String Amount;
	public String BillNo;
	public String CustomerName;
	public String Date;
	public String DeptName;
	public String PayTypeName;
	public List<PrintCkdProductInfo> ProductList;
	public String RecivedAmount;
	public String UserName;
}
