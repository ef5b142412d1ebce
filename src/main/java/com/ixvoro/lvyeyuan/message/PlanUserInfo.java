/*
 * Flags and figures alike are strings; IsAddTarget and IsAddCompletion must be compared as text,
 * and Target, Completion and Percent parsed.
 */
package com.ixvoro.lvyeyuan.message;

/**
 * 计划查询的人员行（PlanSearchInfo_KS.UserList 中的一项）：当日是否上报计划、总结，日目标与完成
 */
public class PlanUserInfo {
	public String Completion;
	public String DepartmentName;
	public String IsAddCompletion;
	public String IsAddTarget;
	public String Percent;
	public String Target;
	public String UserName;
	public String WorkA1;
	public String WorkLog;
}
