/*
 * A dialog with no title that shows a spinner beside a message, which setMsg can change while the
 * dialog is shown.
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
 * 加载中提示框
 */
public class LoadingDialog extends Dialog {

	private TextView tv_msg;

	public LoadingDialog(Context context) {
		super(context);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		layout.addView(new ProgressBar(context));
		tv_msg = new TextView(context);
		tv_msg.setPadding(24, 0, 0, 0);
		layout.addView(tv_msg);
		setContentView(layout);
		// Touches outside do not dismiss the dialog, though the back key still can. The paddings
		// above are raw pixels.
		setCanceledOnTouchOutside(false);
	}

	public void setMsg(String msg) {
		tv_msg.setText(msg);
	}
}
