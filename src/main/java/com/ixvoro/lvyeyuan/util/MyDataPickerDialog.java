/*
 * A DatePickerDialog that takes a theme argument and adds nothing else. monthOfYear is zero-based,
 * as in the platform dialog.
 */
package com.ixvoro.lvyeyuan.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择框
 */
public class MyDataPickerDialog extends DatePickerDialog {

	public MyDataPickerDialog(Context context, int theme, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
	}
}
