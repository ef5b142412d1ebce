/*
 * An expense entry like ExpensesBusinessInfo but with no type field; the cost is split over
 * separate fields such as LJ, QT, SDF, YF and ZXF, all strings.
 */
package com.ixvoro.lvyeyuan.message;

public class ExpensesRCInfo {
	public String AddTime;
	public String AddUser;
	public String AddUserName;
	public String ExpensesDate;
	public String FJ;
	public String FYCDBM;
	public String FYCDR;
	public String FYCDRID;
	public String FYSM;
	public String ID;
	public String IsModify;
	public String LJ;
	public String QT;
	public String SDF;
	public String WPLWF;
	public String YF;
	public String ZJ;
	public String ZXF;
}
