/*
 * Builds a progress dialog in code with no title: a vertical layout holding a text line and a
 * horizontal bar whose maximum is 100. Callers pass percentages to setProValue and update the text
 * with setTv.
 */
package com.ixvoro.lvyeyuan;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下载进度框：一行文字（如“正在下载...  35%”）和进度条（0-100）
 */
public class DownLoadDialog extends Dialog {

	private TextView tv;
	private ProgressBar bar;

	public DownLoadDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(30, 30, 30, 30);
		tv = new TextView(context);
		tv.setText(text);
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		root.addView(tv);
		root.addView(bar);
		setContentView(root);
	}

	public void setTv(String text) {
		tv.setText(text);
	}

	public void setProValue(Integer value) {
		// ProgressBar clamps the value to 0–100, and a null Integer cannot be unboxed here.
		bar.setProgress(value);
	}
}
