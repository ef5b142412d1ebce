/*
 * One bill's number, date, customer, department, settle type, user and Amount, as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class SkInfo {
	public String Amount;
	public String BillNo;
	public String CustomerName;
	public String Date;
	public String DeptName;
	public String SettleTypeName;
	public String UserName;
}
