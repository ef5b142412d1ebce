/*
 * A travel expense entry with TravelDate and TravelPlace, attendance type with Coordinate and
 * Location, work info and many separate cost fields. Every field is a String, so numbers and the
 * IsModify flag must be parsed before use.
 */
package com.ixvoro.lvyeyuan.message;

public class ExpensesTravelInfo {
	public String AddTime;
	public String AddUser;
	public String AddUserName;
	public String AttendanceType;
	public String BGF;
	public String CB;
	public String CCBZ;
	public String CCF;
	public String CCXL;
	public String Coordinate;
	public String DHF;
	public String FJ;
	public String FYCDBM;
	public String FYCDR;
	public String FYCDRID;
	public String FYSM;
	public String GLF;
	public String ID;
	public String IsModify;
	public String Location;
	public String QTFY;
	public String TravelDate;
	public String TravelPlace;
	public String TXRY;
	public String WorkInfo;
	public String YB;
	public String ZSF;
}
