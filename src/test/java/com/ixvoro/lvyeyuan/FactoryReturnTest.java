/*
 * Drives the factory-return screen of outlet 5001 against the stub server. Codes are scanned into
 * a list that outlives the screen, then sent in one batch with a remark and read back through the
 * history and its per-retailer breakdown. A second path shows a box held by another outlet marked
 * in red and blocking the send until its row is deleted. Each factoryReturn call builds a fresh
 * screen, so a list seen there is one the app kept between screens.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 返厂退换货: boxes of the outlet and its retailers sent back to the factory. */
@RunWith(RobolectricTestRunner.class)
public class FactoryReturnTest extends LogisticsTestBase {

	/**
	 * Builds and sets up a new screen for outlet 5001 on each call, so the tests can reopen it to
	 * see what was kept, sent or deleted.
	 */
	private FcthhActivity factoryReturn() {
		Intent intent = new Intent(app, FcthhActivity.class).putExtra("wdID", "5001").putExtra("wdName", "城关网点");
		return Robolectric.buildActivity(FcthhActivity.class, intent).setup().get();
	}

	@Test
	public void scannedBoxesAreKeptUntilSentAndShownInTheHistory() {
		login("zhangsan", "Zs#2024abc", 0);
		// a C-class box went to 刘大海's shop and comes back through the outlet
		server.store().update("codes", c -> Store.str(c, "WLM").equals("YLM23110801"), c -> c.addProperty("RetailerID", "6001"));
		FcthhActivity fc = factoryReturn();
		click(fc, R.id.btn_add);
		// 101 is the request code the scan result comes back under; the rows appear in the
		// opposite order to these arguments.
		scan(fc, 101, "YLM23110801", "YLS24030103");
		final ListView lv = fc.findViewById(R.id.listview);
		waitFor(() -> rows(lv) == 2);
		assertEquals("物流码:YLS24030103 (A类)\n芸乐收 批号20240301", code(lv, 0));
		assertEquals("物流码:YLM23110801 (C类)\n芸乐美 批号20231108，零售商：大海农资店", code(lv, 1));
		assertEquals("已录入 (2)件\nA类:1件　B类:0件　C类:1件", text(fc, R.id.tv_codenum));

		// the codes stay on the phone: the screen opened again shows them
		final FcthhActivity again = factoryReturn();
		final ListView lv2 = again.findViewById(R.id.listview);
		waitFor(() -> rows(lv2) == 2);
		type(again, R.id.edi_bz, "包装破损");
		click(again, R.id.btn_save);
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send empties the list on the same screen, and the fresh screen opened below
		// is empty as well.
		assertEquals(0, rows(lv2));
		assertEquals("1", field("codes", "WLM", "YLM23110801", "Returned"));
		JsonObject batch = server.store().find("fc_records", "Remark", "包装破损");
		// LX_NumberC counts only the C-class box of the two-box batch, so it is 1.
		assertEquals("1", Store.str(batch, "LX_NumberC"));
		assertEquals(0, rows((ListView) factoryReturn().findViewById(R.id.listview)));

		// 历史, and the C-class boxes by retailer
		click(again, R.id.btn_title_exit);
		// The title button starts the history screen, which the test builds from the intent the
		// shadow recorded.
		final Fcthh_lsActivity ls = Robolectric.buildActivity(Fcthh_lsActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		final ListView history = ls.findViewById(R.id.listview);
		waitFor(() -> rows(history) == 1);
		assertEquals("合计:2件　A类:1件　B类:0件　C类:1件", text(ls, R.id.tv_hj));
		assertEquals("2件　 A类:1件　 B类:0件　 C类:1件", text(row(history, 0), R.id.tv_item_count));
		click(ls, R.id.btn_mx);
		Fcthh_ls_cActivity c = Robolectric.buildActivity(Fcthh_ls_cActivity.class, shadowOf(ls).getNextStartedActivity()).setup().get();
		ListView retailers = c.findViewById(R.id.listview);
		assertEquals("大海农资店\n刘大海\n件数:1件", text(row(retailers, 0), R.id.tv_name));
	}

	@Test
	public void anotherOutletsBoxBlocksSendingUntilDeleted() {
		login("zhangsan", "Zs#2024abc", 0);
		FcthhActivity fc = factoryReturn();
		click(fc, R.id.btn_save);
		assertEquals("请添加物流码", ShadowToast.getTextOfLatestToast());
		click(fc, R.id.btn_add);
		scan(fc, 101, "KTL24030501", "BML24021501");
		final ListView lv = fc.findViewById(R.id.listview);
		waitFor(() -> rows(lv) == 2);
		View other = row(lv, 0);
		assertEquals("物流码:KTL24030501 (A类)\n该物流码不属于本网点（在东关网点）", text(other, R.id.tv_code));
		// Red text marks the row of a code held by another outlet.
		assertEquals(Color.RED, ((TextView) other.findViewById(R.id.tv_code)).getCurrentTextColor());
		click(fc, R.id.btn_save);
		assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", ShadowToast.getTextOfLatestToast());
		deleteRow(lv, 0);
		// With the red A-class row gone, only the B-class code is counted.
		assertEquals("已录入 (1)件\nA类:0件　B类:1件　C类:0件", text(fc, R.id.tv_codenum));
		// deleted from the phone too
		final ListView lv2 = factoryReturn().findViewById(R.id.listview);
		// A fresh screen shows one row, so the delete also reached the stored list.
		waitFor(() -> rows(lv2) == 1);
		assertEquals("物流码:BML24021501 (B类)\n保美乐 批号20240215", code(lv2, 0));
	}
}
