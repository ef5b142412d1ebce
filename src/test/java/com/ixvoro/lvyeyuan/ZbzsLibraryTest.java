/*
 * Robolectric tests that walk the crop disease library and the product catalogue one screen at a
 * time. Each click is followed by follow(), which builds the screen that was started, and
 * waitFor() holds each check until the server data has arrived.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs: the crop disease library (作物种类) and the product catalogue (产品类别). */
@RunWith(RobolectricTestRunner.class)
public class ZbzsLibraryTest extends ZbzsTestBase {

	@Test
	public void cropDiseasesPestsAndWeeds() {
		login("zhangsan", "Zs#2024abc", 0);
		Zbzs hub = start(Zbzs.class);
		click(hub, R.id.btn_zwzl);
		Zbzs_zw crops = follow(hub, Zbzs_zw.class);
		waitFor(() -> find(crops.getWindow().getDecorView(), "柑橘") != null); // the fifth fruit starts a second row
		find(crops.getWindow().getDecorView(), "小麦").performClick();
		Zwbcclx ills = follow(crops, Zwbcclx.class);
		assertEquals("小麦", text(ills, R.id.tv_title_show));
		ListView list = (ListView) ills.findViewById(R.id.listv);
		// The list fills after the reply, so the test polls until the adapter exists and holds
		// both disease rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // 病害 first
		assertEquals("小麦条锈病", cell(list, 0, R.id.zbzs_item_title));
		// The pest tab refills the same list in place, with one row and no new screen.
		click(ills, R.id.zwbcc_btn_ch);
		assertEquals(1, list.getAdapter().getCount());
		tap(list, 0);
		Zbzs_bch_detaile detail = follow(ills, Zbzs_bch_detaile.class);
		waitFor(() -> text(detail, R.id.zbzs_detaile_illname).equals("麦蚜"));
		assertEquals("喷施吡虫啉。", text(detail, R.id.zbzs_detaile_fzfs));
		// The weed tab reuses the same list view, now led by a weed.
		click(ills, R.id.zwbcc_btn_zc);
		assertEquals("野燕麦", cell(list, 0, R.id.zbzs_item_title));
	}

	@Test
	public void productTypesTheirProductsAndOneProduct() {
		login("lisi", "Ls#2024abc", 0);
		Zbzs hub = start(Zbzs.class);
		click(hub, R.id.btn_cplb);
		Zbzs_Cplb types = follow(hub, Zbzs_Cplb.class);
		// rows() waits until the list holds the three product types.
		ListView list = rows(types, R.id.main_list, 3);
		tap(list, 0);
		Zbzs_Cp products = follow(types, Zbzs_Cp.class);
		ListView items = rows(products, R.id.main_list, 2);
		assertEquals("保美乐", cell(items, 1, R.id.zbzs_item_title));
		tap(items, 1);
		Zbzs_Product_detail detail = follow(products, Zbzs_Product_detail.class);
		waitFor(() -> text(detail, R.id.tv_gg).equals("200克/袋"));
		assertEquals("水稻稻瘟病", text(detail, R.id.tv_fzdx));

		// The empty type answers with an alert instead of a product screen; no further started
		// activity confirms that nothing opened.
		tap(list, 2); // 除草剂 has no products
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("此类别下无产品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(types).getNextStartedActivity());
	}
}
