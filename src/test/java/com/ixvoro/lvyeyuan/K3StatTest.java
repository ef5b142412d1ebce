/*
 * Checks three statistics screens against the seeded bills: each test sets the period on a query
 * screen, runs the query, then follows the list screen that the query starts and compares its
 * rows, each rendered as a name, a count or quantity, and an amount. Buttons on the query screen
 * switch the grouping. Grouping by customer requires a department whenever the region has more
 * than one. The same query screen is reused for several queries, and each query starts a fresh
 * list screen that has to be followed before its rows can be read.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 收款单统计 (Skdtj), 出库单统计 (Dqckdtj › Dqckd_xiangqing) and 产品统计 (Cptj) over the seeded K3 bills of March 2024. */
@RunWith(RobolectricTestRunner.class)
public class K3StatTest extends K3QueryTestBase {

	@Before
	public void loggedIn() {
		loginZhangsan();
	}

	@Test
	public void receiptsByDepartmentPersonAndCustomer() {
		Skdtj screen = start(Skdtj.class, R.id.sp_ksxz);
		// The region spinner already holds 豫北大区 for this user before anything is chosen.
		assertEquals("豫北大区", selected(screen, R.id.sp_dqxz));
		march(screen);
		// On the query screens the title-bar button runs the query. On the list screens the same
		// button changes the sort order.
		query(screen, R.id.btn_title_exit);
		ListView rows = list(follow(screen, Skdtj_list.class), R.id.skdtj_listview);
		assertEquals(2, rows.getCount());
		// Rows come largest amount first: 2260.00 before 1000.00.
		assertEquals("销售一部|单数：2|金额：2260.00", stat(rows, 0));
		assertEquals("新乡办事处|单数：1|金额：1000.00", stat(rows, 1));

		// Switches the grouping to salesperson. Each label carries the person's department in
		// brackets, and the totals equal the per-department ones above.
		click(screen, R.id.yewubutton);
		query(screen, R.id.btn_title_exit);
		rows = list(follow(screen, Skdtj_list.class), R.id.skdtj_listview);
		assertEquals("张三（销售一部）|单数：2|金额：2260.00", stat(rows, 0));
		assertEquals("赵强（新乡办事处）|单数：1|金额：1000.00", stat(rows, 1));

		// by customer: a department must be chosen while the region has several
		click(screen, R.id.kehubutton);
		// This is a plain click rather than a query, because the refusal starts no screen to
		// follow.
		click(screen, R.id.btn_title_exit);
		assertEquals("请选择科室", alertText());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Index 1 is 销售一部, as the next assertion confirms.
		select(screen, R.id.sp_ksxz, 1);
		assertEquals("销售一部", selected(screen, R.id.sp_ksxz));
		query(screen, R.id.btn_title_exit);
		Skdtj_list result = follow(screen, Skdtj_list.class);
		rows = list(result, R.id.skdtj_listview);
		// The two customers split 销售一部's 2260.00 as 1260.00 + 1000.00.
		assertEquals("城关农资经营部|单数：1|金额：1260.00", stat(rows, 0));
		assertEquals("东关丰收农资店|单数：1|金额：1000.00", stat(rows, 1));
		// One press of the sort button flips the order to ascending in place, so the same ListView
		// now shows the 1000.00 row first.
		click(result, R.id.btn_title_exit);
		assertEquals("排序：↑", text(result, R.id.btn_title_exit));
		assertEquals("东关丰收农资店|单数：1|金额：1000.00", stat(rows, 0));

		// a region of one department needs no choice
		select(screen, R.id.sp_dqxz, 1);
		// Choosing the second region fills the department spinner with its only department, so no
		// selection is needed before querying.
		assertEquals("销售二部", selected(screen, R.id.sp_ksxz));
		query(screen, R.id.btn_title_exit);
		rows = list(follow(screen, Skdtj_list.class), R.id.skdtj_listview);
		assertEquals(1, rows.getCount());
		assertEquals("西城绿源农业公司|单数：1|金额：500.00", stat(rows, 0));
	}

