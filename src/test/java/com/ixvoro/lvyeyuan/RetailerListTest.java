/*
 * Tests an outlet's retailer list against the stub server's seeded retailers. It covers adding and
 * editing through the forms the list starts, deleting with and without farmers attached, and
 * searching with remembered searches. The list reloads when a started form's result comes back, so
 * each test hands results back by hand and then waits for the row count to change. Deleting a
 * retailer who has farmers goes through a dialog. One choice moves the farmers to another retailer
 * picked in the search screen; the other leaves them where they are.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

/** 零售商管理: the outlet's retailers, added, edited, searched and deleted. */
@RunWith(RobolectricTestRunner.class)
public class RetailerListTest extends RetailerJobTestBase {

	private LssGlActivity retailers(String wdID) {
		// Logs in and opens the list for the given outlet; the rows load asynchronously, so
		// callers wait for the expected count.
		login("zhangsan", "Zs#2024abc", 0);
		return Robolectric.buildActivity(LssGlActivity.class, new Intent(app, LssGlActivity.class).putExtra("wdID", wdID)).setup().get();
	}

	/** Taps a row's delete icon and confirms. */
	private static void delete(ListView lv, String name) {
		// The row is found by the retailer's name, and its delete icon opens a dialog whose OK
		// button confirms.
		row(lv, rowOf(lv, R.id.tv_lss_item_name, name)).findViewById(R.id.iv_lss_list_item_delete).performClick();
		pressInDialog(R.id.btn_ok);
	}

