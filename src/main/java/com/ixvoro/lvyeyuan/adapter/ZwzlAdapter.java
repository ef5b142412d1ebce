/*
 * Shows crop names exactly as SpinnerAdapter shows strings, with nothing overridden.
 */
package com.ixvoro.lvyeyuan.adapter;

import android.content.Context;

/**
 * 作物种类适配器：作物名称列表（Zbzs_zw 只声明了它，作物按行直接排在页面上）
 */
public class ZwzlAdapter extends SpinnerAdapter {

	public ZwzlAdapter(Context context) {
		super(context);
	}
}
