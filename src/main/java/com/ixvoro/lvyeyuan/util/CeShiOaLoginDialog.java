/*
 * Shows a dialog with no title, holding name and password fields, and prefills the name from the
 * login name stored by CommonMethod_Share. Each button closes the dialog first and then calls its
 * own listener: OK passes both trimmed texts, and cancel takes no arguments.
 */
package com.ixvoro.lvyeyuan.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ixvoro.lvyeyuan.R;

/**
 * 再次输入登录密码的对话框（工资查询前确认身份）：确定时回调 onText(用户名, 密码)，取消时回调 onCancleText
 */
public class CeShiOaLoginDialog extends Dialog {

	public interface onLick {
		void onText(String ts, String pwd);
	}

	public interface onCancleLick {
		void onCancleText();
	}

	/**
	 * Both listeners are called without a null check, so callers must pass non-null ones.
	 */
	private final onLick okListener;
	private final onCancleLick cancelListener;

	public CeShiOaLoginDialog(Context context, onLick okListener, onCancleLick cancelListener) {
		super(context);
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws if a feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ceshi_oa_login_dialog);
		final EditText et_name = (EditText) findViewById(R.id.et_oalogin_name);
		final EditText et_pwd = (EditText) findViewById(R.id.et_oalogin_pwd);
		// Only the name is prefilled; the password field starts empty each time the dialog is
		// created.
		et_name.setText(CommonMethod_Share.getLoginName(getContext()));
		((Button) findViewById(R.id.btn_oalogin_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so the listener always sees it
				// closed.
				dismiss();
				okListener.onText(CommonClass.getEditText(et_name), CommonClass.getEditText(et_pwd));
			}
		});
		((Button) findViewById(R.id.btn_oalogin_cancle)).setOnClickListener(new View.OnClickListener() {
			// The back key still closes a default Dialog without calling either listener.
			@Override
			public void onClick(View v) {
				dismiss();
				cancelListener.onCancleText();
			}
		});
	}
}
