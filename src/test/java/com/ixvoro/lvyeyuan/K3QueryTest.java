/*
 * Checks the outbound-order and receipt query screens against the seeded bills. It covers the
 * plain lists and the manager and president variants, which show statistics rows instead of single
 * bills. Each test picks dates and spinner choices, submits, follows the list activity the query
 * starts and compares rows rendered as "|"-joined texts. One test first saves a slip and submits
 * it through the HTTP request helper, then expects it among today's outbound orders, because the
 * screen's default range is the current day. Date rules are checked for a too-long range, a
 * reversed range and a range with no bills.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 出库单查询 (Ckdcx and its 总经理/总裁 variants) and 收款单查询 (Skdcx and its 总裁 variant) over the seeded K3
 * bills of March 2024 and the slips submitted to K3.
 */
@RunWith(RobolectricTestRunner.class)
public class K3QueryTest extends K3QueryTestBase {

	/**
	 * Every test runs as the same logged-in user, whose region and department decide the spinners'
	 * first choices.
	 */
	@Before
	public void loggedIn() {
		loginZhangsan();
	}

	/**
	 * Joins the five texts of an outbound-order row: number and date, customer, salesperson,
	 * amounts and payment, then product lines.
	 */
	private static String order(ListView list, int position) {
		return row(list, position, R.id.ckdcx_item_tv_dh, R.id.ckdcx_item_tv_kh, R.id.ckdcx_item_tv_ywy,
				R.id.ckdcx_item_tv_je, R.id.ckdcx_item_tv_cp);
	}

	@Test
	public void outboundOrdersOfADepartmentOrACustomer() {
		Ckdcx screen = start(Ckdcx.class, R.id.sp_ksxz, R.id.sp_ghdw);
		assertEquals("豫北大区", selected(screen, R.id.sp_dqxz));
		assertEquals("全部科室", selected(screen, R.id.sp_ksxz));
		assertEquals("全部客户", selected(screen, R.id.sp_ghdw));
		march(screen);
		// Position 1 picks a single department; position 0 is the all-departments entry.
		select(screen, R.id.sp_ksxz, 1);
		assertEquals("销售一部", selected(screen, R.id.sp_ksxz));
		query(screen, R.id.btn_commit);
		ListView rows = list(follow(screen, Ckdcx_List.class), R.id.main_list);
		assertEquals(2, rows.getCount());
		assertEquals("XSCK2024030002  2024-03-12|客户：东关丰收农资店|业务员：张三（销售一部）|金额：1140.00  已收：1000.00  转账"
				+ "|保美乐  数量：30  赠品：2  金额：1140.00", order(rows, 0));
		// A bill with two products draws them on separate lines inside one text view; its amount
		// 1260.00 is 900.00 + 360.00.
		assertEquals("XSCK2024030001  2024-03-05|客户：城关农资经营部|业务员：张三（销售一部）|金额：1260.00  已收：1260.00  现金"
				+ "|芸乐收  数量：20  赠品：1  金额：900.00\n芸乐美  数量：12  赠品：0  金额：360.00", order(rows, 1));

		// one customer in every department, by customer
		select(screen, R.id.sp_ksxz, 0);
		select(screen, R.id.sp_ghdw, 1);
		select(screen, R.id.sp_pxlx, 1);
		assertEquals("城关农资经营部", selected(screen, R.id.sp_ghdw));
		query(screen, R.id.btn_commit);
		rows = list(follow(screen, Ckdcx_List.class), R.id.main_list);
		assertEquals(2, rows.getCount());
		// One customer across all departments yields bills from two different salespeople and
		// departments.
		assertEquals("XSCK2024030004  2024-03-20|业务员：赵强（新乡办事处）", row(rows, 0, R.id.ckdcx_item_tv_dh, R.id.ckdcx_item_tv_ywy));
		assertEquals("XSCK2024030001  2024-03-05", row(rows, 1, R.id.ckdcx_item_tv_dh));

		// every department of the other region, every customer
		select(screen, R.id.sp_dqxz, 1);
		select(screen, R.id.sp_ghdw, 0);
		assertEquals("豫南大区", selected(screen, R.id.sp_dqxz));
		assertEquals("全部科室", selected(screen, R.id.sp_ksxz));
		query(screen, R.id.btn_commit);
		rows = list(follow(screen, Ckdcx_List.class), R.id.main_list);
		assertEquals(1, rows.getCount());
		assertEquals("XSCK2024030003  2024-03-08|业务员：李四（销售二部）", row(rows, 0, R.id.ckdcx_item_tv_dh, R.id.ckdcx_item_tv_ywy));
	}

