/*
 * Drives the frequent-product and frequent-customer screens: the user's own list, the add screen
 * and its confirm dialog. It then checks that the stub server's store holds the new entry and that
 * the order form or the slip picker offers it. Each step waits for asynchronous replies to fill a
 * list before tapping. Writes to the store stay visible to later screens in the same test, which
 * is how the order and slip screens see what was just added. The last test checks the toasts for
 * an empty search and for confirming with nothing chosen.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 常用产品管理 / 常用客户管理: Cycpgl, Tjcycpgl, Cykhgl, Tjcykhgl; the order and slip pickers offer them. */
@RunWith(RobolectricTestRunner.class)
public class FrequentListsTest extends K3TestBase {

	/**
	 * Searches only the given user's rows and compares their FItemID column, so a row saved for
	 * another user does not count.
	 */
	private static boolean has(String table, String user, String item) {
		return server.store().findAll(table, "UserID", user).stream()
				.anyMatch(r -> r.get("FItemID").getAsString().equals(item));
	}

	@Test
	public void productFoundAndAddedIsOfferedWhenOrdering() {
		loginZhangsan();
		Cycpgl mine = open(Cycpgl.class, new Intent());
		ListView rows = mine.findViewById(R.id.main_list);
		// Three products are seeded for this user before anything is added; waiting on the count
		// lets the list request finish first.
		waitFor(() -> rows.getCount() == 3);
		click(mine, R.id.btn_title_exit);
		Tjcycpgl add = follow(mine, Tjcycpgl.class);
		type(add.getWindow().getDecorView(), R.id.et_search, "杀虫剂");
		click(add, R.id.btn_search);
		ListView found = add.findViewById(R.id.main_list);
		waitFor(() -> found.getCount() == 1);
		settle();
		// The search returned exactly one row, so position 0 is the only product that can be
		// ticked.
		tapRow(found, 0);
		click(add, R.id.btn_title_exit);
		waitFor(() -> latestDialog() instanceof MyAlertDialog);
		answer(R.id.btn_ok);
		assertTrue(add.isFinishing());
		assertTrue(mine.isFinishing());
		// Confirming closes both the add screen and the list beneath it, and writes a row for user
		// 1001 with the chosen item ID.
		assertTrue(has("user_products", "1001", "3004"));

		DdsbAdd order = open(DdsbAdd.class, new Intent());
		click(order, R.id.ddsb_add_btn_tjcp);
		Spinner products = latestDialog().findViewById(R.id.ddsb_add_tjcp_spine_cpname);
		// Four entries: the three seeded products plus the one just added, which appears last at
		// position 3.
		waitFor(() -> products.getCount() == 4);
		assertEquals("凯天力", products.getItemAtPosition(3));
	}

	@Test
	public void customerAddedIsOfferedForSlips() {
		loginZhangsan();
		Cykhgl mine = open(Cykhgl.class, new Intent());
		waitFor(() -> ((ListView) mine.findViewById(R.id.main_list)).getCount() == 2);
		click(mine, R.id.btn_title_exit);
		Tjcykhgl add = follow(mine, Tjcykhgl.class);
		ListView found = add.findViewById(R.id.main_list);
		waitFor(() -> found.getCount() == 3);
		settle();
		// Row 2 of the three candidates is the customer saved with item ID 4003, as the store
		// check below confirms.
		tapRow(found, 2);
		click(add, R.id.btn_title_exit);
		waitFor(() -> latestDialog() instanceof MyAlertDialog);
		answer(R.id.btn_ok);
		assertTrue(has("user_customers", "1001", "4003"));

		DyckdAdd slip = open(DyckdAdd.class, new Intent());
		View kh = slip.findViewById(R.id.dyckd_add_spine_xzkh);
		waitFor(kh::hasOnClickListeners);
		kh.performClick();
		settle();
		ListView offered = latestDialog().findViewById(R.id.ck_dialog_list);
		// Three customers are offered: the two seeded ones and the one just added, which is row 2.
		assertEquals(3, offered.getCount());
		tapRow(offered, 2);
		assertEquals("西城绿源农业公司", text(slip, R.id.dyckd_add_spine_xzkh));
	}

	@Test
	public void searchAndChoiceAreRequired() {
		// This user has no frequent customers, so the list screen shows its add hint instead of
		// rows.
		login("wangwu", "Ww#2024abc", 0);
		Cykhgl none = open(Cykhgl.class, new Intent());
		waitFor(() -> none.findViewById(R.id.tv_add).getVisibility() == View.VISIBLE);
		Tjcycpgl add = open(Tjcycpgl.class, new Intent());
		click(add, R.id.btn_search);
		assertEquals("请输入产品名称", ShadowToast.getTextOfLatestToast());
		click(add, R.id.btn_title_exit);
		assertEquals("请最少选择一个产品", ShadowToast.getTextOfLatestToast());
	}
}
