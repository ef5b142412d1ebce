/*
 * Amount, bill count and received amount for a DeptName and DqName, all as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class CkList_Stat_ZJL {
	public String Amount;
	public String BillCount;
	public String DeptName;
	public String DqName;
	public String RecivedAmount;
}
