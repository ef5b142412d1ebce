/*
 * UserList is one String; its PlanUserInfo items must be parsed from it separately.
 */
package com.ixvoro.lvyeyuan.message;

public class PlanSearchInfo_KS {
	public String AddCompletionCount;
	public String AddTargetCount;
	public String UserList;
}
