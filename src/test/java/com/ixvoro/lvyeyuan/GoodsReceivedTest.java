/*
 * Exercises the receive-feedback screen for the outlet passed as wdID, where each pending shipment
 * is either confirmed as received or reported. Confirming writes the outlet's ID onto the
 * shipment's box codes and sets the shipment's State to 1. Reporting opens a second screen for
 * result; it stores a feedback row with the typed reason, and the list reloads once that result
 * comes back. The second test edits the store after the list has loaded, to check that a shipment
 * already handled elsewhere is refused.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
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

/** 接货反馈: shipments from the warehouse received by the outlet, or reported. */
@RunWith(RobolectricTestRunner.class)
public class GoodsReceivedTest extends LogisticsTestBase {

	/**
	 * Finds a row by the warehouse text it draws, so the tests do not depend on the order the
	 * server returns shipments in.
	 */
	private static int shipment(ListView lv, String warehouse) {
		return rowOf(lv, R.id.tv_jhfk_list_item_fhck, warehouse);
	}

	@Test
	public void aShipmentIsReceivedAndAnotherReported() {
		login("zhangsan", "Zs#2024abc", 0);
		final JhfkActivity jhfk = Robolectric.buildActivity(JhfkActivity.class, new Intent(app, JhfkActivity.class).putExtra("wdID", "5001")).setup().get();
		final ListView lv = jhfk.findViewById(R.id.rslv_jhfk);
		// Outlet 5001 is seeded with two pending shipments.
		waitFor(() -> rows(lv) == 2);
		View first = row(lv, shipment(lv, "郑州总仓"));
		assertEquals("城关网点", text(first, R.id.tv_jhfk_list_item_wd));
		assertEquals("共计 ( 2 ) 件", text(first, R.id.tv_jhfk_list_item_js));
		assertEquals(2, rows((ListView) first.findViewById(R.id.lv_jhfk_item_wlm)));

		// 正常: received, its boxes are now the outlet's stock
		first.findViewById(R.id.tv_jhfk_list_item_zc).performClick();
		// The confirmed shipment drops out of the list, leaving one.
		waitFor(() -> rows(lv) == 1);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5001", field("codes", "WLM", "YLB24031002", "WangDianID"));
		assertEquals("1", field("shipments", "LX_No", "FH24031001", "State"));

		// 异常: the problem is reported, and the shipment leaves the list
		row(lv, shipment(lv, "新乡分仓")).findViewById(R.id.tv_jhfk_list_item_yc).performClick();
		// The report screen was started for result with request code 1001; its intent is captured
		// so the screen can be built directly and its result handed back.
		Intent report = started(jhfk, 1001);
		YiChangFanKuiActivity yc = Robolectric.buildActivity(YiChangFanKuiActivity.class, report).setup().get();
		// Spaces alone count as no reason, so this submit is refused with a toast and nothing is
		// stored.
		type(yc, R.id.et_ycfk_yy, "  ");
		click(yc, R.id.btn_ycfk_tj);
		assertEquals("请输入异常原因！", ShadowToast.getTextOfLatestToast());
		type(yc, R.id.et_ycfk_yy, "外箱破损一件");
		click(yc, R.id.btn_ycfk_tj);
		waitFor(yc::isFinishing);
		JsonObject fed = server.store().find("receive_feedback", "LX_No", "FH24031202");
		assertEquals("外箱破损一件", Store.str(fed, "Content"));
		assertEquals("城关网点", Store.str(fed, "WangDianName"));
		assertEquals("张三", Store.str(fed, "OperatorName"));
		// The two activities were built separately, so the report's result is passed back by hand.
		// The list then reloads, finds nothing pending and shows its empty view instead of the
		// list.
		shadowOf(jhfk).receiveResult(report, Activity.RESULT_OK, shadowOf(yc).getResultIntent());
		waitFor(() -> jhfk.findViewById(R.id.view_jhfk_wnr).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void aShipmentHandledMeanwhileIsRefused() {
		login("zhangsan", "Zs#2024abc", 0);
		JhfkActivity jhfk = Robolectric.buildActivity(JhfkActivity.class, new Intent(app, JhfkActivity.class).putExtra("wdID", "5002")).setup().get();
		final ListView lv = jhfk.findViewById(R.id.rslv_jhfk);
		waitFor(() -> rows(lv) == 1);
		// another operator of 东关网点 took it in
		server.store().update("shipments", r -> Store.str(r, "LX_No").equals("FH24031203"), r -> r.addProperty("State", "1"));
		row(lv, 0).findViewById(R.id.tv_jhfk_list_item_zc).performClick();
		waitFor(() -> "该发货单不存在或已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", field("codes", "WLM", "BML24031201", "WLM"));
	}
}
