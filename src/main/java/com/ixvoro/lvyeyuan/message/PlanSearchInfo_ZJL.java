/*
 * Day and month PlanItem summaries with product and task SearchField lists; PlanItem has
 * SearchField's fields but is its own type.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class PlanSearchInfo_ZJL {
	public String AddCompletionCount;
	public String AddTargetCount;
	public PlanItem DayPlan;
	public PlanItem MonthPlan;
	public List<SearchField> ProductList;
	public List<SearchField> TaskList;

	public static class PlanItem {
		public String Completion;
		public String Name;
		public String Target;
	}
}
