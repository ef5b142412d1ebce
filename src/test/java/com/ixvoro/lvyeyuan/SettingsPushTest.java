/*
 * Robolectric tests of the settings list opened from Main, and of push notifications. The first
 * test walks the settings items in order and checks the screen or intent each one starts, changing
 * the password along the way and proving the new one logs in. restore() puts the old password back
 * because later tests share the store. The push tests deliver a message through PushManager, drain
 * the main looper, and read the posted notification's content intent to see which screen each
 * message URL opens.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.util.ScreenManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** 系统设置's items (from Main's 设置) and push messages (bound by Main, each code's screen, Login when logged out). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest extends StartTestBase {

	@After
	public void restore() {
		// Runs after every test, so the changed password never reaches other tests that log in
		// with the original one.
		server.store().update("users", u -> Store.str(u, "UserID").equals("1002"), u -> u.addProperty("Password", "Ls#2024abc"));
	}

	/**
	 * No row view is passed; the position is also used as the row id.
	 */
	private static void item(XiTongSetting s, int position) {
		ListView list = s.findViewById(R.id.main_list);
		list.performItemClick(null, position, position);
	}

	@Test
	public void settingsItemsOpenTheirScreens_passwordChangeIsTheOneLoginTakes() {
		Main main = main("lisi", "Ls#2024abc", 1);
		myAlert().findViewById(R.id.btn_ok).performClick(); // first run's overlay permission prompt: 暂不设置
		main.findViewById(R.id.btn_title_exit).performClick();
		XiTongSetting s = follow(main);
		ListView list = s.findViewById(R.id.main_list);
		// Row 0 renders the version text in its own layout, so its view is built through the
		// adapter instead of being read as an item.
		assertEquals("当前系统版本：5.9", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_version)).getText());
		// The rows are plain strings, so getItem can be compared directly; position 5 is the item
		// that later opens XfcQxSetActivity.
		assertEquals("电话悬浮窗提醒设置", list.getAdapter().getItem(5));

		item(s, 1);
		PwdSetting pwd = follow(s);
		assertEquals("修改密码", pwd.getIntent().getStringExtra("flag"));
		type(pwd, R.id.et_pwd_old, "Ls#2024abc");
		type(pwd, R.id.et_pwd_new, "Ls#2025new");
		type(pwd, R.id.et_pwd_new2, "Ls#2025new");
		pwd.findViewById(R.id.btn_pwd_ok).performClick();
		// The form closes only after the server accepts the change; the login with the new
		// password then proves the change was stored.
		waitFor(pwd::isFinishing);
		login("lisi", "Ls#2025new", 1);

		item(s, 2);
		assertEquals(Zbzs_Yjxx.class.getName(), started(s));
		item(s, 3);
		assertEquals(Yjfk.class.getName(), started(s));
		item(s, 4);
		// Item 4 starts a chooser, and the actual share intent is wrapped in EXTRA_INTENT.
		Intent share = next(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("下载网址"));
		item(s, 5);
		assertEquals(XfcQxSetActivity.class.getName(), started(s));

		// The phone item asks first, and only the OK button leads to the dial intent.
		item(s, 6);
		MyAlertDialog tel = myAlert();
		assertEquals("4008001234", text(tel, R.id.tv_alert));
		tel.findViewById(R.id.btn_ok).performClick();
		Intent dial = next(s);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// The last item logs out, finishing both the settings screen and Main beneath it.
		item(s, 7);
		assertTrue(s.isFinishing());
		assertTrue(main.isFinishing());
	}

	/** Pushes a message; answers the screen (and extras) its notification opens. */
	private String push(String url) {
		// The URL field decides which screen the notification opens; title and content are only
		// shown.
		JsonObject m = new JsonObject();
		m.addProperty("MsgTitle", "新消息");
		m.addProperty("MsgContent", "请打开查看详细内容");
		m.addProperty("MsgUrl", url);
		PushManager.deliverMessage(app, m.toString(), null);
		// Idling the main looper runs the posted notification work before the notification is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is read from id 0, so successive pushes in one test are checked through
		// that same id.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		// The answer has a compact form such as ".Sp Number=SP01": the short class name, then each
		// extra in key order, which makes it independent of the bundle's order.
		StringBuilder out = new StringBuilder(i.getComponent().getShortClassName());
		if (i.getExtras() != null) {
			i.getExtras().keySet().stream().sorted().forEach(k -> out.append(" ").append(k).append("=").append(i.getStringExtra(k)));
		}
		return out.toString();
	}

	@Test
	public void mainBindsPushAndEachCodeOpensItsScreen() {
		main("zhangsan", "Zs#2024abc", 0);
		// Binding happens after Main starts, so the test waits for the store row to appear.
		waitFor(() -> server.store().find("push_bindings", "UserID", "1001") != null);
		JsonObject bound = server.store().find("push_bindings", "UserID", "1001");
		assertEquals("android", Store.str(bound, "DeviceType"));
		assertTrue(!Store.str(bound, "ChannelID").isEmpty() && !Store.str(bound, "BindUserID").isEmpty());

		// For the sp URLs the middle number picks the screen: 1 opens Sp, while 2 and 3 open
		// Knowledge with different titles; notice opens its list with no extras.
		assertEquals(".Ddsb_detaile_push id=2", push("order/2"));
		assertEquals(".Dyckd_detaile id=1", push("ckd/1"));
		assertEquals(".Sp Number=SP01", push("sp/1/SP01"));
		assertEquals(".Knowledge Number=SP02 Title=签收", push("sp/2/SP02"));
		assertEquals(".Knowledge Number=SP03 Title=审批记录", push("sp/3/SP03"));
		assertEquals(".Zbzs_Yjxx", push("notice/1"));
	}

	@Test
	public void loggedOutTheNotificationOpensLogin() {
		ScreenManager screens = ScreenManager.getScreenManager();
		// Pops every tracked screen until none is current, so the push finds the app logged out.
		while (screens.currentActivity() != null) {
			screens.popActivity(screens.currentActivity()); // no screen open
		}
		assertEquals(".Login", push("order/2"));
	}
}
