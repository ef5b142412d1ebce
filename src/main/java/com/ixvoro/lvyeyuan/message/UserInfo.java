/*
 * CommonMethod_Share rebuilds this from the stored Login_Resp JSON through GsonUtil on every
 * request and reads FName and FMobilePhone from it. UserRoleList holds UserRole entries and is
 * null until set.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

/**
 * The logged-in user as returned by the login service.
 */
public class UserInfo {
	public String AccountID;
	public String ExpertGrade;
	public String FDepartmentID;
	public String FDepartmentName;
	public String FItemID;
	public String FMobilePhone;
	public String FName;
	public String id;
	public String IsSmsAudit;
	public String IsUpdateUDID;
	public String ManageCrops;
	public String NewVersionInfo;
	public String NewVersionUrl;
	public String NextVisitInfo;
	public List<UserRole> UserRoleList;
	public String WarningInfo;
}
