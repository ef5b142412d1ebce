/*
 * Each DqPlan repeats the two outer count fields and adds a single DayPlan SearchField plus
 * product and task SearchField lists.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

/**
 * 各区日目标明细：全部上报人数和每个大区的日目标、关键产品、关键事项
 */
public class PlanSearchInfo_GQ {
	public String AddCompletionCount;
	public String AddTargetCount;
	public List<DqPlan> DqList;

	public static class DqPlan {
		public String AddCompletionCount;
		public String AddTargetCount;
		public SearchField DayPlan;
		public String Name;
		public List<SearchField> ProductList;
		public List<SearchField> TaskList;
	}
}
