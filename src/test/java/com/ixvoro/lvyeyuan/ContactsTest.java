/*
 * Tests the staff directory screen against the server's users table: its order and cache, its
 * search, and the row menu for an ordinary user and for an account that gets admin actions. open
 * builds ContactsActivity and waits until its list has an adapter, because the list is filled
 * after a load. names reads FName from each SortModle in the adapter, so it reflects the current
 * filter. setStaff changes server rows directly, and restoreStaff puts back the two fields these
 * tests change, so later tests find the original data.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.contacts.ContactsActivity;
import com.ixvoro.lvyeyuan.contacts.SortModle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

/** 通讯录 (日常办公 › 通讯录): the staff directory, its search, call/SMS and the admins' unbind and reset. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestBase {

	@After
	public void restoreStaff() {
		// Restores lisi's password, which the reset sets to 123456, and wangwu's name, which the
		// cache test renames.
		setStaff("1002", "Password", "Ls#2024abc");
		setStaff("1003", "FName", "王五");
	}

	private static void setStaff(String userId, String field, String value) {
		// Sets one property on every users row whose UserID matches.
		server.store().update("users", u -> Store.str(u, "UserID").equals(userId), u -> u.addProperty(field, value));
	}

	private ContactsActivity open() {
		ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return screen;
	}

	private static ListView list(ContactsActivity screen) {
		return screen.findViewById(R.id.listview);
	}

	private static List<String> names(ContactsActivity screen) {
		ListAdapter a = list(screen).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(((SortModle) a.getItem(i)).FName);
		}
		return out;
	}

	/** Taps the row of this colleague; answers the menu that opens. */
	private static ShadowAlertDialog tapRow(ContactsActivity screen, String name) {
		ListView lv = list(screen);
		int pos = names(screen).indexOf(name);
		// Both the adapter position and the row id passed are the index in the filtered list.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert has appeared, so waitFor can poll it until the server's
		// reply is shown.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static void confirm() {
		// In these confirmation dialogs the confirming action is on the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void directoryIsSortedByPinyinCachedAndUpdated() {
		login("lisi", "Ls#2024abc", 0);
		ContactsActivity screen = open();
		// Sorted by the pinyin initial of each name: L for 李四, W for 王五, Z for 张三.
		assertEquals(Arrays.asList("李四", "王五", "张三"), names(screen));
		View row = list(screen).getAdapter().getView(0, null, list(screen));
		// The first row of a letter group shows that letter as its catalog header.
		assertEquals("L", ((TextView) row.findViewById(R.id.tv_catalog)).getText().toString());
		assertEquals("总公司_营销中心_销售二部", ((TextView) row.findViewById(R.id.tv_dept)).getText().toString());
		assertEquals("13800000002", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());

		// the next opening shows the cached list; 更新 fetches the server's
		setStaff("1003", "FName", "吴五");
		// Reopening shows the cached list, so the name renamed on the server still reads 王五.
		screen = open();
		assertEquals(Arrays.asList("李四", "王五", "张三"), names(screen));
		// Here the title bar's right button is 更新. It refetches the list, and 吴五 (Wu) sorts
		// between 李四 and 张三.
		screen.findViewById(R.id.btn_title_exit).performClick();
		ContactsActivity updated = screen;
		waitFor(() -> names(updated).contains("吴五"));
		assertEquals(Arrays.asList("李四", "吴五", "张三"), names(screen));
	}

	@Test
	public void searchFiltersByNameDepartmentOrPhone() {
		login("lisi", "Ls#2024abc", 0);
		ContactsActivity screen = open();
		EditText search = screen.findViewById(R.id.edt_clear);
		// The filter runs on each text change, and it matches names, departments or phones.
		search.setText("王");
		assertEquals(Arrays.asList("王五"), names(screen));
		// This matches 总公司_营销中心_销售二部 even though the shown path has an underscore between 营销中心 and
		// 销售.
		search.setText("营销中心销售");
		assertEquals(Arrays.asList("李四", "张三"), names(screen));
		search.setText("13800000001");
		assertEquals(Arrays.asList("张三"), names(screen));
		// An empty search brings back all three people.
		search.setText("");
		assertEquals(3, names(screen).size());
	}

	@Test
	public void colleagueIsCalledOrTexted_noAdminActionsForOthers() {
		login("lisi", "Ls#2024abc", 0);
		ContactsActivity screen = open();
		// For lisi, the menu on a colleague offers only call and SMS.
		ShadowAlertDialog menu = tapRow(screen, "张三");
		assertArrayEquals(new CharSequence[] { "打电话", "发短信" }, menu.getItems());
		menu.clickOnItem(0);
		// Calling opens the dialer with the number filled in (ACTION_DIAL) instead of placing the
		// call.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		tapRow(screen, "张三").clickOnItem(1);
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
	}

	@Test
	public void adminUnbindsADeviceAndResetsAPassword() {
		// Gives lisi a bound device, so the unbind has a value to clear.
		setStaff("1002", "UDID", "device-of-lisi");
		login("zhangsan", "Zs#2024abc", 0);
		ContactsActivity screen = open();
		ShadowAlertDialog menu = tapRow(screen, "李四");
		// zhangsan's menu adds unbind and password reset after call and SMS.
		assertArrayEquals(new CharSequence[] { "打电话", "发短信", "解除绑定", "重置密码" }, menu.getItems());
		menu.clickOnItem(2);
		assertEquals("确定为13800000002解除绑定吗？", alertText());
		confirm();
		waitFor(() -> "解绑成功".equals(alertText()));
		// Unbinding leaves UDID as an empty string on the server rather than removing the field.
		assertEquals("", Store.str(server.store().find("users", "UserID", "1002"), "UDID"));

		tapRow(screen, "李四").clickOnItem(3);
		confirm();
		waitFor(() -> "重置密码成功".equals(alertText()));
		// Logging in with 123456 proves the reset took effect; restoreStaff puts the old password
		// back.
		login("lisi", "123456", 0);
	}
}
