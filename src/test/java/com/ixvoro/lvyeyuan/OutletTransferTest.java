/*
 * Exercises the outlet transfer screen, which is opened with the 网点调拨 tag. The test picks an
 * out-outlet and an in-outlet through picker screens and adds logistics codes by typing or
 * scanning. The saved transfer is then checked in the store and on the history screen. The second
 * test walks through the checks the screen makes before adding or saving, in the order it makes
 * them.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 网点调拨: boxes sent from one outlet to another, waiting for approval. */
@RunWith(RobolectricTestRunner.class)
public class OutletTransferTest extends LogisticsTestBase {

	private WddbActivity transfer() {
		login("zhangsan", "Zs#2024abc", 0);
		return Robolectric.buildActivity(WddbActivity.class, new Intent(app, WddbActivity.class).putExtra("tag", "网点调拨")).setup().get();
	}

	@Test
	public void boxesAreTransferredAndShownInTheHistory() {
		WddbActivity db = transfer();
		final ListView lv = db.findViewById(R.id.listview);
		pickOutlet(db, R.id.edi_dcwd, 1001, "城关网点");
		pickOutlet(db, R.id.edi_drwd, 1002, "东关网点");
		type(db, R.id.edi_code, "bml24021501");
		click(db, R.id.btn_add);
		waitFor(() -> rows(lv) == 1);
		// The code is typed in lower case but the row shows it in upper case, with its class,
		// product and batch.
		assertEquals("物流码:BML24021501 (B类)\n保美乐 批号20240215", code(lv, 0));
		click(db, R.id.img_code);
		scan(db, 1003, "YLM23110801");
		waitFor(() -> rows(lv) == 2);
		type(db, R.id.edi_bz, "东关缺货");
		click(db, R.id.btn_save);
		// After a successful save the out-outlet field is cleared. The stored transfer counts its
		// two codes in LX_Number and keeps the in-outlet's ID.
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(db, R.id.edi_dcwd));
		JsonObject t = server.store().find("transfers", "Remark", "东关缺货");
		assertEquals("2", Store.str(t, "LX_Number"));
		assertEquals("5002", Store.str(t, "InWangDianID"));

		// 历史调拨单查询, for the in-outlet
		click(db, R.id.btn_title_exit);
		// The history screen is built from the intent that the title button started.
		WddblscxActivity ls = Robolectric.buildActivity(WddblscxActivity.class, shadowOf(db).getNextStartedActivity()).setup().get();
		pickOutlet(ls, R.id.et_lscx_lss_cx, 1001, "东关网点");
		click(ls, R.id.btn_lscx_lss_cx);
		final ListView history = ls.findViewById(R.id.lv_lscx_jg);
		waitFor(() -> rows(history) == 1);
		// The new transfer is listed as waiting for approval, with both outlet names and its
		// number of codes.
		assertEquals("（待审核）", text(row(history, 0), R.id.tv_state));
		assertEquals("城关网点", text(row(history, 0), R.id.tv_ksname));
		assertEquals("东关网点", text(row(history, 0), R.id.tv_jsname));
		assertEquals("2", text(row(history, 0), R.id.tv_item_count));
	}

	@Test
	public void outletsAndBoxesAreCheckedBeforeTransferring() {
		WddbActivity db = transfer();
		final ListView lv = db.findViewById(R.id.listview);
		click(db, R.id.btn_save);
		assertEquals("请选择调出网点", ShadowToast.getTextOfLatestToast());
		click(db, R.id.btn_add);
		assertEquals("请选择调出网点！", ShadowToast.getTextOfLatestToast());
		pickOutlet(db, R.id.edi_dcwd, 1001, "城关网点");
		// Picking the same outlet for both sides is refused, which leaves the in-outlet empty;
		// that is why scanning is refused next.
		pickOutlet(db, R.id.edi_drwd, 1002, "城关网点");
		assertEquals("调出网点和调入网点不能一样，请重新选择！", ShadowToast.getTextOfLatestToast());
		click(db, R.id.img_code);
		assertEquals("请选择调入网点！", ShadowToast.getTextOfLatestToast());
		pickOutlet(db, R.id.edi_drwd, 1002, "东关网点");
		click(db, R.id.btn_save);
		assertEquals("请添加物流码！", ShadowToast.getTextOfLatestToast());

		// a box already in a transfer waiting for approval cannot go again
		server.store().insert("transfers", JsonParser.parseString(
				"{AccountID:'1', UserID:'1002', SHState:'0', LX_ScanTime:'2024-03-01 08:00:00', lstSub:[{WLM:'YLS24030101'}]}").getAsJsonObject());
		// The box is still added to the list, but flagged, because a transfer with SHState 0
		// already holds it.
		type(db, R.id.edi_code, "YLS24030101");
		click(db, R.id.btn_add);
		waitFor(() -> rows(lv) == 1);
		assertEquals("物流码:YLS24030101 (A类)\n该物流码调拨待审核", code(lv, 0));
		// Codes are compared without regard to case, so the lower-case form counts as a duplicate.
		type(db, R.id.edi_code, "yls24030101");
		click(db, R.id.btn_add);
		assertEquals("物流码已存在，请勿重复添加！", ShadowToast.getTextOfLatestToast());
		// Saving is refused while a flagged row is in the list.
		click(db, R.id.btn_save);
		assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", ShadowToast.getTextOfLatestToast());
	}
}
