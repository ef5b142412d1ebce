/*
 * Drives the outlet-management screens under Robolectric against the stub server, and checks both
 * what the screens show and what ends up in its store. Each test logs in, builds a screen, works
 * its lists and forms through the shared row helpers, and waits for server answers before it
 * asserts. A child form is built from the intent its parent started, checked by request code. Once
 * the form finishes, the test returns RESULT_OK to the parent by hand, and the parent reloads its
 * list only on that result.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 网点管理: my outlets, adding and removing them; an outlet's staff. */
@RunWith(RobolectricTestRunner.class)
public class OutletStaffTest extends OutletTestBase {

	/**
	 * True only when the outlet record exists and its StaffUserIDs list holds the user ID. A
	 * missing outlet gives false rather than a null dereference.
	 */
	private boolean linked(String outlet, String user) {
		JsonObject o = server.store().find("outlets", "FItemID", outlet);
		return o != null && Store.strList(o, "StaffUserIDs").contains(user);
	}

	/**
	 * Looks an operator up by any one field. The deletion test relies on it giving null once no
	 * record matches.
	 */
	private JsonObject operator(String field, String value) {
		return server.store().find("operators", field, value);
	}

	/**
	 * The detail screen reads its outlet from the wdID and wdName extras. setup() takes it through
	 * create, start and resume, so its first list load has already been asked for.
	 */
	private WdxqActivity outletDetail(String wdID, String wdName) {
		Intent intent = new Intent(app, WdxqActivity.class).putExtra("wdID", wdID).putExtra("wdName", wdName);
		return Robolectric.buildActivity(WdxqActivity.class, intent).setup().get();
	}

	@Test
	public void myOutletsAreListedAddedAndRemoved() {
		login("zhangsan", "Zs#2024abc", 0);
		WdglActivity wdgl = Robolectric.buildActivity(WdglActivity.class).setup().get();
		final ListView lv = wdgl.findViewById(R.id.lv_wdgl_lb);
		// The logged-in account starts with two linked outlets. Row 1 is read, so these checks are
		// on the second outlet's name and person.
		waitFor(() -> rows(lv) == 2);
		assertEquals("东关网点", text(row(lv, 1), R.id.tv_wdinfo_list_item_wd));
		assertEquals("钱七", text(row(lv, 1), R.id.tv_wdinfo_list_item_name));

		// 新增 → 添加网点: tick one of the account's customers and save
		click(wdgl, R.id.btn_title_exit);
		// The 新增 button is the title's exit view and must start the add screen with request code
		// 1111; started() throws on any other code.
		Intent add = started(wdgl, 1111);
		final TjwdActivity tjwd = Robolectric.buildActivity(TjwdActivity.class, add).setup().get();
		final ListView choices = tjwd.findViewById(R.id.lv_tjwd_lb);
		waitFor(() -> rows(choices) == 3);
		// The row is found by name rather than by position, so the order of the three offered
		// customers does not matter.
		int xc = rowOf(choices, R.id.tv_addwd_name, "西城绿源农业公司");
		tapRow(choices, xc);
		click(tjwd, R.id.btn_title_exit);
		waitFor(tjwd::isFinishing);
		// Saving the tick finishes with RESULT_OK and also links customer 4003 to user 1001 on the
		// server, before the list screen is told anything.
		assertEquals(Activity.RESULT_OK, shadowOf(tjwd).getResultCode());
		assertTrue(linked("4003", "1001"));

		// The row count stays at 2 until this hand-back, because the list reloads only when it
		// receives the add screen's result.
		shadowOf(wdgl).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> rows(lv) == 3);
		int row = rowOf(lv, R.id.tv_wdinfo_list_item_wd, "西城绿源农业公司");

