/*
 * Takes the three expense kinds through create, edit and delete against the server's expenses and
 * uploads tables: travel logs (Fybx_ccrz, stored with Type "1"), business expenses (Fybx_ywfy,
 * "2") and other expenses (Fybx_rcfy, "3"). It then checks the travel-log rules, the paging of
 * used records and the statistics screen. Each list screen's title button starts its form. follow
 * builds the form with that intent, and back returns the form's result to the list. bearer chooses
 * the cost bearer through Choosespr. attach writes a file and hands it to the picker. Records that
 * count as used are set up by direct server calls of AddNewNew.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest extends ExpenseApprovalSupport {

	private JsonObject newest(String type) {
		// Takes the last record of this type that findAll returns; the tests use it as the one
		// just submitted.
		List<JsonObject> rows = server.store().findAll("expenses", "Type", type);
		return rows.get(rows.size() - 1);
	}

	/** 添加附件: a file handed over by the picker. */
	private void attach(Activity form, String name) throws Exception {
		// Storage permission is granted before the click, so the attach flow runs with it.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(form, R.id.btn_tjfj);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_file).performClick();
		File file = new File(app.getCacheDir(), name);
		// The file's content is its own name, so the upload is a real, non-empty file.
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		// Passes the file path to the picker as the chosen file. The assertion fails if the picker
		// did not take it.
		assertTrue(RxGalleryFinal.deliverSelection(file.getPath()));
	}

	/** 费用承担人: the first of zhangsan's common people (李四). */
	private static void bearer(Activity form) {
		click(form, R.id.et_fycdr);
		// The bearer field opens Choosespr, titled for common cost bearers.
		Choosespr bearer = follow(form, Choosespr.class);
		assertEquals("常用费用承担人", text(bearer, R.id.tv_title_show));
		ListView people = list(bearer, R.id.km_listview);
		// zhangsan has exactly one common bearer, 李四.
		waitRows(people, 1);
		tapRow(people, 0);
		// The title button confirms the choice, and back hands it to the form.
		click(bearer, R.id.btn_title_exit);
		back(form, bearer);
		assertEquals("李四", text(form, R.id.et_fycdr));
	}

	@Test
	public void travelLogIsRecordedChangedAndDeleted() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		// On the list screen the title button starts a new-log form.
		Fybx_ccrz logs = open(Fybx_ccrz.class, new Intent(app, Fybx_ccrz.class));
		click(logs, R.id.btn_title_exit);
		Fybx_ccrz_xq form = follow(logs, Fybx_ccrz_xq.class);
		// The form fills in today's date. startsWith allows text after the date.
		waitFor(() -> text(form, R.id.et_ccrq).startsWith(AAADateUtil.getDate()));
		Spinner attendance = (Spinner) form.findViewById(R.id.sp_cqqk);
		waitFor(() -> attendance.getAdapter() != null);
		// Position 1 of the attendance spinner is stored as AttendanceType "2".
		attendance.setSelection(1);
		type(form, R.id.et_gznr, "拜访城关农资经营部");
		type(form, R.id.et_ccf, "35");
		type(form, R.id.et_zsf, "120");
		type(form, R.id.et_ccbz, "50");
		bearer(form);
		attach(form, "ticket.txt");
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		assertTrue(form.isFinishing());
		JsonObject log = newest("1");
		assertEquals("拜访城关农资经营部", log.get("WorkInfo").getAsString());
		assertEquals(AAADateUtil.getDate(), log.get("TravelDate").getAsString());
		assertEquals("2", log.get("AttendanceType").getAsString());
		// 李四's UserID 1002 is stored as the bearer.
		assertEquals("1002", log.get("FYCDRID").getAsString());
		// FJIDs holds the upload's id, and the uploads table keeps the file name.
		assertEquals("ticket.txt", stored("uploads", "ID", log.get("FJIDs").getAsString()).get("Name").getAsString());

		back(logs, form);
		ListView rows = list(logs, R.id.ccrz_list);
		waitRows(rows, 1);
		tapRow(rows, 0);
		Fybx_ccrz_xq change = follow(logs, Fybx_ccrz_xq.class);
		// Tapping a row opens the same form for editing. Its button reads 保存修改, and the spinner
		// returns to position 1.
		assertEquals("保存修改", text(change, R.id.btn_title_exit));
		waitFor(() -> ((Spinner) change.findViewById(R.id.sp_cqqk)).getSelectedItemPosition() == 1);
		type(change, R.id.et_zsf, "150");
		click(change, R.id.btn_title_exit);
		confirm("提交成功");
		log = stored("expenses", "ID", log.get("ID").getAsString());
		assertEquals("150", log.get("ZSF").getAsString());
		assertEquals("2", log.get("AttendanceType").getAsString());
		// Saving the change keeps the single attachment rather than adding a second id.
		assertEquals(1, log.get("FJIDs").getAsString().split(",").length);
		assertEquals("1002", log.get("FYCDRID").getAsString());

		back(logs, change);
		waitRows(rows, 1);
		// The long-press listener is called directly; it asks for confirmation before deleting.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("是否删除该条出差日志？");
		String id = log.get("ID").getAsString();
		waitFor(() -> stored("expenses", "ID", id) == null);
		// the reload that follows shows 已全部加载 right after
		waitFor(() -> ShadowToast.showedToast("删除成功"));
	}

	@Test
	public void businessExpenseIsRecordedChangedAndDeleted() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Fybx_ywfy costs = open(Fybx_ywfy.class, new Intent(app, Fybx_ywfy.class));
		click(costs, R.id.btn_title_exit);
		Fybx_ywfy_xq form = follow(costs, Fybx_ywfy_xq.class);
		Spinner kind = (Spinner) form.findViewById(R.id.et_fyxm), outlet = (Spinner) form.findViewById(R.id.et_fywd);
		// The outlet spinner is filled after a load, so the test waits before checking the rules.
		waitFor(() -> outlet.getAdapter() != null);
		click(form, R.id.btn_title_exit);
		// The checks run in this order: project, outlet, product, then amount. The amount check
		// uses an alert instead of a toast.
		assertEquals("请选择费用项目!", toast());
		pick(kind, 1);
		// Position 1 of the project spinner is 招待费.
		assertEquals("招待费", kind.getSelectedItem());
		click(form, R.id.btn_title_exit);
		assertEquals("请选择费用网点!\n如费用网点选项为空，请先去常用客户管理界面添加！", toast());
		pick(outlet, 1);
		click(form, R.id.btn_title_exit);
		assertEquals("请填写费用产品！", toast());
		type(form, R.id.et_fycp, "芸乐收");
		bearer(form);
		attach(form, "餐费发票.jpg");
		click(form, R.id.btn_title_exit);
		alert("请填写费用金额");
		type(form, R.id.et_fyje, "260");
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		JsonObject cost = newest("2");
		assertEquals("招待费", cost.get("ExpensesType").getAsString());
		// The outlet is stored by its name.
		assertEquals("城关农资经营部", cost.get("FYWD").getAsString());
		assertEquals("260", cost.get("FYJE").getAsString());
		assertEquals("1002", cost.get("FYCDRID").getAsString());
		assertEquals("餐费发票.jpg", stored("uploads", "ID", cost.get("FJIDs").getAsString()).get("Name").getAsString());

		back(costs, form);
		ListView rows = list(costs, R.id.ywfy_list);
		waitRows(rows, 1);
		tapRow(rows, 0);
		Fybx_ywfy_xq change = follow(costs, Fybx_ywfy_xq.class);
		// Editing restores the outlet spinner from the stored name.
		waitFor(() -> "城关农资经营部".equals(((Spinner) change.findViewById(R.id.et_fywd)).getSelectedItem()));
		// the date picker opens when the date field takes focus, not again when the amount takes it
		View date = change.findViewById(R.id.et_fyrq);
		assertTrue(date.requestFocus());
		// The count is taken after the date field gains focus. Moving focus to the amount must not
		// add another dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		assertTrue(change.findViewById(R.id.et_fyje).requestFocus());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		type(change, R.id.et_fyje, "280");
		click(change, R.id.btn_title_exit);
		confirm("提交成功");
		String id = cost.get("ID").getAsString();
		assertEquals("280", stored("expenses", "ID", id).get("FYJE").getAsString());
		assertEquals("1002", stored("expenses", "ID", id).get("FYCDRID").getAsString());

		back(costs, change);
		waitRows(rows, 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("是否删除该条业务费用？");
		waitFor(() -> stored("expenses", "ID", id) == null);
	}

	@Test
	public void otherExpensesAreRecordedChangedAndDeleted() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Fybx_rcfy costs = open(Fybx_rcfy.class, new Intent(app, Fybx_rcfy.class));
		click(costs, R.id.btn_title_exit);
		Fybx_rcfy_xq form = follow(costs, Fybx_rcfy_xq.class);
		bearer(form);
		attach(form, "运费单.jpg");
		click(form, R.id.btn_title_exit);
		// At least one cost field must be filled before saving.
		alert("请至少填写一项费用");
		type(form, R.id.et_yf, "80");
		// A decimal amount is stored as typed: 45.5.
		type(form, R.id.et_sdf, "45.5");
		type(form, R.id.et_fysm, "网点化肥运费和水电");
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		JsonObject cost = newest("3");
		assertEquals("45.5", cost.get("SDF").getAsString());
		// ExpensesDate defaults to today.
		assertEquals(AAADateUtil.getDate(), cost.get("ExpensesDate").getAsString());
		assertEquals("运费单.jpg", stored("uploads", "ID", cost.get("FJIDs").getAsString()).get("Name").getAsString());

		back(costs, form);
		ListView rows = list(costs, R.id.ccrz_list);
		waitRows(rows, 1);
		tapRow(rows, 0);
		Fybx_rcfy_xq change = follow(costs, Fybx_rcfy_xq.class);
		// The edit form shows the stored values again.
		assertEquals("80", text(change, R.id.et_yf));
		type(change, R.id.et_zxf, "30");
		click(change, R.id.btn_title_exit);
		confirm("提交成功");
		String id = cost.get("ID").getAsString();
		assertEquals("30", stored("expenses", "ID", id).get("ZXF").getAsString());
		assertEquals("1002", stored("expenses", "ID", id).get("FYCDRID").getAsString());

		back(costs, change);
		waitRows(rows, 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("是否删除该条其他费用？");
		waitFor(() -> stored("expenses", "ID", id) == null);
	}

	@Test
	public void travelLogRulesAreChecked() throws Exception {
		login("lisi", "Ls#2024abc", 0);
		// Creates today's log for lisi (1002) directly, so the form's one-log-per-day rule
		// applies.
		assertEquals("true", call("expenses/expenses.asmx/AddCCRZ", "ccrz", "{\"AddUser\":\"1002\",\"TravelDate\":\""
				+ AAADateUtil.getDate() + "\",\"WorkInfo\":\"开会\"}").success);
		// The form is opened directly and marked as new through the pd extra.
		Intent intent = new Intent(app, Fybx_ccrz_xq.class).putExtra("pd", "新建");
		Fybx_ccrz_xq form = open(Fybx_ccrz_xq.class, intent);
		waitFor(() -> text(form, R.id.et_ccrq).startsWith(AAADateUtil.getDate()));
		waitFor(() -> ((Spinner) form.findViewById(R.id.sp_cqqk)).getAdapter() != null);
		click(form, R.id.btn_title_exit);
		assertEquals("请填写工作内容！", toast());
		type(form, R.id.et_gznr, "走访西城绿源农业公司");
		type(form, R.id.et_ccbz, "90");
		click(form, R.id.btn_title_exit);
		// The travel allowance is capped: 90 is refused and 60 passes.
		assertEquals("出差补助金额不能超过80元！", toast());
		type(form, R.id.et_ccbz, "60");
		attach(form, "住宿发票.jpg");
		click(form, R.id.btn_title_exit);
		// The same date is refused, and the store still holds only the seeded log for 1002.
		alert(AAADateUtil.getDate() + "已填写出差日志");
		assertEquals(1, server.store().count("expenses", r -> r.get("AddUser").getAsString().equals("1002")));

		click(form, R.id.et_ccrq);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		JsonObject log = newest("1");
		assertEquals(AAADateUtil.getDateForward(-1), log.get("TravelDate").getAsString());
		assertEquals("住宿发票.jpg", stored("uploads", "ID", log.get("FJIDs").getAsString()).get("Name").getAsString());
	}

	/** Scrolls a list to its end and taps the load-more footer shown there. */
	private static void loadMore(ListView lv) {
		// Selecting the last position scrolls to the footer. settle lets the list lay it out, so
		// the last child is the footer.
		lv.setSelection(lv.getCount() - 1);
		settle();
		lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.btn_load_more).performClick();
	}

	/** 已报销 / 已使用: the used records page on their own tab, through its own load-more footer. */
	@Test
	public void usedRecordsPageOnTheirOwnTab() {
		login("zhangsan", "Zs#2024abc", 0);
		List<String> logs = new ArrayList<>(), costs = new ArrayList<>(), others = new ArrayList<>();
		// Twelve records of each kind are created for days -1 to -12, so the first ID of each list
		// is the newest.
		for (int i = 1; i <= 12; i++) {
			call("expenses/expenses.asmx/AddCCRZ", "ccrz", "{\"AddUser\":\"1001\",\"TravelDate\":\""
					+ AAADateUtil.getDateForward(-i) + "\",\"WorkInfo\":\"走访网点\",\"CCF\":\"10\"}");
			logs.add(newest("1").get("ID").getAsString());
			call("expenses/expenses.asmx/AddYWFY", "ywfy", "{\"AddUser\":\"1001\",\"ExpensesDate\":\""
					+ AAADateUtil.getDateForward(-i) + "\",\"ExpensesType\":\"交通费\",\"FYJE\":\"10\"}");
			costs.add(newest("2").get("ID").getAsString());
			call("expenses/expenses.asmx/AddRCFY", "rcfy", "{\"AddUser\":\"1001\",\"ExpensesDate\":\""
					+ AAADateUtil.getDateForward(-i) + "\",\"YF\":\"10\"}");
			others.add(newest("3").get("ID").getAsString());
		}
		// the newest of each stays unused; the other eleven go into approvals
		assertEquals("true", call("coordination/coordination.asmx/AddNewNew", "Number", "U1", "TemplateID", "21",
				"Title", "出差费用报销", "FQNR", "[]", "FQRID", "1001", "FQRName", "张三", "SPRID", "1002", "SPRName", "李四",
				"FormList", String.join(",", logs.subList(1, 12))).success);
		assertEquals("true", call("coordination/coordination.asmx/AddNewNew", "Number", "U2", "TemplateID", "22",
				"Title", "业务费用报销", "FQNR", "[]", "FQRID", "1001", "FQRName", "张三", "SPRID", "1002", "SPRName", "李四",
				"FormList", String.join(",", costs.subList(1, 12))).success);
		assertEquals("true", call("coordination/coordination.asmx/AddNewNew", "Number", "U3", "TemplateID", "23",
				"Title", "其他费用报销", "FQNR", "[]", "FQRID", "1001", "FQRName", "张三", "SPRID", "1002", "SPRName", "李四",
				"FormList", String.join(",", others.subList(1, 12))).success);
		try {
			Fybx_ccrz travel = open(Fybx_ccrz.class, new Intent(app, Fybx_ccrz.class));
			// Only the newest record stays on the unused tab.
			waitRows(list(travel, R.id.ccrz_list), 1);
			click(travel, R.id.btn_ybx);
			ListView usedLogs = list(travel, R.id.ccrz_list_ybx);
			waitRows(usedLogs, 10);
			loadMore(usedLogs);
			waitRows(usedLogs, 11);
			// Row 10 is the last of the eleven used logs, the one dated 12 days back.
			tapRow(usedLogs, 10);
			Fybx_ccrz_xq oldest = follow(travel, Fybx_ccrz_xq.class);
			assertTrue(text(oldest, R.id.et_ccrq).startsWith(AAADateUtil.getDateForward(-12)));

			Fybx_ywfy business = open(Fybx_ywfy.class, new Intent(app, Fybx_ywfy.class));
			waitRows(list(business, R.id.ywfy_list), 1);
			click(business, R.id.btn_ybx);
			ListView usedCosts = list(business, R.id.ywfy_list_ybx);
			waitRows(usedCosts, 10);
			loadMore(usedCosts);
			waitRows(usedCosts, 11);

			Fybx_rcfy other = open(Fybx_rcfy.class, new Intent(app, Fybx_rcfy.class));
			waitRows(list(other, R.id.ccrz_list), 1);
			click(other, R.id.btn_ybx);
			ListView usedOthers = list(other, R.id.ccrz_list_ybx);
			waitRows(usedOthers, 10);
			loadMore(usedOthers);
			waitRows(usedOthers, 11);
		} finally {
			// All 36 records are removed even if an assertion fails, so newest and the statistics
			// in later tests see only their own rows.
			server.store().delete("expenses", r -> logs.contains(r.get("ID").getAsString())
					|| costs.contains(r.get("ID").getAsString()) || others.contains(r.get("ID").getAsString()));
		}
	}

	@Test
	public void statisticsSumTheUsersRecords() throws Exception {
		login("wangwu", "Ww#2024abc", 0);
		// Two logs of 40 + 100.5 = 140.5 each make 2 records and 281.0. The business expense adds
		// 66, for a total of 347.00.
		String[] days = {AAADateUtil.getDateForward(-3), AAADateUtil.getDateForward(-2)};
		for (String day : days) {
			call("expenses/expenses.asmx/AddCCRZ", "ccrz", "{\"AddUser\":\"1003\",\"TravelDate\":\"" + day
					+ "\",\"WorkInfo\":\"盘点\",\"CCF\":\"40\",\"ZSF\":\"100.5\"}");
		}
		call("expenses/expenses.asmx/AddYWFY", "ywfy", "{\"AddUser\":\"1003\",\"ExpensesDate\":\"" + days[0]
				+ "\",\"ExpensesType\":\"交通费\",\"FYJE\":\"66\"}");
		// The last log added, dated days[1], is the one marked as used, so 140.5 counts as
		// reimbursed.
		String used = newest("1").get("ID").getAsString();
		assertEquals("true", call("coordination/coordination.asmx/AddNewNew", "Number", "T1", "TemplateID", "21",
				"Title", "出差费用报销", "FQNR", "[]", "FQRID", "1003", "FQRName", "王五", "SPRID", "1002",
				"SPRName", "李四", "FormList", used).success);

		Fytj stat = open(Fytj.class, new Intent(app, Fytj.class));
		ListView rows = list(stat, R.id.lv_fytj);
		waitRows(rows, 3);
		shadowOf(rows).populateItems();
		assertEquals("出差日志：2条，281.0元", text(rows.getChildAt(0), R.id.tv_fytj_name));
		assertEquals("其中已报销：1条，140.5元", text(rows.getChildAt(0), R.id.tv_fytj_info));
		assertEquals("业务费用：1条，66元", text(rows.getChildAt(1), R.id.tv_fytj_name));
		assertEquals("合计：3条，347.00元", text(stat, R.id.tv_fytj_total));
		tapRow(rows, 0);
		Bxdck_web sheet = follow(stat, Bxdck_web.class);
		assertEquals("出差费用明细表", text(sheet, R.id.tv_title_show));
		String html = page(shadowOf((android.webkit.WebView) sheet.findViewById(R.id.bxd_web)).getLastLoadedUrl());
		// The detail page lists days[1] and totals 2 records with 281.0.
		assertTrue(html, html.contains("<td>" + days[1] + "</td>") && html.contains("共2条</td><td>281.0</td>"));
	}
}
