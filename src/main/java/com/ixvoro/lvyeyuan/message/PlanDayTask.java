/*
 * A task name with Target and Completion and an IsNeedTarget flag string.
 */
package com.ixvoro.lvyeyuan.message;

public class PlanDayTask {
	public String Completion;
	public String IsNeedTarget;
	public String Target;
	public String TaskName;
}
