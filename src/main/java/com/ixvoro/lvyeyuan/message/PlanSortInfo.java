/*
 * Overall target, completion and counts; SortList is one String holding PlanSortItem rows.
 */
package com.ixvoro.lvyeyuan.message;

public class PlanSortInfo {
	public String AddCompletionCount;
	public String AddTargetCount;
	public String Completion;
	public String SortList;
	public String Target;
}
