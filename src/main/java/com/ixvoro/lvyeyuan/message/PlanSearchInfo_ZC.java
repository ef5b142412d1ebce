/*
 * Day and month plans come as SearchField lists, not single items, next to product and task lists
 * and two added counts.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class PlanSearchInfo_ZC {
	public String AddCompletionCount;
	public String AddTargetCount;
	public List<SearchField> DayPlanList;
	public List<SearchField> MonthPlanList;
	public List<SearchField> ProductList;
	public List<SearchField> TaskList;
}