		// the delete icon, confirmed
		row(lv, row).findViewById(R.id.iv_wdgl_list_item_delete).performClick();
		// The delete icon only opens a confirmation dialog; nothing changes until its OK button is
		// pressed.
		pressInDialog(R.id.btn_ok);
		waitFor(() -> rows(lv) == 2);
		assertFalse(linked("4003", "1001"));
		assertEquals(-1, rowOf(lv, R.id.tv_wdinfo_list_item_wd, "西城绿源农业公司"));
		// Only the chosen outlet is unlinked; the user's other outlet keeps its link.
		assertTrue(linked("5001", "1001"));
	}

	@Test
	public void outletSearchRules() {
		login("zhangsan", "Zs#2024abc", 0);
		TjwdActivity tjwd = Robolectric.buildActivity(TjwdActivity.class).setup().get();
		final ListView lv = tjwd.findViewById(R.id.lv_tjwd_lb);
		waitFor(() -> rows(lv) == 3);
		// Saving with the list loaded but nothing ticked is refused, and so is searching with the
		// search box empty, each with its own toast.
		click(tjwd, R.id.btn_title_exit);
		assertEquals("请至少选择一个网点！", ShadowToast.getTextOfLatestToast());
		click(tjwd, R.id.et_tjwd_tj);
		assertEquals("查询内容不能为空！", ShadowToast.getTextOfLatestToast());

		type(tjwd, R.id.et_tjwd_srwd, "城关");
		click(tjwd, R.id.et_tjwd_tj);
		// Part of a name is enough to match, and the query narrows the three choices to one.
		waitFor(() -> rows(lv) == 1);
		assertEquals("城关农资经营部", text(row(lv, 0), R.id.tv_addwd_name));

		type(tjwd, R.id.et_tjwd_srwd, "没有这个网点");
		click(tjwd, R.id.et_tjwd_tj);
		waitFor(() -> "暂无网点！".equals(ShadowToast.getTextOfLatestToast()));
		// A search with no match swaps the list for the empty-state view instead of showing an
		// empty list.
		assertEquals(View.VISIBLE, tjwd.findViewById(R.id.inc_wnr).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());

		// twelve matches: ten shown, the next page added below them, then the end is told
		for (int i = 1; i <= 12; i++) {
			// Twelve customers share a name prefix and have IDs 4101 to 4112, so the result is
			// longer than one page of ten.
			JsonObject c = new JsonObject();
			c.addProperty("FItemID", String.valueOf(4100 + i));
			c.addProperty("FName", "丰禾农资店" + i);
			c.addProperty("AccountID", "1");
			server.store().insert("customers", c);
		}
		// The server is reached from static helpers, so its store outlives this test. The finally
		// block removes the twelve extra customers even when an assertion fails, which keeps other
		// tests' row counts right.
		try {
			type(tjwd, R.id.et_tjwd_srwd, "丰禾");
			click(tjwd, R.id.et_tjwd_tj);
			waitFor(() -> rows(lv) == 10);
			// Pulling up loads the next page and appends it: 10 plus the remaining 2 gives 12, and
			// the first and last rows follow insertion order.
			pull(lv, false);
			waitFor(() -> rows(lv) == 12);
			assertEquals("丰禾农资店1", text(row(lv, 0), R.id.tv_addwd_name));
			assertEquals("丰禾农资店12", text(row(lv, 11), R.id.tv_addwd_name));
			// A further pull finds nothing more. The toast says so, the count stays 12, and the
			// list stays visible rather than turning into the empty view.
			pull(lv, false);
			waitFor(() -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(12, rows(lv));
			assertEquals(View.VISIBLE, lv.getVisibility());
		} finally {
			server.store().delete("customers", r -> Store.str(r, "FName").startsWith("丰禾"));
		}
	}

	@Test
	public void staffIsAddedEditedAndPasswordReset() {
		login("zhangsan", "Zs#2024abc", 0);
		// Outlet 5002 starts with one operator, and the outlet's name becomes the screen's title.
		WdxqActivity wdxq = outletDetail("5002", "东关网点");
		final ListView lv = wdxq.findViewById(R.id.lv_wdxq_lb);
		assertEquals("东关网点", text(wdxq, R.id.tv_title_show));
		waitFor(() -> rows(lv) == 1);

		// 新增 → 添加人员
		click(wdxq, R.id.btn_title_exit);
		// The add form is started with request code 3001. The outlet is never typed in, so the
		// stored WangDianID of 5002 must come from the detail screen.
		Intent add = started(wdxq, 3001);
		TjryActivity tjry = Robolectric.buildActivity(TjryActivity.class, add).setup().get();
		type(tjry, R.id.et_tjry_name, "李小花");
		type(tjry, R.id.et_tjry_phone, "13712345678");
		type(tjry, R.id.et_tjry_mm, "abc123");
		type(tjry, R.id.et_tjry_zw, "业务员");
		click(tjry, R.id.btn_title_exit);
		waitFor(tjry::isFinishing);
		JsonObject stored = operator("Mobile", "13712345678");
		assertEquals("李小花", Store.str(stored, "Name"));
		assertEquals("5002", Store.str(stored, "WangDianID"));
		assertEquals("abc123", Store.str(stored, "Password"));

		// As with outlets, the staff list reloads only on the returned result.
		shadowOf(wdxq).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> rows(lv) == 2);
		int i = rowOf(lv, R.id.tv_czygl_name, "李小花");
		assertEquals("业务员", text(row(lv, i), R.id.tv_czygl_zwname));

		// edit: the form shows the operator; reset the password, change the duty
		row(lv, i).findViewById(R.id.iv_czygl_xg).performClick();
		// The edit icon starts the edit form with request code 2001. The form is built from that
		// intent, so its fields show whatever the row passed along.
		BjryActivity bjry = Robolectric.buildActivity(BjryActivity.class, started(wdxq, 2001)).setup().get();
		assertEquals("李小花", text(bjry, R.id.et_bjry_name));
		assertEquals("13712345678", text(bjry, R.id.et_bjry_dh));
		click(bjry, R.id.btn_bjry_czmm);
		pressInDialog(R.id.btn_ok);
		// The reset takes effect only after the dialog's OK. It sets the stored password to
		// 123456, which the toast also reports.
		waitFor(() -> "重置成功，重置之后的密码为：123456".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", Store.str(operator("Mobile", "13712345678"), "Password"));
		type(bjry, R.id.et_bjry_zw, "店员");
		click(bjry, R.id.btn_title_exit);
		waitFor(bjry::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bjry).getResultCode());
		assertEquals("店员", Store.str(operator("Mobile", "13712345678"), "Duty"));
		// Saving the edited duty afterwards must not write the old password back over the reset
		// one.
		assertEquals("123456", Store.str(operator("Mobile", "13712345678"), "Password"));
	}

	@Test
	public void managerIsSetAndStaffDeleted() {
		login("zhangsan", "Zs#2024abc", 0);
		WdxqActivity wdxq = outletDetail("5001", "城关网点");
		final ListView lv = wdxq.findViewById(R.id.lv_wdxq_lb);
		// Outlet 5001 has two operators. The current manager (ID 7001) shows the marker view and
		// has no delete icon.
		waitFor(() -> rows(lv) == 2);
		int zl = rowOf(lv, R.id.tv_czygl_name, "赵六"), sxm = rowOf(lv, R.id.tv_czygl_name, "孙小明");
		assertEquals(View.VISIBLE, row(lv, zl).findViewById(R.id.tv_view).getVisibility());
		assertEquals(View.GONE, row(lv, zl).findViewById(R.id.iv_czygl_delete).getVisibility());

		// Making the other operator (ID 7002) manager moves the flag: 7002 becomes 1 and 7001
		// becomes 0. row() redraws from the adapter on each call, so the wait sees the refreshed
		// list.
		row(lv, sxm).findViewById(R.id.iv_czygl).performClick();
		waitFor(() -> row(lv, sxm).findViewById(R.id.tv_view).getVisibility() == View.VISIBLE);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Store.str(operator("ID", "7002"), "IsManager"));
		assertEquals("0", Store.str(operator("ID", "7001"), "IsManager"));

		// No longer manager, the former one can now be deleted. After the confirmation the record
		// is gone from the store and one row remains.
		row(lv, zl).findViewById(R.id.iv_czygl_delete).performClick();
		pressInDialog(R.id.btn_ok);
		waitFor(() -> rows(lv) == 1);
		assertNull(operator("ID", "7001"));
		assertEquals("孙小明", text(row(lv, 0), R.id.tv_czygl_name));
	}

	@Test
	public void staffFormRules() {
		login("zhangsan", "Zs#2024abc", 0);
		Intent intent = new Intent(app, TjryActivity.class).putExtra("wdID", "5003");
		TjryActivity tjry = Robolectric.buildActivity(TjryActivity.class, intent).setup().get();
		// The add form checks the name, then that a phone is given, then the phone's format, then
		// the password, one toast at a time in that order.
		click(tjry, R.id.btn_title_exit);
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		type(tjry, R.id.et_tjry_name, "周八");
		click(tjry, R.id.btn_title_exit);
		assertEquals("请输入电话！", ShadowToast.getTextOfLatestToast());
		// A ten-digit number fails the format check.
		type(tjry, R.id.et_tjry_phone, "1371234567");
		click(tjry, R.id.btn_title_exit);
		assertEquals("电话格式错误，请检查后重新输入！", ShadowToast.getTextOfLatestToast());
		type(tjry, R.id.et_tjry_phone, "13700000004");
		click(tjry, R.id.btn_title_exit);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// the number is already another operator's account: the server refuses
		type(tjry, R.id.et_tjry_mm, "abc123");
		// After the refusal the form stays open, and the store still holds a single operator with
		// that number.
		click(tjry, R.id.btn_title_exit);
		waitFor(() -> "添加失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tjry.isFinishing());
		assertEquals(1, server.store().findAll("operators", "Mobile", "13700000004").size());

		// the edit form takes only 13x/15x/17x/18x numbers
		Intent edit = new Intent(app, BjryActivity.class).putExtra("operatorId", "7004").putExtra("name", "孙八")
				.putExtra("zw", "店长").putExtra("phone", "13700000004").putExtra("password", "123456").putExtra("wdID", "5003");
		BjryActivity bjry = Robolectric.buildActivity(BjryActivity.class, edit).setup().get();
		// The edit form is filled from the extras alone. A number starting 146 fails its format
		// check, and the stored mobile stays unchanged.
		type(bjry, R.id.et_bjry_dh, "14612345678");
		click(bjry, R.id.btn_title_exit);
		assertEquals("电话格式错误，请检查后重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals("13700000004", Store.str(operator("ID", "7004"), "Mobile"));
	}
}
