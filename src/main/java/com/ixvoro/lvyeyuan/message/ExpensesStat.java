/*
 * Amount, Count, UsedAmount and UsedCount are strings, and so is Type, so compare Type as text.
 */
package com.ixvoro.lvyeyuan.message;

/**
 * 一类费用记录的统计（费用统计）：Type 1 出差日志 / 2 业务费用 / 3 其他费用
 */
public class ExpensesStat {
	public String Amount;
	public String Count;
	public String Name;
	public String Type;
	public String UsedAmount;
	public String UsedCount;
}