	@Test
	public void aSlipSubmittedToK3IsAnOutboundOrderOfToday() {
		// The save request's JSON bill is dated today, so it falls in the query screen's default
		// range; its received amount 90 equals 3 × 30.00.
		MessageRequest save = new MessageRequest("K3/PrintCkd.asmx/SavePrintCkd");
		save.add("AccountID", "1");
		save.add("UserID", "1001");
		save.add("jsonInfo", "{AddDate:'" + AAADateUtil.getDate() + " 09:00:00',CustomerFItemID:'4002',CustomerName:'东关丰收农资店',"
				+ "PayTypeCode:'01',PayTypeName:'现金',RecivedAmount:'90',Remark:'',ProductList:[{ProductFItemID:'3003',"
				+ "ProductName:'芸乐美',ProductNumber:'1.01.02.001',Count:'3',SendCount:'0',Price:'30.00',Amount:'90.00'}]}");
		MessageResponse saved = MyHttpReq.GetReturnMsg(save, app);
		MessageRequest submit = new MessageRequest("K3/PrintCkd.asmx/SubmitK3");
		submit.add("AccountID", "1");
		submit.add("UserID", "1001");
		// The save reply's message is the new slip's ID, which the submit request takes as its
		// list of IDs.
		submit.add("CkdIDs", saved.message);
		assertEquals("true", MyHttpReq.GetReturnMsg(submit, app).success);

		// the screen opens on today
		Ckdcx screen = start(Ckdcx.class, R.id.sp_ksxz, R.id.sp_ghdw);
		query(screen, R.id.btn_commit);
		ListView rows = list(follow(screen, Ckdcx_List.class), R.id.main_list);
		assertEquals(1, rows.getCount());
		// The bill number is QPCK followed by that ID padded to six digits, so ID 7 would give
		// QPCK000007. The received amount is drawn as sent, 90, without decimals.
		assertEquals(String.format("QPCK%06d  %s|客户：东关丰收农资店|业务员：张三（销售一部）|金额：90.00  已收：90  现金", Long.parseLong(saved.message),
				AAADateUtil.getDate()), row(rows, 0, R.id.ckdcx_item_tv_dh, R.id.ckdcx_item_tv_kh, R.id.ckdcx_item_tv_ywy, R.id.ckdcx_item_tv_je));
	}

