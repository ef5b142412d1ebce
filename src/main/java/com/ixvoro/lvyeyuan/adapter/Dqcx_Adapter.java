/*
 * Reuses Zccx_Adapter's row rendering unchanged; only a constructor is declared.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

/**
 * 大区查询结果：行与总裁查询相同（分组标题行和数据行）
 */
public class Dqcx_Adapter extends Zccx_Adapter {

	public Dqcx_Adapter(Context context) {
		super(context);
	}
}