	@Test
	public void retailersAreAddedEditedAndDeleted() {
		LssGlActivity lss = retailers("5001");
		final ListView lv = lss.findViewById(R.id.lv_lss);
		waitFor(() -> rows(lv) == 2);
		assertEquals("13900000001", text(row(lv, rowOf(lv, R.id.tv_lss_item_name, "刘大海")), R.id.tv_lss_item_phone));

		// 新增 → 添加零售商, then the list reloads
		click(lss, R.id.btn_title_exit);
		Intent add = started(lss, 1001);
		AddLssActivity form = Robolectric.buildActivity(AddLssActivity.class, add).setup().get();
		type(form, R.id.et_tjlss_name, "马小龙");
		type(form, R.id.et_tjlss_dh, "13612345678");
		type(form, R.id.et_tjlss_dp, "小龙农资");
		click(form, R.id.btn_title_exit);
		waitFor(form::isFinishing);
		// A result with no data is enough to make the list reload and show the new retailer.
		shadowOf(lss).receiveResult(add, Activity.RESULT_OK, null);
		waitFor(() -> rows(lv) == 3);

		// the edit icon opens 修改零售商 with the row's fields
		row(lv, rowOf(lv, R.id.tv_lss_item_name, "马小龙")).findViewById(R.id.iv_lss_list_item_xiugai).performClick();
		// The edit icon starts the form with request code 1111 and the row's fields as extras,
		// such as the phone.
		Intent edit = started(lss, 1111);
		assertEquals("13612345678", edit.getStringExtra("phone"));
		XiuGaiLssActivity xg = Robolectric.buildActivity(XiuGaiLssActivity.class, edit).setup().get();
		type(xg, R.id.et_xglss_dp, "小龙农资超市");
		click(xg, R.id.btn_title_exit);
		waitFor(xg::isFinishing);
		shadowOf(lss).receiveResult(edit, Activity.RESULT_OK, null);
		// Once the list has reloaded, the shop-name cell starts with the edited name.
		waitFor(() -> text(row(lv, rowOf(lv, R.id.tv_lss_item_name, "马小龙")), R.id.tv_lss_item_dp).startsWith("小龙农资超市"));

		// a retailer without farmers is deleted at once
		delete(lv, "马小龙");
		waitFor(() -> rows(lv) == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// With no farmers, the retailer is no longer found in the store by its phone.
		assertNull(server.store().find("retailers", "Tel", "13612345678"));
	}

	@Test
	public void farmersAreMovedToAnotherRetailerBeforeDeleting() {
		// A retailer at outlet 5002 becomes the only choice when moving farmers; the two farmers
		// below belong to retailer 6003 at that outlet.
		JsonObject other = stored("retailers", "ID", "AccountID", "1", "WangDianID", "5002", "Name", "郑强", "ShopName", "郑强农资",
				"Tel", "13900000009");
		String newId = Store.str(other, "ID");
		stored("farmers", "FarmerID", "AccountID", "1", "RetailerID", "6003", "RealName", "高山", "Mobile", "13511110001", "Mu", "80");
		stored("farmers", "FarmerID", "AccountID", "1", "RetailerID", "6003", "RealName", "高原", "Mobile", "13511110002", "Mu", "60");
		LssGlActivity lss = retailers("5002");
		final ListView lv = lss.findViewById(R.id.lv_lss);
		waitFor(() -> rows(lv) == 2);

		delete(lv, "周建国");
		// The count in the message is the number of farmers stored for the retailer, here 2.
		alerted("当前零售商下有2个大农户，是否迁移大农户后删除零售商？");
		answer("删除提示", AlertDialog.BUTTON_POSITIVE);
		Intent pick = started(lss, 1005);
		assertEquals("迁移大农户", pick.getStringExtra("tag"));
		SearchLssActivity search = Robolectric.buildActivity(SearchLssActivity.class, pick).setup().get();
		final ListView choices = search.findViewById(R.id.lv_searchlss_lss);
		// The retailer being deleted is left out of the choices, which leaves one row.
		waitFor(() -> rows(choices) == 1);
		assertEquals("郑强", text(row(choices, 0), R.id.tv_lss_item_name));
		tapRow(choices, 0);
		answer("迁移提示", AlertDialog.BUTTON_POSITIVE);
		shadowOf(lss).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());

		waitFor(() -> rows(lv) == 1);
		assertEquals("零售商删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("郑强", text(row(lv, 0), R.id.tv_lss_item_name));
		// Both farmers now point at the new retailer, and the old one is marked with IsDelete 1
		// instead of being removed.
		assertEquals(2, server.store().findAll("farmers", "RetailerID", newId).size());
		assertEquals("1", field("retailers", "ID", "6003", "IsDelete"));
	}

	@Test
	public void retailerWithFarmersIsDeletedWithoutMovingThem() {
		JsonObject farmer = stored("farmers", "FarmerID", "AccountID", "1", "RetailerID", "6004", "RealName", "方圆", "Mobile", "13511110003", "Mu", "50");
		LssGlActivity lss = retailers("5003");
		final ListView lv = lss.findViewById(R.id.lv_lss);
		waitFor(() -> rows(lv) == 1);
		delete(lv, "吴秀兰");
		// The negative button deletes without moving: the list shows its empty view, the retailer
		// is marked deleted and the farmer keeps RetailerID 6004.
		answer("删除提示", AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> lss.findViewById(R.id.view_lss).getVisibility() == View.VISIBLE);
		assertEquals("1", field("retailers", "ID", "6004", "IsDelete"));
		assertEquals("6004", field("farmers", "FarmerID", Store.str(farmer, "FarmerID"), "RetailerID"));
	}

	@Test
	public void retailersAreSearchedAndSearchesRemembered() {
		final LssGlActivity lss = retailers("5001");
		final ListView lv = lss.findViewById(R.id.lv_lss);
		waitFor(() -> rows(lv) == 2);
		type(lss, R.id.et_lss_cx, "大海");
		waitFor(() -> rows(lv) == 1);
		assertEquals("刘大海", text(row(lv, 0), R.id.tv_lss_item_name));
		// The search button stores the query, and typing a prefix of it then reports one similar
		// past search.
		click(lss, R.id.btn_lss_cx);
		type(lss, R.id.et_lss_cx, "大");
		assertEquals("1个相似搜索结果", text(lss, R.id.tv_lss_ssls));

		type(lss, R.id.et_lss_cx, "没有这个人");
		// A query with no match leaves the empty view showing.
		waitFor(() -> lss.findViewById(R.id.view_lss).getVisibility() == View.VISIBLE);
		type(lss, R.id.et_lss_cx, "");
		click(lss, R.id.btn_lss_cx);
		// An empty query is refused by toast, and with the text cleared the list returns to both
		// retailers.
		assertEquals("查询内容不能为空！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> rows(lv) == 2);
	}
}
