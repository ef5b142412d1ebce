/*
 * Robolectric tests for the outlet picker and the logistics-code lookup screen, run against the
 * stub server's store. Each test logs in, builds an activity and waits for its asynchronous loads
 * through waitFor. It then checks rows, started intents, toasts and screen text. The outlet
 * picker's "tag" extra decides which screen a picked outlet leads to. When the picker is started
 * for a result, it hands the chosen outlet back to the caller instead.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 选择网点 and 物流码检测. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsCodeTest extends LogisticsTestBase {

	@Test
	public void theChosenOutletOpensTheTaggedScreenOrIsAnswered() {
		login("zhangsan", "Zs#2024abc", 0);
		// The "tag" extra selects the follow-up screen: with 返厂退换货 the tap is expected to start
		// FcthhActivity, as asserted below.
		XzwdActivity xzwd = Robolectric.buildActivity(XzwdActivity.class, new Intent(app, XzwdActivity.class).putExtra("tag", "返厂退换货")).setup().get();
		final ListView lv = xzwd.findViewById(R.id.listview);
		// The outlet list loads asynchronously, so rows are only looked up once both outlets have
		// arrived.
		waitFor(() -> rows(lv) == 2);
		// Rows are located by the outlet-name column rather than by position, so the order in
		// which the server returns outlets does not matter.
		assertEquals("赵六", text(row(lv, rowOf(lv, R.id.tv_wdinfo_list_item_wd, "城关网点")), R.id.tv_wdinfo_list_item_name));
		tapRow(lv, rowOf(lv, R.id.tv_wdinfo_list_item_wd, "东关网点"));
		Intent next = shadowOf(xzwd).getNextStartedActivity();
		assertEquals(FcthhActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5002", next.getStringExtra("wdID"));
		assertEquals("东关网点", next.getStringExtra("wdName"));

		// 网点调拨 asks for an outlet and gets it back
		WddbActivity wddb = Robolectric.buildActivity(WddbActivity.class, new Intent(app, WddbActivity.class).putExtra("tag", "网点调拨")).setup().get();
		// pickOutlet taps edi_dcwd, expects a start with request code 1001, picks the named row
		// and feeds the picker's result back to WddbActivity.
		pickOutlet(wddb, R.id.edi_dcwd, 1001, "城关网点");
		assertEquals("城关网点", text(wddb, R.id.edi_dcwd));
		// The outlet name goes into the field's text while its ID is stored as the view's tag.
		assertEquals("5001", wddb.findViewById(R.id.edi_dcwd).getTag());
	}

	@Test
	public void aCodeShowsWhereItWentAndSearchesAreKept() {
		login("zhangsan", "Zs#2024abc", 0);
		// 流向登记 sent the box to 刘大海's shop
		server.store().insert("flows", JsonParser.parseString("{LX_No:'LX00000001', Type:'FH', AccountID:'1', WangDianID:'5001',"
				+ " UserID:'1001', LX_TargetID:'6001', LX_Target:'大海农资店', LX_ScanUser:'张三', LX_ScanTime:'2024-03-15 10:00:00',"
				+ " LX_Number:'1', lstSub:[{WLM:'YLS24030101'}]}").getAsJsonObject());
		// The code must also be marked with the shop's RetailerID; together with the flow record,
		// this makes the lookup report the shop as the current position.
		server.store().update("codes", c -> c.get("WLM").getAsString().equals("YLS24030101"), c -> c.addProperty("RetailerID", "6001"));

		final LxcxActivity lxcx = Robolectric.buildActivity(LxcxActivity.class).setup().get();
		final ListView steps = lxcx.findViewById(R.id.lv_lxcx_info);
		// Typed in lower case; the header below shows the code upper-cased, so the lookup is not
		// case-sensitive to input.
		type(lxcx, R.id.et_lxcx, "yls24030101");
		click(lxcx, R.id.btn_lxcx);
		// The lookup runs asynchronously, and the success toast marks its end.
		waitFor(() -> "查询成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("物流码：YLS24030101（A类）\n产品名称：芸乐收\n当前位置：大海农资店\n当前状态：已流向零售商", text(lxcx, R.id.tv_lxcx_wlm));
		// One step is shown for the single flow record inserted above.
		assertEquals(1, rows(steps));
		assertEquals("流向零售商：大海农资店（张三）", text(row(steps, 0), R.id.tv_lxcx_wlm_item_info));

		// a scanned box still on its way to the outlet
		click(lxcx, R.id.tv_code);
		// Tapping tv_code starts the scanner with request code 101; scan types the code there and
		// returns it as the scan result.
		scan(lxcx, 101, "YLB24031002");
		// Waiting on the header rather than the toast, because the toast text would be the same as
		// for the first lookup.
		waitFor(() -> text(lxcx, R.id.tv_lxcx_wlm).startsWith("物流码：YLB24031002"));
		assertTrue(text(lxcx, R.id.tv_lxcx_wlm).endsWith("当前位置：城关网点\n当前状态：在途，待接货"));
		assertEquals("发货：城关网点（郑州总仓）", text(row(steps, 0), R.id.tv_lxcx_wlm_item_info));

		// both searches are kept; a kept one is taken by a tap, and all are cleared
		type(lxcx, R.id.et_lxcx, "YL");
		assertEquals("2个相似搜索结果", text(lxcx, R.id.tv_lxcx_ssls));
		ListView kept = lxcx.findViewById(R.id.lv_lxcx_ssls);
		// Row 1 is the earlier search, so the newest search is listed first.
		tapRow(kept, 1);
		assertEquals("YLS24030101", text(lxcx, R.id.et_lxcx));
		click(lxcx, R.id.tv_lxcx_clear);
		type(lxcx, R.id.et_lxcx, "YL");
		// After clearing, the same prefix matches nothing.
		assertEquals("0个相似搜索结果", text(lxcx, R.id.tv_lxcx_ssls));
	}

	@Test
	public void unknownEmptyAndMalformedCodesAreNotLookedUp() {
		login("zhangsan", "Zs#2024abc", 0);
		LxcxActivity lxcx = Robolectric.buildActivity(LxcxActivity.class).setup().get();
		click(lxcx, R.id.btn_lxcx);
		// An empty query is refused before any request, so the toast is checked at once without
		// waiting.
		assertEquals("查询内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(lxcx, R.id.et_lxcx, "YLS-2403");
		click(lxcx, R.id.btn_lxcx);
		// A malformed code is also rejected locally and synchronously.
		assertEquals("物流码格式不正确！", ShadowToast.getTextOfLatestToast());
		type(lxcx, R.id.et_lxcx, "XX0000");
		click(lxcx, R.id.btn_lxcx);
		// A well-formed but unknown code does reach the server, hence the wait for its answer.
		waitFor(() -> "物流码不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
