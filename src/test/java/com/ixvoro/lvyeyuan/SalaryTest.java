/*
 * Robolectric test of the salary list. It sends the same GzList request Main sends, passes the raw
 * reply message to Gzcx_List as the "gzinfo" extra, and checks the rows that are rendered.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 工资查询: Gzcx_List as Main starts it, with the user's K3/GzInfo.asmx/GzList reply as "gzinfo". */
@RunWith(RobolectricTestRunner.class)
public class SalaryTest extends K3QueryTestBase {

	/** What Main sends after the password dialog. */
	private MessageResponse gzList(String userId) {
		// The account ID is fixed at "1"; the user ID decides whose salary the server returns.
		MessageRequest req = new MessageRequest("K3/GzInfo.asmx/GzList");
		req.add("userid", userId);
		req.add("accountid", "1");
		return MyHttpReq.GetReturnMsg(req, app);
	}

	@Test
	public void salaryMonthsNewestFirstWithTheirLines() {
		loginZhangsan();
		Intent intent = new Intent(app, Gzcx_List.class).putExtra("gzinfo", gzList("1001").message);
		ListView rows = list(open(Gzcx_List.class, intent), R.id.main_list);
		// Two months come back, newest first, so row 0 is March and row 1 is February.
		assertEquals(2, rows.getCount());
		// The amounts add up: 3000.00 + 500.00 + 1860.50 gives 5360.50 gross, -420.00 - 35.60
		// gives 455.60 deducted, and 5360.50 - 455.60 gives 4904.90 net.
		assertEquals("2024-03  实发：4904.90|应发：5360.50  扣款：455.60|基本工资：3000.00\n岗位津贴：500.00\n销售提成：1860.50\n"
				+ "社保个人部分：-420.00\n个人所得税：-35.60",
				row(rows, 0, R.id.gzcx_item_tv_month, R.id.gzcx_item_tv_je, R.id.gzcx_item_tv_mx));
		// This row is read without its detail view, so only the month and the amounts are
		// compared.
		assertEquals("2024-02  实发：4260.00|应发：4700.00  扣款：440.00",
				row(rows, 1, R.id.gzcx_item_tv_month, R.id.gzcx_item_tv_je));
	}
}
