package com.ixvoro.lvyeyuan.dialog;

import android.content.Context;

/**
 * 自定义提示框（与 MyAlertDialog 相同：标题、内容和按钮在 show 之前设置）
 */
public class ZdyDialog extends MyAlertDialog {

	/**
	 * Only forwards to MyAlertDialog; set its content before show.
	 */
	public ZdyDialog(Context context) {
		super(context);
	}
}
