/*
 * Drives the login screen, the SMS login, password setting and the update prompt through their
 * views. Assertions check the screen or service started next, the stored role, and the tiles shown
 * on Main. Several tests change server data: one sets a new password, others insert a newer app
 * version. restore puts both back after each test so later logins behave as seeded. The update
 * tests register package details for the download path and a signature for the installed app, so
 * the downloaded file's signature either matches or differs.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Login (the launcher): roles, refusals, 记住密码, the line switch, 忘记密码 (SMS login), the app update. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StartTestBase {

	@After
	public void restore() {
		// The SMS test gives user 1003 the password Ww#2024abc's replacement Ww#2025new. Without
		// this reset, later wangwu logins would fail.
		server.store().update("users", u -> Store.str(u, "UserID").equals("1003"), u -> u.addProperty("Password", "Ww#2024abc"));
		// Removes every version row except 5.9, including the 6.0 rows the update tests insert.
		// Left in place, they would bring up the update prompt on later logins.
		server.store().delete("app_versions", v -> !Store.str(v, "Version").equals("5.9"));
	}

	/**
	 * Does not settle, so callers either wait on the outcome themselves or follow the started
	 * screen.
	 */
	private static void submit(Login login, String name, String pwd) {
		type(login, R.id.username, name);
		type(login, R.id.password, pwd);
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void pick(ChoseRoles roles, int row) {
		ListView lv = roles.findViewById(R.id.listview);
		// Builds the row's view straight from the adapter instead of scrolling it into sight.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	@Test
	public void oneRoleOpensMainWithThatRolesTiles() {
		Login login = launch();
		submit(login, "wangwu", "Ww#2024abc");
		// A user with one role goes straight to Main, Login finishes, and AAAService is started.
		Main main = follow(login);
		assertTrue(login.isFinishing());
		assertEquals(AAAService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("4", CommonMethod_Share.getUserRole(app).RoleID);
		waitLoaded(main);
		assertEquals("欢迎您，王五[财务部]", ((TextView) main.findViewById(R.id.tv_info)).getText().toString());
		// Role 4 shows no tiles in fram2, only in fram4.
		assertEquals(Collections.emptyList(), tiles(main, R.id.fram2));
		assertEquals(Arrays.asList("各区日目标明细", "全员查询", "出差日志", "业务费用", "其他费用", "费用统计", "协同审批", "通讯录"),
				tiles(main, R.id.fram4));
	}

	@Test
	public void severalRolesAreChosenThenSwitchedFromDailyOffice() {
		Login login = launch();
		submit(login, "lisi", "Ls#2024abc");
		ChoseRoles roles = follow(login);
		// With several roles, Login stays open behind the role chooser.
		assertFalse(login.isFinishing());
		// Row 1 is role 6, and that role is stored before Main starts.
		pick(roles, 1);
		assertEquals("6", CommonMethod_Share.getUserRole(app).RoleID);
		Main main = follow(roles);
		assertTrue(roles.isFinishing());
		waitLoaded(main);
		assertEquals("欢迎您，李四[网点主管]", ((TextView) main.findViewById(R.id.tv_info)).getText().toString());
		assertEquals(Arrays.asList("购买登记", "农民会", "势能大会", "转介绍表", "网点管理", "零售商管理", "流向登记", "物流码检测", "网点调拨"),
				tiles(main, R.id.fram2));

		// Only this user with several roles gets 角色切换; wangwu's fram4 list ends at 通讯录.
		assertEquals(Arrays.asList("出差日志", "业务费用", "其他费用", "费用统计", "协同审批", "通讯录", "角色切换"),
				tiles(main, R.id.fram4));
		tap(main.findViewById(R.id.gv_kqgl), "角色切换");
		ChoseRoles again = follow(main);
		// Row 0 is role 3, whose tiles sit in fram3 rather than fram2.
		pick(again, 0);
		assertEquals("3", CommonMethod_Share.getUserRole(app).RoleID);
		Main manager = follow(again);
		waitLoaded(manager);
		assertEquals(Collections.emptyList(), tiles(manager, R.id.fram2));
		assertEquals(Arrays.asList("订单上报", "订单查询", "出库单查询", "出库单统计", "收款单查询", "收款单统计", "区片开单", "产品统计",
				"区片调拨", "常用产品管理", "常用客户管理"), tiles(manager, R.id.fram3));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		Login login = launch();
		// Empty fields are refused by toast in order, username first. The wrong password is
		// refused by the server's alert, and no screen starts.
		submit(login, "", "Ls#2024abc");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submit(login, "lisi", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		submit(login, "lisi", "Ls#2024abd");
		waitFor(() -> "用户名或密码错误".equals(alertText()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void passwordIsKeptForTheNextStartOnlyWhen记住密码IsChecked() {
		Login login = launch();
		((CheckBox) login.findViewById(R.id.cb_pwd)).setChecked(true);
		submit(login, "wangwu", "Ww#2024abc");
		next(login);
		// A new Login reads back the saved name, password and box state.
		login = launch();
		assertEquals("wangwu", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("Ww#2024abc", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.cb_pwd)).isChecked());

		((CheckBox) login.findViewById(R.id.cb_pwd)).setChecked(false);
		// The fields are still filled from the last start. Logging in with the box cleared keeps
		// the name but drops the saved password.
		login.findViewById(R.id.btn_login).performClick();
		next(login);
		login = launch();
		assertEquals("wangwu", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.cb_pwd)).isChecked());
	}

	@Test
	public void lineSwitchChangesTheLineAndBack() {
		Login login = launch();
		TextView line = login.findViewById(R.id.tv_xlqh);
		assertEquals("移动联通", line.getText().toString());
		// Each click swaps between the two lines and stores the choice under HTTP_Name, which a
		// new Login shows.
		line.performClick();
		assertEquals("线路切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("省外电信", CommonMethod_Share.getFrShare(app, "HTTP_Name"));
		assertEquals("省外电信", ((TextView) launch().findViewById(R.id.tv_xlqh)).getText().toString());
		// A second click returns to the first line.
		line.performClick();
		assertEquals("移动联通", line.getText().toString());
		assertEquals("移动联通", CommonMethod_Share.getFrShare(app, "HTTP_Name"));
	}

	/** 忘记密码: the code sent to the phone logs in, PwdSetting sets a new password, Login takes it. */
	@Test
	public void smsLoginSetsAPasswordThatLoginTakes() {
		Login login = launch();
		login.findViewById(R.id.tv_login_forgetpwd).performClick();
		WjPwdActivity sms = follow(login);
		type(sms, R.id.et_wjpwd_phone, "13800000003");
		sms.findViewById(R.id.btn_wjpwd_getyzm).performClick();
		// The get-code button turns disabled once the code request succeeds, and only then is the
		// code read from sms_codes.
		waitFor(() -> !sms.findViewById(R.id.btn_wjpwd_getyzm).isEnabled());
		type(sms, R.id.et_wjpwd_yzm, Store.str(server.store().find("sms_codes", "Phone", "13800000003"), "Code"));
		sms.findViewById(R.id.btn_wjpwd_login).performClick();
		PwdSetting set = follow(sms);
		// PwdSetting is opened with the flag extra "设置密码".
		assertEquals("设置密码", set.getIntent().getStringExtra("flag"));
		type(set, R.id.et_pwd_new, "Ww#2025new");
		type(set, R.id.et_pwd_new2, "Ww#2025new");
		set.findViewById(R.id.btn_pwd_ok).performClick();
		waitFor(set::isFinishing);
		// Saving the password finishes both the setting screen and the SMS screen.
		assertTrue(sms.isFinishing());

		submit(login, "wangwu", "Ww#2025new");
		// Login now accepts the new password and goes to Main.
		assertEquals(Main.class.getName(), started(login));
	}

	/** 忘记密码 on a phone used before, with a newer version out: 不更新 opens Main in the SMS user's own role. */
	@Test
	public void smsLoginDecliningTheUpdateOpensMainInTheUsersRole() {
		// A lisi session is left behind. The phone belongs to wangwu, and Main must still open in
		// wangwu's role 4.
		login("lisi", "Ls#2024abc", 1);
		JsonObject v = new JsonObject();
		v.addProperty("Version", "6.0");
		v.addProperty("VersionInfo", "修复若干问题");
		// Only declining is exercised here, so the version needs no install file.
		v.addProperty("Apk", "");
		server.store().insert("app_versions", v);
		WjPwdActivity sms = build(new Intent(app, WjPwdActivity.class));
		type(sms, R.id.et_wjpwd_phone, "13800000003");
		sms.findViewById(R.id.btn_wjpwd_getyzm).performClick();
		waitFor(() -> !sms.findViewById(R.id.btn_wjpwd_getyzm).isEnabled());
		type(sms, R.id.et_wjpwd_yzm, Store.str(server.store().find("sms_codes", "Phone", "13800000003"), "Code"));
		sms.findViewById(R.id.btn_wjpwd_login).performClick();
		// 不更新 is the dialog's second button, btn_cancle.
		myAlert().findViewById(R.id.btn_cancle).performClick();
		Main main = follow(sms);
		assertEquals("4", CommonMethod_Share.getUserRole(app).RoleID);
		waitLoaded(main);
		assertEquals("欢迎您，王五[财务部]", ((TextView) main.findViewById(R.id.tv_info)).getText().toString());
	}

	@Test
	public void smsLoginRefusesMissingFieldsUnknownPhonesAndWrongCodes() {
		WjPwdActivity sms = build(new Intent(app, WjPwdActivity.class));
		sms.findViewById(R.id.btn_wjpwd_getyzm).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		sms.findViewById(R.id.btn_wjpwd_login).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.et_wjpwd_phone, "13999999999");
		sms.findViewById(R.id.btn_wjpwd_getyzm).performClick();
		waitFor(() -> "该手机号未登记，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
		type(sms, R.id.et_wjpwd_phone, "13800000003");
		sms.findViewById(R.id.btn_wjpwd_getyzm).performClick();
		waitFor(() -> !sms.findViewById(R.id.btn_wjpwd_getyzm).isEnabled());
		String code = Store.str(server.store().find("sms_codes", "Phone", "13800000003"), "Code");
		// Types a code that is sure to differ from the real one: "000001" if the real code is
		// "000000", otherwise "000000".
		type(sms, R.id.et_wjpwd_yzm, code.equals("000000") ? "000001" : "000000");
		sms.findViewById(R.id.btn_wjpwd_login).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(sms).getNextStartedActivity());
	}

	/** A released newer version: its notes, the download from the stand-in, the check, the installer. */
	private File apk() {
		return new File(CommonClass.getApkPath(), app.getString(R.string.app_name) + ".apk");
	}

	private Login updateTo(String signature) {
		// These bytes are stored Base64-encoded in the version row, and the download must write
		// back exactly them.
		byte[] apk = "new version's install file".getBytes(StandardCharsets.UTF_8);
		JsonObject v = new JsonObject();
		v.addProperty("Version", "6.0");
		v.addProperty("VersionInfo", "修复若干问题");
		v.addProperty("Apk", Base64.getEncoder().encodeToString(apk));
		server.store().insert("app_versions", v);
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature(signature) };
		// Registers package details for the path the download is written to, so the package
		// manager reports the given signature for the file.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk().getPath(), archive);
		// The installed app's signature is fixed, so updateTo("0a0b0c") matches it and
		// updateTo("0d0e0f") does not.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
		// Allows install requests, so the flow can reach the installer.
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

		Login login = launch();
		submit(login, "wangwu", "Ww#2024abc");
		MyAlertDialog dialog = myAlert();
		// The prompt prefixes the version notes with the line "新版本特性：".
		assertEquals("新版本特性：\n修复若干问题", text(dialog, R.id.tv_alert));
		dialog.findViewById(R.id.btn_ok).performClick();
		return login;
	}

	@Test
	public void newVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
		// With matching signatures, the next started screen is the installer view for the
		// downloaded file.
		Intent install = next(updateTo("0a0b0c"));
		File file = apk();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(CommonClass.getUri(app, file.getPath()), install.getData());
		assertArrayEquals("new version's install file".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadSignedByAnotherIsRefused() {
		updateTo("0d0e0f");
		File file = apk();
		// With a different signature, an alert reports the failed check and the downloaded file is
		// deleted.
		waitFor(() -> "安装文件校验失败，请重试！".equals(alertText()));
		assertFalse(file.exists());
	}
}
