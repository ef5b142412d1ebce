package com.ixvoro.lvyeyuan.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvoro.lvyeyuan.R;

/**
 * 公用方法：标题栏、输入框等
 */
public class CommonMethod_1 {

	/** 标题栏：返回按钮关闭当前界面 */
	public static void initTitle(Context context) {
		final Activity activity = (Activity) context;
		Button back = (Button) activity.findViewById(R.id.btn_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/** 标题栏：返回按钮关闭当前界面，返回右侧按钮 */
	public static Button initButtonTitle(Context context) {
		initTitle(context);
		return (Button) ((Activity) context).findViewById(R.id.btn_title_exit);
	}

	/** 标题栏（首页）：不显示返回和右侧按钮 */
	public static void initMainWithoutTitle(Context context) {
		Activity activity = (Activity) context;
		activity.findViewById(R.id.btn_title_back).setVisibility(View.GONE);
		activity.findViewById(R.id.btn_title_exit).setVisibility(View.GONE);
	}

	public static String getStrFrEdit(EditText editText) {
		return editText.getText().toString().trim();
	}
}
