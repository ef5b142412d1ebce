/*
 * Static helpers for a short toast, a one-button alert and a two-button confirm dialog.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 提示框工具：Toast、单按钮提示框、双按钮确认框
 */
public class ShowDialog {

	public interface showTwoBtnfaec {
		/** 第一个按钮（btn1） */
		void Clickpos();

		/** 第二个按钮（btn2） */
		void Clickneg();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showAlert(Context context, String msg) {
		// With a null listener, 确定 only closes the alert.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void showTwoBtn(Context context, String title, String message, String btn1, String btn2,
			final showTwoBtnfaec callback) {
		// btn1 becomes the negative button but calls Clickpos, and btn2 becomes the positive
		// button but calls Clickneg, so the callbacks follow argument order, not the dialog's
		// button roles. Either button also closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(btn1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.Clickpos();
					}
				}).setPositiveButton(btn2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.Clickneg();
					}
				}).show();
	}
}
