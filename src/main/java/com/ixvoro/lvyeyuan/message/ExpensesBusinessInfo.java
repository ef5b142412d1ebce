/*
 * One expense entry with date and type, the FY-prefixed fields, FJ, remark, and who added it and
 * when. Every field, IsModify included, is a String.
 */
package com.ixvoro.lvyeyuan.message;

public class ExpensesBusinessInfo {
	public String AddTime;
	public String AddUser;
	public String AddUserName;
	public String ExpensesDate;
	public String ExpensesType;
	public String FJ;
	public String FYBM;
	public String FYCDR;
	public String FYCDRID;
	public String FYCP;
	public String FYJE;
	public String FYWD;
	public String ID;
	public String IsModify;
	public String Remark;
}
