/*
 * Checks the new password locally, then posts UpdatePassword through MyAsyncTask and, on success,
 * updates the stored passwords and closes. The flag extra decides the mode: only 修改密码 shows and
 * sends the old password, while any other flag hides that field and sends the verification code
 * instead. validate must pass before submit runs, and submit reads the fields again itself.
 */
package com.ixvoro.lvyeyuan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.DESUtil;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;

/**
 * 设置/修改密码。
 * flag=设置密码：验证码登录（WjPwdActivity）后设置新密码，yzm 为登录用的验证码，成功后回到登录界面用新密码登录；
 * flag=修改密码：系统设置或首页弱密码提示（sy=首页）进入，输入原密码和新密码。
 */
public class PwdSetting extends ActivityBase {

	private String flag, yzm, sy;
	private EditText et_old, et_new, et_new2;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pwd_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		flag = getIntent().getStringExtra("flag");
		yzm = getIntent().getStringExtra("yzm");
		sy = getIntent().getStringExtra("sy");
		((TextView) findViewById(R.id.tv_title_show)).setText(flag);
		CommonMethod_1.initTitle(this);

		et_old = (EditText) findViewById(R.id.et_pwd_old);
		et_new = (EditText) findViewById(R.id.et_pwd_new);
		et_new2 = (EditText) findViewById(R.id.et_pwd_new2);
		btn_ok = (Button) findViewById(R.id.btn_pwd_ok);
		// 设置密码时已用验证码验证过身份，不需要原密码
		et_old.setVisibility(isChange() ? View.VISIBLE : View.GONE);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					submit();
				}
			}
		});
	}

	/**
	 * Exact match on 修改密码; any other flag value, including null, counts as setting a password.
	 */
	private boolean isChange() {
		return "修改密码".equals(flag);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: old
	 * password (change mode only), new password present, both entries equal, strength not 弱.
	 */
	private boolean validate() {
		String pwd = CommonClass.getEditText(et_new);
		if (isChange() && TextUtils.isEmpty(CommonClass.getEditText(et_old))) {
			ShowDialog.showToast(this, "请输入原密码");
			return false;
		}
		if (TextUtils.isEmpty(pwd)) {
			ShowDialog.showToast(this, "请输入新密码");
			return false;
		}
		if (!pwd.equals(CommonClass.getEditText(et_new2))) {
			ShowDialog.showToast(this, "两次输入的密码不一致");
			return false;
		}
		// 首页会提示弱密码，这里不接受弱密码
		if ("弱".equals(CommonClass.checkPassword(pwd))) {
			ShowDialog.showToast(this, "密码强度较弱，请用字母、数字和符号组合，至少6位");
			return false;
		}
		return true;
	}

	private void submit() {
		final String pwd = CommonClass.getEditText(et_new);
		MessageRequest req = new MessageRequest("Staff/Staff.asmx/UpdatePassword");
		req.add("UserID", CommonMethod_Share.getUserId(this));
		// Only one of the two credentials carries content. Change mode sends the old password and
		// an empty code. Set mode sends an empty old password and the yzm code, or an empty string
		// when that extra was missing.
		req.add("OldPassword", isChange() ? CommonClass.getEditText(et_old) : "");
		req.add("SmsCheckCode", isChange() || yzm == null ? "" : yzm);
		req.add("NewPassword", pwd);
		new MyAsyncTask(this, true, "正在提交...") {
			@Override
			protected void onSuccess(String obj) {
				savePwd(pwd);
				if (isChange()) {
					ShowDialog.showToast(PwdSetting.this, "密码修改成功");
					// The result is set only when the screen was opened from the home screen's
					// weak-password prompt, so that caller sees RESULT_OK when it regains control.
					if ("首页".equals(sy)) {
						setResult(RESULT_OK);
					}
				} else {
					// 回到登录界面，用新密码登录
					ShowDialog.showToast(PwdSetting.this, "密码设置成功，请用新密码登录");
					ScreenManager.getScreenManager().deleteUpActivity("WjPwdActivity");
				}
				finish();
			}

			@Override
			protected void onError() {
			}
		}.execute(req);
	}

	/** 工资查询和弱密码提示用明文密码；记住的密码换成新的 */
	private void savePwd(String pwd) {
		CommonMethod_Share.setToShare(this, "Login_Pwd_WJM", pwd);
		// The encrypted copy is replaced only when one is already stored; if encoding throws, the
		// old value stays.
		if (!TextUtils.isEmpty(CommonMethod_Share.getFrShare(this, "Login_Pwd"))) {
			try {
				CommonMethod_Share.setToShare(this, "Login_Pwd", DESUtil.encode(pwd));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