	@Test
	public void outboundByProductThenByCustomerAndItsProducts() {
		Dqckdtj screen = start(Dqckdtj.class, R.id.sp_ksxz);
		march(screen);
		query(screen, R.id.btn_title_exit);
		// Without a grouping button pressed, this screen groups by product and shows quantities.
		Dqckdtj_list products = follow(screen, Dqckdtj_list.class);
		ListView rows = list(products, R.id.dqckdtj_listview);
		assertEquals(4, rows.getCount());
		assertEquals("保美乐|数量：30|金额：1140.00", stat(rows, 0));
		// The last of the four rows holds the smallest amount, 360.00.
		assertEquals("芸乐美|数量：12|金额：360.00", stat(rows, 3));
		// product rows open nothing
		tapRow(rows, 0);
		assertNull(shadowOf(products).getNextStartedActivity());
		// After the sort flips to ascending, the former last row comes first.
		click(products, R.id.btn_title_exit);
		assertEquals("芸乐美|数量：12|金额：360.00", stat(rows, 0));

		click(screen, R.id.kehubutton);
		click(screen, R.id.btn_title_exit);
		assertEquals("请选择科室", alertText());
		select(screen, R.id.sp_ksxz, 1);
		query(screen, R.id.btn_title_exit);
		Dqckdtj_list customers = follow(screen, Dqckdtj_list.class);
		rows = list(customers, R.id.dqckdtj_listview);
		assertEquals(2, rows.getCount());
		assertEquals("城关农资经营部|数量：32|金额：1260.00", stat(rows, 0));
		assertEquals("东关丰收农资店|数量：30|金额：1140.00", stat(rows, 1));

		// the customer's products over the dates, in every department
		tapRow(rows, 0);
		// The detail screen opens only after the tapped row's request finishes, so the test waits
		// for its loading dialog before following.
		waitForReplies();
		ListView detail = list(follow(customers, Dqckd_xiangqing.class), R.id.dqckdxq_listview);
		assertEquals(3, detail.getCount());
		// The three amounts add up to 2260.00, above the row's 1260.00, because the detail is
		// expected to span every department.
		assertEquals("芸乐宝|数量：40  赠品：0|金额：1000.00", stat(detail, 0));
		assertEquals("芸乐收|数量：20  赠品：1|金额：900.00", stat(detail, 1));
		assertEquals("芸乐美|数量：12  赠品：0|金额：360.00", stat(detail, 2));
	}

	@Test
	public void productTypeByDepartment() {
		Cptj screen = start(Cptj.class);
		march(screen);
		// With no product chosen, the query is refused with an alert, so a plain click is used.
		click(screen, R.id.btn_title_exit);
		assertEquals("请选择产品", alertText());

		// The product field opens an inline list. Tapping a row writes "type_product" into the
		// field and hides the list again.
		click(screen, R.id.et_cp);
		ListView products = list(screen, R.id.cplx_listview);
		assertEquals(View.VISIBLE, products.getVisibility());
		assertEquals(3, products.getCount());
		tapRow(products, 1);
		assertEquals("杀菌剂_保美乐", text(screen, R.id.et_cp));
		assertEquals(View.GONE, products.getVisibility());
		query(screen, R.id.btn_title_exit);
		ListView rows = list(follow(screen, Cptj_list.class), R.id.cplx_listview);
		assertEquals(2, rows.getCount());
		// Rows are keyed by region and department, with gifts counted apart from the quantity.
		assertEquals("豫北大区  销售一部|数量：50  赠品：3|金额：2040.00", stat(rows, 0));
		assertEquals("豫南大区  销售二部|数量：10  赠品：0|金额：450.00", stat(rows, 1));

		// 调节剂 sold nothing in February
		click(screen, R.id.et_cp);
		tapRow(products, 2);
		// With an empty February result, the query gives an alert instead of starting a list
		// screen.
		dates(screen, "2024-02-01", "2024-02-29");
		query(screen, R.id.btn_title_exit);
		assertEquals("查询无结果", alertText());
	}
}
