/*
 * Checks each level of the plan-completion query screens against reports saved before every test
 * through the app's own request class. Each screen is built with start(), which waits for its
 * summary line. Its rows are then read as the adapter draws them and compared as pipe-joined text,
 * with hidden views counting as empty. The logged-in user decides which department, region or
 * account a screen covers. Dates are changed through the date dialog, and searches wait for the
 * loading dialog to close.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The plan-completion queries, each level's screen over today's reports (zhangsan: plan and summary,
 * lisi: plan only) or the seeded reports of 2024-03-05/06.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanQueryTest extends AppTestBase {

	/**
	 * Saves one day's plan through the SavePlanInfo request, and fails the test unless the server
	 * answers true.
	 */
	private void report(String userId, String dept, String plan) {
		MessageRequest req = new MessageRequest("Plan/PlanInfo.asmx/SavePlanInfo");
		req.add("userid", userId);
		req.add("accountid", "1");
		req.add("fdepartmentid", dept);
		req.add("jsonplaninfo", plan);
		assertEquals("true", MyHttpReq.GetReturnMsg(req, app).success);
	}

	@Before
	public void todaysReports() {
		// User 1001 in department 10: a day target of 20 with 18 done gives 90%, and a month of
		// 300 with 120 done.
		report("1001", "10", "{MonthPlan:{Target:{Value:'300'},Completion:{Value:'120'}},DayPlan:{Target:{Value:'20'},"
				+ "Completion:{Value:'18'},WorkA1:'走访城关网点',WorkLog:'城关网点补货完成',"
				+ "PlanDayProductList:[{ProductName:'保美乐',Target:'10',Completion:'8'}],"
				+ "PlanDayTaskList:[{TaskName:'拜访客户',IsNeedTarget:'1',Target:'5',Completion:'4'}]}}");
		// User 1002 in department 11 leaves every completion and the work log empty. The tests
		// expect those completions to read as 0 and this user to count as having no summary.
		report("1002", "11", "{MonthPlan:{Target:{Value:'200'},Completion:{Value:'50'}},DayPlan:{Target:{Value:'15'},"
				+ "Completion:{Value:''},WorkA1:'西城网点促销',WorkLog:'',"
				+ "PlanDayProductList:[{ProductName:'芸乐收',Target:'6',Completion:''}],"
				+ "PlanDayTaskList:[{TaskName:'拜访客户',IsNeedTarget:'1',Target:'3',Completion:''}]}}");
	}

	private static <T extends Activity> T start(Class<T> cls) {
		T screen = Robolectric.buildActivity(cls).setup().get();
		// tv_info stays empty until the screen's first query has answered.
		waitFor(() -> !text(screen, R.id.tv_info).isEmpty());
		return screen;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.main_list);
	}

	/** A row of the list as the screen draws it: the texts of the views, joined by "|". */
	private static String row(Activity a, int position, int... ids) {
		// Positions go straight to the adapter, with no header offset.
		View v = list(a).getAdapter().getView(position, null, list(a));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			TextView t = (TextView) v.findViewById(ids[i]);
			// A view that is not visible adds an empty field, so group headers such as a region's
			// line end in "|||".
			sb.append(i == 0 ? "" : "|").append(t.getVisibility() == View.VISIBLE ? t.getText() : "");
		}
		return sb.toString();
	}

	private static String searchRow(Activity a, int position) {
		return row(a, position, R.id.tv_type, R.id.tv_name, R.id.tv_target, R.id.tv_completion);
	}

	/** 查询, and waits until the answer is shown. */
	private static void search(Activity a) {
		a.findViewById(R.id.btn_search).performClick();
		// Taken right after the click, the latest dialog is the one the search opened, and the
		// answer is on screen once it stops showing.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/** Picks a date in the date dialog that is showing. */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so March is passed as 2.
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted to the main thread, so the date field and the query it
		// starts are updated before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void departmentDetailListsEachPersonOfTheDay() {
		login("zhangsan", "Zs#2024abc", 0);
		Kssjcx screen = start(Kssjcx.class);
		// The first user sees only their own department: one plan and one summary.
		assertEquals("上报计划1人 上报总结1人", text(screen, R.id.tv_info));
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("张三（销售一部）|计划：已上报  总结：已上报|目标：20 完成：18 完成率：90%|工作计划：走访城关网点|工作总结：城关网点补货完成",
				row(screen, 0, R.id.tv_name, R.id.tv_state, R.id.tv_value, R.id.tv_plan, R.id.tv_log));

		login("lisi", "Ls#2024abc", 0);
		Kssjcx other = start(Kssjcx.class);
		assertEquals("上报计划1人 上报总结0人", text(other, R.id.tv_info));
		assertEquals("李四（销售二部）|计划：已上报  总结：未上报", row(other, 0, R.id.tv_name, R.id.tv_state));
		// another day: on 2024-03-05 lisi reported nothing
		other.findViewById(R.id.btn_title_exit).performClick();
		// The date dialog opens from the title's right button. After a pick the query runs again
		// for that day and the date is shown.
		pickDate(2024, 3, 5);
		waitFor(() -> text(other, R.id.tv_info).equals("上报计划0人 上报总结0人"));
		assertEquals("2024-03-05", text(other, R.id.tv_date));
		assertEquals("李四（销售二部）|计划：未上报  总结：未上报", row(other, 0, R.id.tv_name, R.id.tv_state));
	}

	@Test
	public void everyoneQueryFollowsTheChosenAccountAndRegion() {
		login("wangwu", "Ww#2024abc", 0);
		QuanYuanChaXun screen = start(QuanYuanChaXun.class);
		Spinner accounts = (Spinner) screen.findViewById(R.id.spin1), regions = (Spinner) screen.findViewById(R.id.spin2);
		// The screen opens on the first account and its first region.
		assertEquals("河南公司", accounts.getSelectedItem());
		assertEquals("豫北大区", regions.getSelectedItem());
		assertEquals("上报计划1人 上报总结1人", text(screen, R.id.tv_info));
		assertEquals("张三（销售一部）", row(screen, 0, R.id.tv_name));

		// The second region holds only user 1002, so it shows one plan and no summary.
		regions.setSelection(1);
		waitFor(() -> text(screen, R.id.tv_info).equals("上报计划1人 上报总结0人"));
		assertEquals("李四（销售二部）|计划：已上报  总结：未上报", row(screen, 0, R.id.tv_name, R.id.tv_state));

		// Changing the account reloads the region spinner. The second account has no reports, so
		// the list is empty.
		accounts.setSelection(1);
		waitFor(() -> text(screen, R.id.tv_info).equals("上报计划0人 上报总结0人"));
		assertEquals("鲁西大区", regions.getSelectedItem());
		assertEquals(0, list(screen).getAdapter().getCount());
	}

	@Test
	public void regionsDetailShowsABlockPerRegion() {
		login("wangwu", "Ww#2024abc", 0);
		Gqjmbmx_List screen = start(Gqjmbmx_List.class);
		assertEquals("上报计划2人 上报总结1人", text(screen, R.id.tv_info));
		// Two regions give four rows each: a header, the day target, one product and one task.
		assertEquals(8, list(screen).getAdapter().getCount());
		assertEquals("豫北大区  上报计划1人 上报总结1人|||", searchRow(screen, 0));
		assertEquals("|日目标|目标：20|完成：18", searchRow(screen, 1));
		assertEquals("|保美乐|目标：10|完成：8", searchRow(screen, 2));
		assertEquals("|拜访客户|目标：5|完成：4", searchRow(screen, 3));
		assertEquals("豫南大区  上报计划1人 上报总结0人|||", searchRow(screen, 4));
		// The empty completion of user 1002 is shown as 0.
		assertEquals("|芸乐收|目标：6|完成：0", searchRow(screen, 6));
	}

	@Test
	public void managerQuerySumsTheAccount() {
		login("zhangsan", "Zs#2024abc", 0);
		Zjlcx screen = start(Zjlcx.class);
		assertEquals("上报计划2人 上报总结1人", text(screen, R.id.tv_info));
		// Sums over both reports: month 300+200=500 and 120+50=170, day 20+15=35 and 18+0=18, and
		// the shared task 5+3=8 and 4+0=4.
		String[] rows = { "|月目标|目标：500|完成：170", "|日目标|目标：35|完成：18", "关键产品|||", "|保美乐|目标：10|完成：8",
				"|芸乐收|目标：6|完成：0", "关键事项|||", "|拜访客户|目标：8|完成：4" };
		assertEquals(rows.length, list(screen).getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], searchRow(screen, i));
		}
	}

	@Test
	public void presidentQuerySumsEachAccountOverTheDates() {
		login("zhangsan", "Zs#2024abc", 0);
		// et_ks and et_js are the start and end dates.
		Zccx screen = start(Zccx.class);
		screen.findViewById(R.id.et_ks).performClick();
		pickDate(2024, 3, 5);
		screen.findViewById(R.id.et_js).performClick();
		pickDate(2024, 3, 6);
		assertEquals("2024-03-05", text(screen, R.id.et_ks));
		search(screen);
		assertEquals("上报计划2人 上报总结1人", text(screen, R.id.tv_info));
		String[] rows = { "集团月目标|||", "|河南公司|目标：500|完成：170", "|山东公司|目标：0|完成：0", "集团今目标|||",
				"|河南公司|目标：35|完成：18", "|山东公司|目标：0|完成：0", "关键产品|||", "|芸乐收|目标：16|完成：8", "关键事项|||",
				"|拜访客户|目标：8|完成：4" };
		assertEquals(rows.length, list(screen).getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], searchRow(screen, i));
		}

		// a start after the end is refused
		screen.findViewById(R.id.et_ks).performClick();
		// Moving the start to 2024-03-07, after the end, makes the search show an alert instead of
		// results.
		pickDate(2024, 3, 7);
		search(screen);
		assertEquals("开始日期不能晚于结束日期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void regionQueryAndRankings() {
		login("lisi", "Ls#2024abc", 0);
		Dqcx region = start(Dqcx.class);
		assertEquals("上报计划1人 上报总结0人", text(region, R.id.tv_info));
		assertEquals("|月目标|目标：200|完成：50", searchRow(region, 0));
		assertEquals("|芸乐收|目标：6|完成：0", searchRow(region, 3));

		Dqph regions = start(Dqph.class);
		assertEquals("上报计划2人 上报总结1人", text(regions, R.id.tv_info));
		// tv_jtmb and tv_sjdc show the summed day target of 35 and completion of 18.
		assertEquals("35", text(regions, R.id.tv_jtmb));
		assertEquals("18", text(regions, R.id.tv_sjdc));
		// Regions are ranked by completion rate: 18 of 20 is 90%, which ranks above 0 of 15.
		assertEquals("1|豫北大区|目标：20 完成：18 完成率：90%", row(regions, 0, R.id.tv_sort, R.id.tv_name, R.id.tv_value));
		assertEquals("2|豫南大区|目标：15 完成：0 完成率：0%", row(regions, 1, R.id.tv_sort, R.id.tv_name, R.id.tv_value));

		Ksph departments = start(Ksph.class);
		// Departments are ranked the same way.
		assertEquals("1|销售一部", row(departments, 0, R.id.tv_sort, R.id.tv_name));
		assertEquals("2|销售二部", row(departments, 1, R.id.tv_sort, R.id.tv_name));
	}
}
