/*
 * Lists the hops of a logistics code, parsed from JSON text. Each hop shows the scan time and a
 * line with the step type, destination and scanning user.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流码检测：物流码的流转记录，每行一步（时间、环节、去向、经手人）
 */
public class Lxcx_wlm_Adapter extends AAComAdapter<Lxcx_wlm_Adapter.LxStep> {

	/** 流转记录的一步 */
	public static class LxStep {
		public String LX_ScanTime;
		public String LX_Type;
		public String LX_Target;
		public String LX_ScanUser;
	}

	public Lxcx_wlm_Adapter(Context context) {
		super(context, R.layout.lxcx_wlm_item);
	}

	/** lstSub：服务器给出的流转记录（JSON 文本） */
	public void resetData(String lstSub) {
		// Empty or null text skips parsing, and a null parse result also becomes an empty list, so
		// the base resetData never receives null.
		List<LxStep> list = TextUtils.isEmpty(lstSub) ? null : GsonUtil.GsonToList(lstSub, LxStep.class);
		resetData(list == null ? new ArrayList<LxStep>() : list);
	}

	@Override
	public void convert(AAViewHolder holder, LxStep item) {
		holder.setText(R.id.tv_lxcx_wlm_item_time, item.LX_ScanTime);
		holder.setText(R.id.tv_lxcx_wlm_item_info, item.LX_Type + "：" + item.LX_Target + "（" + item.LX_ScanUser + "）");
	}
}
