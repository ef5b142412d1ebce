package com.ixvoro.lvyeyuan.message;

import java.util.List;

/**
 * A user's plan for the current month and day, read from the server and sent back when edited.
 */
public class PlanInfo {
	/**
	 * A plain String rather than a PlanValue, so it has no display flags.
	 */
	public String CcjTarget;
	public DayPlanInfo DayPlan;
	public MonthPlanInfo MonthPlan;

	public static class DayPlanInfo {
		public PlanValue Completion;
		/**
		 * This flag covers the whole day plan, and each PlanValue carries its own.
		 */
		public String IsReadonly;
		public PlanValue Percent;
		public List<PlanDayProduct> PlanDayProductList;
		public List<PlanDayTask> PlanDayTaskList;
		public PlanValue Target;
		public String WorkA1;
		public String WorkLog;
	}

	public static class MonthPlanInfo {
		public PlanValue Completion;
		public String IsShow;
		public PlanValue Percent;
		public PlanValue Target;
	}

	/** A single plan figure (target, completion or percent) with its display flags. */
	public static class PlanValue {
		public String IsReadonly;
		public String IsShow;
		public String Value;
	}
}
