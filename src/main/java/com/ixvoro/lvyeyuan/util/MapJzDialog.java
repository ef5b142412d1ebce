/*
 * Builds the same spinner-and-text dialog as LoadingDialog, except the message is fixed to
 * 正在加载地图数据... and has no setter.
 */
package com.ixvoro.lvyeyuan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 地图加载提示框（零售商地图取数据时显示）
 */
public class MapJzDialog extends Dialog {

	public MapJzDialog(Context context) {
		super(context);
		// This is requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		layout.addView(new ProgressBar(context));
		TextView tv_msg = new TextView(context);
		tv_msg.setPadding(24, 0, 0, 0);
		tv_msg.setText("正在加载地图数据...");
		layout.addView(tv_msg);
		setContentView(layout);
		// Only touches outside are blocked from dismissing the dialog, and back can still cancel
		// it.
		setCanceledOnTouchOutside(false);
	}
}