	@Test
	public void outboundQueryChecksTheDates() {
		Ckdcx screen = start(Ckdcx.class, R.id.sp_ksxz, R.id.sp_ghdw);
		// Both refusals come from the date check before any request, so no list screen is started.
		dates(screen, "2024-03-01", "2025-03-02");
		click(screen, R.id.btn_commit);
		assertEquals("日期间隔不能超过365天", ShadowToast.getTextOfLatestToast());
		dates(screen, "2024-03-10", "2024-03-09");
		click(screen, R.id.btn_commit);
		assertEquals("日期间隔不能小于0", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// nothing in February
		dates(screen, "2024-02-01", "2024-02-29");
		query(screen, R.id.btn_commit);
		assertEquals("查询无结果", alertText());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void managerSeesTheDepartmentsOfTheAccountForAllOrOneCustomer() {
		Ckdcx_Zjl screen = start(Ckdcx_Zjl.class, R.id.sp_ghdw);
		march(screen);
		assertEquals("全部客户", selected(screen, R.id.sp_ghdw));
		query(screen, R.id.btn_commit);
		ListView rows = list(follow(screen, Ckdcx_List_Zjl.class), R.id.main_list);
		assertEquals(3, rows.getCount());
		// Department rows total the month's bills: 1260.00 + 1140.00 = 2400.00 billed, and 1260.00
		// + 1000.00 = 2260.00 received.
		assertEquals("豫北大区  销售一部|单数：2|金额：2400.00  已收：2260.00", stat(rows, 0));
		assertEquals("豫北大区  新乡办事处|单数：1|金额：1000.00  已收：1000.00", stat(rows, 1));
		assertEquals("豫南大区  销售二部|单数：1|金额：970.00  已收：0.00", stat(rows, 2));

		select(screen, R.id.sp_ghdw, 1);
		query(screen, R.id.btn_commit);
		rows = list(follow(screen, Ckdcx_List_Zjl.class), R.id.main_list);
		assertEquals(2, rows.getCount());
		// With one customer chosen, the department keeps only that customer's bill: 1 bill,
		// 1260.00.
		assertEquals("豫北大区  销售一部|单数：1|金额：1260.00  已收：1260.00", stat(rows, 0));
	}

	@Test
	public void presidentSeesTheProductsOfTheChosenAccount() {
		Ckdcx_Zc screen = start(Ckdcx_Zc.class, R.id.sp_ghdw);
		march(screen);
		assertEquals("河南公司", selected(screen, R.id.sp_ghdw));
		// Positions 1 and 0 give different product totals: one product row for position 1, five
		// for position 0.
		select(screen, R.id.sp_ghdw, 1);
		query(screen, R.id.btn_commit);
		ListView rows = list(follow(screen, Ckdcx_List_Zc.class), R.id.main_list);
		assertEquals(1, rows.getCount());
		assertEquals("芸乐收|数量：20  赠品：0|金额：900.00", stat(rows, 0));

		select(screen, R.id.sp_ghdw, 0);
		query(screen, R.id.btn_commit);
		rows = list(follow(screen, Ckdcx_List_Zc.class), R.id.main_list);
		assertEquals(5, rows.getCount());
		// One product's figures add up across bills: 900.00 from the bill shown in the first test
		// plus others make 1350.00.
		assertEquals("芸乐收|数量：30  赠品：1|金额：1350.00", stat(rows, 0));
		assertEquals("芸乐美|数量：12  赠品：0|金额：360.00", stat(rows, 4));
	}

	@Test
	public void receiptsOfACustomer() {
		Skdcx screen = start(Skdcx.class, R.id.sp_ghdw);
		march(screen);
		select(screen, R.id.sp_ghdw, 1);
		assertEquals("城关农资经营部", selected(screen, R.id.sp_ghdw));
		query(screen, R.id.btn_commit);
		ListView rows = list(follow(screen, Skdcx_List.class), R.id.main_list);
		assertEquals(2, rows.getCount());
		assertEquals("XSSK2024030004  2024-03-20|客户：城关农资经营部|业务员：赵强（新乡办事处）|金额：1000.00  现金",
				row(rows, 0, R.id.skdcx_item_tv_dh, R.id.skdcx_item_tv_kh, R.id.skdcx_item_tv_ywy, R.id.skdcx_item_tv_je));
		assertEquals("XSSK2024030001  2024-03-05", row(rows, 1, R.id.skdcx_item_tv_dh));

		// all customers, a week with none
		select(screen, R.id.sp_ghdw, 0);
		// A week after the last seeded receipt gives no rows for any customer.
		dates(screen, "2024-03-21", "2024-03-28");
		query(screen, R.id.btn_commit);
		assertEquals("查询无结果", alertText());
	}

	@Test
	public void presidentSeesTheReceiptsOfEachAccountForAllOrOneCustomer() {
		Skdcx_Zc screen = start(Skdcx_Zc.class, R.id.sp_ghdw);
		dates(screen, "2024-03-10", "2024-03-31");
		query(screen, R.id.btn_commit);
		ListView rows = list(follow(screen, Skdcx_List_Zc.class), R.id.main_list);
		assertEquals(2, rows.getCount());
		// Receipts are grouped per account, with a count and a total for the chosen range.
		assertEquals("河南公司|单数：3|金额：2500.00", stat(rows, 0));
		assertEquals("山东公司|单数：1|金额：900.00", stat(rows, 1));

		select(screen, R.id.sp_ghdw, 1);
		query(screen, R.id.btn_commit);
		rows = list(follow(screen, Skdcx_List_Zc.class), R.id.main_list);
		assertEquals(1, rows.getCount());
		assertEquals("河南公司|单数：1|金额：1000.00", stat(rows, 0));
	}
}
