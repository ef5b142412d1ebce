/*
 * Alias of util.LoadingDialog in the dialog package that adds no behavior.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.content.Context;

/**
 * 加载中提示框（与 util.LoadingDialog 相同）
 */
public class LoadingDialog extends com.ixvoro.lvyeyuan.util.LoadingDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
