/*
 * Per-person daily target rows: name with department, plan and summary reporting state, the target
 * figures, then the work plan and work log.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.message.PlanUserInfo;
import com.ixvoro.lvyeyuan.util.GsonUtil;

/**
 * 人员日目标明细：每人一行，上报情况、目标与完成、工作计划与总结
 */
public class Kssjcx_Adapter extends AAComAdapter<PlanUserInfo> {

	public Kssjcx_Adapter(Context context) {
		super(context, R.layout.kssjcx_item);
	}

	/** userList：人员行的 JSON 数组 */
	public void resetData(String userList) {
		// Parses the JSON into PlanUserInfo rows and reloads them through the base resetData.
		resetData(GsonUtil.GsonToList(userList, PlanUserInfo.class));
	}

	@Override
	public void convert(AAViewHolder holder, PlanUserInfo item) {
		holder.setText(R.id.tv_name, item.UserName + "（" + item.DepartmentName + "）");
		// Only the exact string "1" counts as reported; any other value, including null, shows
		// 未上报.
		holder.setText(R.id.tv_state, "计划：" + ("1".equals(item.IsAddTarget) ? "已上报" : "未上报")
				+ "  总结：" + ("1".equals(item.IsAddCompletion) ? "已上报" : "未上报"));
		holder.setText(R.id.tv_value, "目标：" + item.Target + " 完成：" + item.Completion + " 完成率："
				+ item.Percent);
		holder.setText(R.id.tv_plan, "工作计划：" + item.WorkA1);
		holder.setText(R.id.tv_log, "工作总结：" + item.WorkLog);
	}
}
