/*
 * Covers order reporting: creating an order through the add-product dialog, changing an editable
 * order and opening another as read-only detail. It also covers form validation, searching by date
 * range and the detail screen opened by order ID. The helpers log in and open the list, find rows
 * by order ID and fill the product dialog. Each helper waits for the stub server's replies before
 * touching spinners, because the form's customer and product choices load asynchronously. Results
 * are checked both on screen and in the k3_orders table of the server store.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.message.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 订单上报 and 订单查询: Ddsb, DdsbAdd, Ddsb_detaile, Ddck, Ddsb_detaile_push. */
@RunWith(RobolectricTestRunner.class)
public class K3OrderTest extends K3TestBase {

	/**
	 * Waits for at least the two seeded orders, so lookups by ID 1 and 2 find their rows.
	 */
	private Ddsb openList() {
		loginZhangsan();
		Ddsb list = open(Ddsb.class, new Intent());
		waitFor(() -> ((ListView) list.findViewById(R.id.main_list)).getCount() >= 2);
		return list;
	}

	/**
	 * Matches the OrderInfo ID of each adapter item rather than a fixed position, and fails the
	 * test when no row carries that ID.
	 */
	private static int rowOf(ListView rows, String id) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (id.equals(((OrderInfo) rows.getItemAtPosition(i)).ID)) return i;
		}
		throw new AssertionError("no order " + id);
	}

	/** Waits for the customer and product lists, then opens the add-product dialog. */
	private Dialog productDialog(DdsbAdd form) {
		// The filled customer spinner shows the form has loaded; opening the dialog earlier would
		// find it without products.
		waitFor(() -> ((Spinner) form.findViewById(R.id.ddsb_add_spine_xzkh)).getCount() > 0);
		click(form, R.id.ddsb_add_btn_tjcp);
		Dialog d = latestDialog();
		waitFor(() -> ((Spinner) d.findViewById(R.id.ddsb_add_tjcp_spine_cpname)).getCount() > 0);
		return d;
	}

	/**
	 * The product selection is settled before typing, so listeners reacting to the choice run
	 * first. The tests reuse the dialog after the tjbjx button and use the tjbfh button for a
	 * final line.
	 */
	private void addProduct(Dialog d, int product, String count, String gifts, int button) {
		((Spinner) d.findViewById(R.id.ddsb_add_tjcp_spine_cpname)).setSelection(product);
		settle();
		type(d.getWindow().getDecorView(), R.id.ddsb_add_tjcp_edt_cpnum, count);
		type(d.getWindow().getDecorView(), R.id.ddsb_add_tjcp_tv_zps, gifts);
		d.findViewById(button).performClick();
		settle();
	}

	@Test
	public void newOrderIsSavedAndListed() {
		Ddsb list = openList();
		click(list, R.id.btn_title_exit);
		DdsbAdd form = follow(list, DdsbAdd.class);
		Dialog d = productDialog(form);
		((Spinner) form.findViewById(R.id.ddsb_add_spine_xzkh)).setSelection(1);
		addProduct(d, 1, "5", "1", R.id.ddsb_add_tjcp_btn_tjbjx);
		// Product 0 with an empty gift count is the second line, saved at index 1 with item ID
		// 3001.
		addProduct(d, 0, "8", "", R.id.ddsb_add_tjcp_btn_tjbfh);
		// One container row per added product: two.
		assertEquals(2, ((LinearLayout) form.findViewById(R.id.ddsb_add_container)).getChildCount());
		type(form.getWindow().getDecorView(), R.id.ddsb_add_ed_bz, "周五前送到");
		click(form, R.id.btn_title_exit);
		waitFor(form::isFinishing);

		JsonObject order = last("k3_orders");
		assertEquals("4002", order.get("CustomerFItemID").getAsString());
		assertEquals("周五前送到", order.get("Remark").getAsString());
		assertEquals("1", order.get("IsEdit").getAsString());
		assertEquals("保美乐", line(order, 0).get("ProductName").getAsString());
		assertEquals("5", line(order, 0).get("Count").getAsString());
		assertEquals("1", line(order, 0).get("SendCount").getAsString());
		assertEquals("3001", line(order, 1).get("ProductFItemID").getAsString());

		Ddsb again = open(Ddsb.class, new Intent());
		ListView rows = again.findViewById(R.id.main_list);
		// The expected count comes from the store, so it covers the seeded orders of user 1001
		// plus the new one, which is listed first.
		int mine = server.store().findAll("k3_orders", "UserID", "1001").size();
		waitFor(() -> rows.getCount() == mine);
		assertEquals("东关丰收农资店", ((OrderInfo) rows.getItemAtPosition(0)).CustomerName);
	}

	@Test
	public void editableOrderOpensForChangeOthersOpenAsDetail() {
		Ddsb list = openList();
		ListView rows = list.findViewById(R.id.main_list);
		// Order 2 opens in the form titled for changing an order; order 1 further down opens as
		// the read-only detail screen.
		tapRow(rows, rowOf(rows, "2"));
		DdsbAdd form = follow(list, DdsbAdd.class);
		assertEquals("修改订单", text(form, R.id.tv_title_show));
		// The form preselects the order's own customer once its spinner loads; position 1 shows
		// the match.
		waitFor(() -> ((Spinner) form.findViewById(R.id.ddsb_add_spine_xzkh)).getSelectedItemPosition() == 1);
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.ddsb_add_container)).getChildCount());
		type(form.getWindow().getDecorView(), R.id.ddsb_add_ed_bz, "改为下周送");
		addProduct(productDialog(form), 2, "6", "0", R.id.ddsb_add_tjcp_btn_tjbfh);
		click(form, R.id.btn_title_exit);
		waitFor(form::isFinishing);
		JsonObject order = server.store().find("k3_orders", "ID", "2");
		assertEquals("改为下周送", order.get("Remark").getAsString());
		// The one seeded line plus the product added here at index 1.
		assertEquals(2, order.getAsJsonArray("ProductList").size());
		assertEquals("芸乐美", line(order, 1).get("ProductName").getAsString());

		tapRow(rows, rowOf(rows, "1"));
		Ddsb_detaile detail = follow(list, Ddsb_detaile.class);
		assertEquals("购货单位：城关农资经营部", text(detail, R.id.ddsb_detaile_tv_ghdw));
		assertTrue(text(detail, R.id.ddsb_detaile_tv_sbr).startsWith("上报人：张三"));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ddsb_detaile_container)).getChildCount());
	}

	@Test
	public void orderRulesAndRefusals() {
		Ddsb list = openList();
		click(list, R.id.btn_title_exit);
		DdsbAdd form = follow(list, DdsbAdd.class);
		Dialog d = productDialog(form);
		// Submitting with no lines is refused before any request is made.
		click(form, R.id.btn_title_exit);
		assertEquals("请添加产品信息", ShadowToast.getTextOfLatestToast());
		// A line with an empty quantity is still added; the second add of the same product 0 is
		// refused as a duplicate.
		addProduct(d, 0, "", "", R.id.ddsb_add_tjcp_btn_tjbjx);
		addProduct(d, 0, "3", "", R.id.ddsb_add_tjcp_btn_tjbjx);
		assertEquals("该产品已经添加过", ShadowToast.getTextOfLatestToast());
		int before = server.store().all("k3_orders").size();
		click(form, R.id.btn_title_exit);
		// The submit rejects the empty quantity and names the product in the alert.
		waitForAlert("产品数量填写不正确：芸乐收");
		// The row count is unchanged, so nothing was written for the refused order.
		assertEquals(before, server.store().all("k3_orders").size());
	}

	@Test
	public void searchByDateRangeThenPushDetail() {
		loginZhangsan();
		Ddck search = open(Ddck.class, new Intent());
		type(search.getWindow().getDecorView(), R.id.et_ks, "2024-03-01");
		type(search.getWindow().getDecorView(), R.id.et_js, "2024-03-10");
		click(search, R.id.btn_commit);
		ListView rows = search.findViewById(R.id.main_list);
		// Only one seeded order falls inside the typed range.
		waitFor(() -> rows.getCount() == 1);
		settle();
		tapRow(rows, 0);
		Ddsb_detaile detail = follow(search, Ddsb_detaile.class);
		assertEquals("开单时间：2024-03-05", text(detail, R.id.ddsb_detaile_tv_kdsj));

		Ddsb_detaile_push push = open(Ddsb_detaile_push.class, new Intent().putExtra("id", "2"));
		waitFor(() -> text(push, R.id.ddsb_detaile_tv_ghdw).equals("购货单位：东关丰收农资店"));
		// An ID with no order gives an alert instead of details.
		open(Ddsb_detaile_push.class, new Intent().putExtra("id", "99"));
		waitForAlert("订单不存在");
	}

	@Test
	public void searchRangeIsChecked() {
		loginZhangsan();
		Ddck search = open(Ddck.class, new Intent());
		type(search.getWindow().getDecorView(), R.id.et_ks, "2023-01-01");
		type(search.getWindow().getDecorView(), R.id.et_js, "2024-03-10");
		click(search, R.id.btn_commit);
		// A span over 365 days is refused first; then a start one day after the end gives a
		// negative interval.
		assertEquals("日期间隔不能超过365天", ShadowToast.getTextOfLatestToast());
		type(search.getWindow().getDecorView(), R.id.et_ks, "2024-03-11");
		click(search, R.id.btn_commit);
		assertEquals("日期间隔不能小于0", ShadowToast.getTextOfLatestToast());
	}
}
