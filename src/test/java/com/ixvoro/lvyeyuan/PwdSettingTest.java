/*
 * Robolectric tests of PwdSetting in its 修改密码 and 设置密码 modes. The screen itself refuses missing,
 * mismatched and weak passwords with toasts, while a wrong old password or a wrong SMS code is
 * refused by the server and shown as an alert. The tests read and write the lisi user's Password
 * straight in the server store. The @After method restores that password so later tests can still
 * log in with it. smsLogin makes the same server calls as an SMS login, puts the result into
 * shared preferences and returns the code so that a test can submit a wrong one.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 设置密码 after an SMS login, 修改密码 from settings or the home page's weak-password prompt. */
@RunWith(RobolectricTestRunner.class)
public class PwdSettingTest extends AppTestBase {

	@After
	public void restorePasswords() {
		// This runs after every test, whether or not the test changed the password.
		setPassword("lisi", "Ls#2024abc");
	}

	private static void setPassword(String name, String pwd) {
		// Every user whose UserName matches gets the new Password.
		server.store().update("users", u -> Store.str(u, "UserName").equals(name), u -> u.addProperty("Password", pwd));
	}

	private static String password(String name) {
		return Store.str(server.store().find("users", "UserName", name), "Password");
	}

	private PwdSetting open(String... extras) {
		Intent intent = new Intent(app, PwdSetting.class);
		// Extras are read as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(PwdSetting.class, intent).setup().get();
	}

	private static void submit(PwdSetting screen, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.et_pwd_old)).setText(old);
		((EditText) screen.findViewById(R.id.et_pwd_new)).setText(pwd);
		((EditText) screen.findViewById(R.id.et_pwd_new2)).setText(again);
		screen.findViewById(R.id.btn_pwd_ok).performClick();
	}

	private MessageResponse call(String op, String... params) {
		MessageRequest req = new MessageRequest(op);
		for (int i = 0; i < params.length; i += 2) {
			req.add(params[i], params[i + 1]);
		}
		return MyHttpReq.GetReturnMsg(req, app);
	}

	private static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null until some alert has been shown, so waitFor can poll it without a
		// NullPointerException.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** 忘记密码 as WjPwdActivity does it: the code sent to the phone logs in; answers the code. */
	private String smsLogin(String phone) {
		// The response's success field holds the string "true" on success.
		assertEquals("true", call("Staff/Staff.asmx/SendCheckCode", "UserName", phone).success);
		// The code is read from the store's sms_codes record for the phone, rather than from any
		// message.
		String code = Store.str(server.store().find("sms_codes", "Phone", phone), "Code");
		MessageResponse resp = call("Staff/Staff.asmx/LoginBySms2", "UserName", phone, "SmsCheckCode", code);
		// If the login fails, the server's message becomes the assertion's failure text.
		assertEquals(resp.message, "true", resp.success);
		UserInfo user = GsonUtil.GsonToBean(resp.message, UserInfo.class);
		// The login response, user id and AccountID are saved to shared preferences, as a real
		// login would leave them, before PwdSetting opens.
		CommonMethod_Share.setToShare(app, "Login_Resp", resp.message);
		CommonMethod_Share.setToShare(app, "User_Id", user.id);
		CommonMethod_Share.setToShare(app, "AccountID", user.AccountID);
		return code;
	}

	@Test
	public void missingMismatchedAndWeakPasswordsAreRefusedOnTheScreen() {
		login("lisi", "Ls#2024abc", 0);
		PwdSetting screen = open("flag", "修改密码");
		submit(screen, "", "Abc#12345", "Abc#12345");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		submit(screen, "Ls#2024abc", "", "");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		submit(screen, "Ls#2024abc", "Abc#12345", "Abc#12346");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// A digits-only password of 6 characters is refused as weak.
		submit(screen, "Ls#2024abc", "123456", "123456");
		assertEquals("密码强度较弱，请用字母、数字和符号组合，至少6位", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// None of the refused attempts changed the stored password.
		assertEquals("Ls#2024abc", password("lisi"));
	}

	@Test
	public void wrongOldPasswordOrWrongCodeIsRefusedByTheServer() {
		login("lisi", "Ls#2024abc", 0);
		PwdSetting screen = open("flag", "修改密码");
		submit(screen, "Ls#wrong1", "Abc#12345", "Abc#12345");
		waitFor(() -> "原密码错误".equals(alertText()));
		assertFalse(screen.isFinishing());

		String code = smsLogin("13800000002");
		// Appending "1" makes the yzm extra a wrong code.
		screen = open("flag", "设置密码", "yzm", code + "1");
		// In 设置密码 mode the old password is left blank, and the refusal comes from the server, not
		// from the local 请输入原密码 check.
		submit(screen, "", "Abc#12345", "Abc#12345");
		waitFor(() -> "验证码错误".equals(alertText()));
		assertFalse(screen.isFinishing());
		assertEquals("Ls#2024abc", password("lisi"));
	}
}
