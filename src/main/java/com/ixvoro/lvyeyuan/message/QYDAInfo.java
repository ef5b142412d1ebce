/*
 * A person's record with name, sex, birthday, phones, place fields, hobby, and adding and managing
 * users with IDs, plus DHS, FGMJ, SHQ and ZYZW. All are strings, IsUseSmartPhone included.
 */
package com.ixvoro.lvyeyuan.message;

public class QYDAInfo {
	public String AddUser;
	public String AddUserID;
	public String BirthDay;
	public String City;
	public String County;
	public String DHS;
	public String FGMJ;
	public String Hobby;
	public String ID;
	public String IsUseSmartPhone;
	public String ManagerUser;
	public String ManagerUserID;
	public String Mobile;
	public String Name;
	public String Sex;
	public String SHQ;
	public String Tel;
	public String Type;
	public String Village;
	public String ZYZW;
}
