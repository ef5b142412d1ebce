/*
 * All values are strings, so comparing Sort as text puts "10" before "9".
 */
package com.ixvoro.lvyeyuan.message;

/**
 * 排行的一行（PlanSortInfo.SortList 中的一项）：名次、大区或科室名称、日目标与完成
 */
public class PlanSortItem {
	public String Completion;
	public String Name;
	public String Percent;
	public String Sort;
	public String Target;
}
