/*
 * Drives the abnormal-code screen against the test server. Codes are added, and each row shows the
 * status the server reports for it. Saving is refused while any row needs no handling. A
 * successful save moves the box to this outlet, and the box then appears on the history screen.
 * The second test covers saving an empty list and a list of codes that cannot be handled here,
 * then clearing the list.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 异常码处理: boxes found at the outlet that the records place elsewhere are taken into its stock. */
@RunWith(RobolectricTestRunner.class)
public class AbnormalCodeTest extends LogisticsTestBase {

	private YcmclActivity abnormalCodes() {
		// Role 0 picks the first entry of the user's role list, which login saves as UserRole.
		login("zhangsan", "Zs#2024abc", 0);
		// The outlet ID and name arrive as extras, and the name is shown in et_wdname, as the
		// first test checks.
		Intent intent = new Intent(app, YcmclActivity.class).putExtra("wdID", "5001").putExtra("wdName", "城关网点");
		return Robolectric.buildActivity(YcmclActivity.class, intent).setup().get();
	}

	@Test
	public void abnormalBoxesAreTakenIntoStockAndShownInTheHistory() {
		YcmclActivity yc = abnormalCodes();
		final ListView lv = yc.findViewById(R.id.listview);
		assertEquals("城关网点", text(yc, R.id.et_wdname));
		click(yc, R.id.btn_add);
		scan(yc, 101, "YLS24030102", "KTL24030501");
		// Rows are filled only when the server replies, so the test runs the main looper until
		// both rows appear.
		waitFor(() -> rows(lv) == 2);
		assertEquals("物流码:YLS24030102 (A类)\n正常：芸乐收 批号20240301，在本网点库存", code(lv, 0));
		assertEquals("物流码:KTL24030501 (A类)\n异常：记录在东关网点", code(lv, 1));
		assertEquals("已录入 (2)件", text(yc, R.id.tv_codenum));

		// a normal box needs no handling: it is removed first
		click(yc, R.id.btn_save);
		// The whole save is rejected while the normal code stays in the list.
		assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", ShadowToast.getTextOfLatestToast());
		deleteRow(lv, 0);
		type(yc, R.id.edi_bz, "东关串货");
		click(yc, R.id.btn_save);
		waitFor(yc::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved box is now recorded in the codes store under outlet 5001, the outlet that sent
		// it.
		assertEquals("5001", field("codes", "WLM", "KTL24030501", "WangDianID"));

		click(yc, R.id.btn_title_exit);
		// The exit button starts the history screen. Its intent is read from the shadow and
		// launched by hand, because Robolectric does not start it.
		Intent next = shadowOf(yc).getNextStartedActivity();
		Ycmcl_lsActivity ls = Robolectric.buildActivity(Ycmcl_lsActivity.class, next).setup().get();
		final ListView history = ls.findViewById(R.id.listview);
		waitFor(() -> rows(history) == 1);
		assertEquals("合计件数:1件", text(ls, R.id.tv_hj));
		assertEquals("张三", text(row(history, 0), R.id.tv_item_lss));
		assertEquals("东关串货", text(row(history, 0), R.id.tv_item_remark));
		GridView grid = row(history, 0).findViewById(R.id.zdygv_wlmsearch_item);
		// The first grid cell is built straight from the row's grid adapter so its text can be
		// read.
		assertEquals("KTL24030501(A类)", text(grid.getAdapter().getView(0, null, grid), R.id.tv_wlmsearch_item_sub_info));
	}

	@Test
	public void boxesThatCannotBeHandledHereBlockSaving() {
		YcmclActivity yc = abnormalCodes();
		final ListView lv = yc.findViewById(R.id.listview);
		click(yc, R.id.btn_save);
		assertEquals("请添加物流码", ShadowToast.getTextOfLatestToast());
		click(yc, R.id.btn_add);
		scan(yc, 101, "YLB24031001", "ZZ0001");
		waitFor(() -> rows(lv) == 2);
		// A code that has not been received and an unknown code are each listed with the server's
		// message, and saving is still refused with the same toast.
		assertEquals("物流码:YLB24031001 (A类)\n该物流码尚未接货，请在接货反馈中处理", code(lv, 0));
		assertEquals("物流码:ZZ0001 (类)\n物流码不存在", code(lv, 1));
		click(yc, R.id.btn_save);
		assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", ShadowToast.getTextOfLatestToast());
		click(yc, R.id.tv_delall);
		pressInDialog(R.id.btn_ok);
		// Confirming the delete-all dialog empties the list, and the counter drops to zero.
		assertEquals("已录入 (0)件", text(yc, R.id.tv_codenum));
		assertEquals(0, server.store().all("yc_records").size());
	}
}
