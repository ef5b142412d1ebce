/*
 * Drives the approval screens end to end under Robolectric against the test server's store, using
 * the login, open, follow, click and wait helpers inherited from ExpenseApprovalSupport. Most
 * tests first create records through server calls, then sign in as the user who must act, step
 * through the screens as a person would, and check both the UI text and what the store holds
 * afterwards. Records get unique Numbers from the clock, so tests share one store without
 * clashing. The attachment tests start a small local HTTP server whose first download breaks off
 * halfway. They then check that a second tap fetches the file again and opens it whole.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvoro.lvyeyuan.Photo.MyPhotoView;
import com.ixvoro.lvyeyuan.Photo.PhotoLookActivity;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.message.StaffInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends ExpenseApprovalSupport {

	/**
	 * Counter appended to submitted Numbers; it only grows, so two submissions in the same
	 * millisecond still get different Numbers.
	 */
	private static int numbers;

	/** Submits an approval through the server as Xjsp does; answers its number. */
	private String submit(String tpl, String fqnr, String from, String fromName, String to, String toName,
			String readers, String readerNames, String forms) {
		// If currentTimeMillis returns the same value twice, the suffixes 1 then 2 keep the two
		// Numbers distinct.
		String number = "T" + System.currentTimeMillis() + (++numbers);
		// The server answers the string "true" in success only when the approval was stored;
		// anything else fails the test here, before the Number is used.
		assertEquals("true", call("coordination/coordination.asmx/AddNewNew", "Number", number, "TemplateID", tpl,
				"Title", "请假申请", "FQNR", fqnr, "FQRID", from, "FQRName", fromName, "SPRID", to, "SPRName", toName,
				"ZYRIDs", readers, "ZYRNames", readerNames, "FormList", forms).success);
		return number;
	}

	private String leave(String to, String toName, String readers, String readerNames) {
		// Template 11 with one filled field at Index 4, sent from user 1001 with no attached
		// forms; only the approver and the readers vary.
		return submit("11", "[{\"Index\":4,\"KeyName\":\"事由\",\"Value\":\"家中有事\"}]", "1001", "张三", to, toName,
				readers, readerNames, "");
	}

	/** The Numbers of the items a list shows. */
	private static List<String> numbers(ListView lv) {
		List<String> out = new ArrayList<>();
		android.widget.ListAdapter a = lv.getAdapter();
		// Stops before the footer rows, which the adapter counts but which are not beans. For
		// example, count 5 with one footer reads items 0 to 3. A null adapter yields an empty
		// list.
		for (int i = 0; a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(field(a.getItem(i), "Number"));
		}
		return out;
	}

	/** The row of a list whose item has this Number, waiting for it to come. */
	private static int rowOf(ListView lv, String number) {
		waitFor(() -> numbers(lv).contains(number));
		// Re-reads the list after the wait, because the adapter may have changed since the
		// predicate last ran.
		return numbers(lv).indexOf(number);
	}

	private static String field(Object bean, String name) {
		try {
			// Reads a public field by reflection, so any bean type with a String field of that
			// name works.
			return (String) bean.getClass().getField(name).get(bean);
		} catch (ReflectiveOperationException e) {
			// A missing or inaccessible field becomes an AssertionError, so the test fails at once
			// instead of needing a checked exception.
			throw new AssertionError(e);
		}
	}

	/** In a people picker started by the screen: ticks the named person and confirms; answers the picker. */
	private static Activity choose(Activity caller, Class<? extends Activity> picker, String name) {
		Activity p = follow(caller, picker);
		ListView lv = list(p, R.id.km_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		@SuppressWarnings("unchecked")
		List<StaffInfo> people = ((AAComAdapter<StaffInfo>) lv.getAdapter()).getList();
		for (int i = 0; i < people.size(); i++) {
			// Ticks every row whose name matches, so duplicate names are all ticked; a name with
			// no match leaves nothing ticked.
			if (people.get(i).PersonName.equals(name)) tapRow(lv, i);
		}
		click(p, R.id.btn_title_exit);
		// Returns the picker's result to the caller, so the caller shows the chosen person before
		// the test reads it.
		back(caller, p);
		return p;
	}

	@Test
	public void newApprovalReachesTheApproverWithBadge() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Xtsp hub = open(Xtsp.class, new Intent(app, Xtsp.class));
		click(hub, R.id.rl_xtsp_1);
		Xjsp form = follow(hub, Xjsp.class);
		click(form, R.id.btn_title_exit);
		// Confirming before any template is chosen must be refused with a toast.
		assertEquals("请选择并填写模板", toast());
		pick((Spinner) form.findViewById(R.id.xjsp_add_sp1), 1);
		pick((Spinner) form.findViewById(R.id.xjsp_add_sp2), 1);
		XjspMode mode = follow(form, XjspMode.class);
		assertEquals("张三", text(mode, 1));
		assertEquals("事假", text(mode, 2));
		click(mode, R.id.btn_title_exit);
		// Both empty required fields are reported in one alert, in field order.
		alert("天数不能为空\n事由不能为空\n");
		type(mode, 3, "2");
		type(mode, 4, "家中有事");
		click(mode, R.id.btn_title_exit);
		back(form, mode);
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_splcms).getVisibility());
		// The step chain of the chosen template appears only after the template form returns.
		assertEquals("部门经理审批 → 人事备案", text(form, R.id.tv_splcms));
		click(form, R.id.btn_title_exit);
		assertEquals("请填写审批人", toast());

		click(form, R.id.xjsp_btn_xzspr);
		Choosespr spr = follow(form, Choosespr.class);
		ListView common = list(spr, R.id.km_listview);
		waitRows(common, 1);
		click(spr, R.id.btn_title_exit);
		assertEquals("请先选择审批人！", toast());
		click(spr, R.id.btn_title_queding);
		Chooseuser search = follow(spr, Chooseuser.class);
		type(search, R.id.et_contents, "王五");
		click(search, R.id.btn_wdwh_search);
		ListView found = list(search, R.id.lv_wdwh_list);
		waitRows(found, 1);
		tapRow(found, 0);
		click(search, R.id.btn_title_exit);
		back(spr, search);
		// The person found by search is added to the common list, so it grows from one row to two
		// and row 1 is the new one.
		assertEquals(2, common.getCount());
		tapRow(common, 1);
		click(spr, R.id.btn_title_exit);
		back(form, spr);
		assertEquals("审批人:王五", text(form, R.id.tv_spr));
		click(form, R.id.xjsp_bt_zyr);
		choose(form, Choosezyr.class, "李四");
		assertEquals("知喻人员:李四", text(form, R.id.tv_zyr));

		// A real file in the cache dir is handed back as the result of the GET_CONTENT chooser, as
		// a picked document would be.
		File doc = new File(app.getCacheDir(), "假条.txt");
		Files.write(doc.toPath(), "病假条".getBytes("UTF-8"));
		click(form, R.id.xjsp_bt_scfj);
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		List<JsonObject> all = server.store().all("approvals");
		// The newest stored approval is taken as the one just submitted.
		JsonObject sent = all.get(all.size() - 1);
		assertEquals("1003", sent.get("SPRID").getAsString());
		assertEquals("待处理", sent.get("State").getAsString());
		assertEquals("1002", sent.getAsJsonArray("Readers").get(0).getAsJsonObject().get("ID").getAsString());
		// Files holds the upload's ID, which is looked up in the uploads collection to check the
		// stored name.
		assertEquals("假条.txt", stored("uploads", "ID", sent.get("Files").getAsString()).get("Name").getAsString());
		assertTrue(call("coordination/coordination.asmx/Info", "Number", sent.get("Number").getAsString()).message
				.contains("<p>天数：2</p><p>事由：家中有事</p>"));

		login("wangwu", "Ww#2024abc", 0);
		WaitCheck todo = open(WaitCheck.class, new Intent(app, WaitCheck.class));
		rowOf(list(todo, R.id.waitc_liv), sent.get("Number").getAsString());
		Xtsp badge = open(Xtsp.class, new Intent(app, Xtsp.class));
		// The expected badge counts approvals waiting on user 1003 in either state, pending or
		// passed on; this matches what the hub shows.
		long waiting = server.store().count("approvals", a -> a.get("SPRID").getAsString().equals("1003")
				&& a.get("State").getAsString().matches("待处理|通过并继续"));
		waitFor(() -> text(badge, R.id.xtsp_text_2).equals("(" + waiting + ")"));
	}

	/** 修改 of a filled template brings its uppercase amount back into the uppercase box, so 完成 takes it again. */
	@Test
	public void uppercaseAmountIsKeptOnChange() {
		// A loan template whose only field has the uppercase-amount type, so typing a number fills
		// its uppercase text.
		JsonObject loan = JsonParser.parseString("{\"ID\":\"12\",\"ClassName\":\"行政审批\",\"Name\":\"借款申请\","
				+ "\"FormType\":\"0\",\"Remark\":\"\",\"StepInfo\":\"部门经理审批\",\"Template\":\"<p>借款金额：[借款金额]</p>\","
				+ "\"Form\":[{\"Index\":1,\"KeyName\":\"借款金额\",\"KeyType\":\"大写金额\",\"DefaultValue\":\"请填写金额\",\"Value\":\"\"}]}")
				.getAsJsonObject();
		// Inserted only for this test; the finally block removes ID 12 so later tests see the
		// template list unchanged.
		server.store().insert("coordination_templates", loan);
		try {
			login("zhangsan", "Zs#2024abc", 0);
			Xjsp form = open(Xjsp.class, new Intent(app, Xjsp.class));
			pick((Spinner) form.findViewById(R.id.xjsp_add_sp1), 1);
			pick((Spinner) form.findViewById(R.id.xjsp_add_sp2), 2);
			XjspMode mode = follow(form, XjspMode.class);
			type(mode, R.id.xxsb_ited_eddate, "100");
			// Typing 100 fills field 1 with the uppercase form of the amount.
			assertEquals("壹佰元整", text(mode, 1));
			click(mode, R.id.btn_title_exit);
			back(form, mode);
			click(form, R.id.tv_xg);
			XjspMode change = follow(form, XjspMode.class);
			// On 修改 the uppercase text must come back, and 完成 must then put it into the result
			// text.
			assertEquals("壹佰元整", text(change, 1));
			click(change, R.id.btn_title_exit);
			assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
			assertTrue(shadowOf(change).getResultIntent().getStringExtra("resulttext").contains("借款金额：壹佰元整"));
		} finally {
			server.store().delete("coordination_templates", t -> t.get("ID").getAsString().equals("12"));
		}
	}

	/** A travel log of zhangsan through the server; answers its ID. */
	private String travelLog(int daysAgo, String ccf) {
		// A negative offset gives a day in the past, so distinct daysAgo values give each log its
		// own date.
		String day = AAADateUtil.getDateForward(-daysAgo);
		call("expenses/expenses.asmx/AddCCRZ", "ccrz", "{\"AddUser\":\"1001\",\"TravelDate\":\"" + day
				+ "\",\"WorkInfo\":\"走访网点\",\"CCF\":\"" + ccf + "\",\"ZSF\":\"100\"}");
		// Finds the log again by date and user, because AddCCRZ's reply is not used to learn the
		// ID.
		return server.store().filter("expenses", r -> r.get("TravelDate").getAsString().equals(day)
				&& r.get("AddUser").getAsString().equals("1001")).get(0).get("ID").getAsString();
	}

	@Test
	public void expenseApprovalTakesTheChosenRecords() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		// Fares 30 and 50.5 with lodging 100 each: the sheet later shows fares 80.5, lodging 200.0
		// and total 280.5.
		String first = travelLog(6, "30"), second = travelLog(5, "50.5");
		Xjsp form = open(Xjsp.class, new Intent(app, Xjsp.class));
		pick((Spinner) form.findViewById(R.id.xjsp_add_sp1), 2);
		pick((Spinner) form.findViewById(R.id.xjsp_add_sp2), 1);
		Fybx sheets = follow(form, Fybx.class);
		assertEquals("出差日志", text(sheets, R.id.tv_title_show));
		waitRows(list(sheets, R.id.main_list), 2);
		click(sheets, R.id.btn_title_exit);
		assertEquals("请选择报销单！", toast());
		// The select-all button ticks both logs before confirming.
		click(sheets, R.id.btn_title_queding);
		click(sheets, R.id.btn_title_exit);
		back(form, sheets);
		XjspMode mode = follow(form, XjspMode.class);
		// The earliest and latest selected dates fill fields 2 and 3.
		assertEquals(AAADateUtil.getDateForward(-6), text(mode, 2));
		assertEquals(AAADateUtil.getDateForward(-5), text(mode, 3));
		assertEquals("280.5", text(mode, 5));
		assertTrue(text(mode, 4).startsWith("出差补助：0.0元；乘车费用：80.5元；住宿费用：200.0元；"));
		click(mode, R.id.btn_title_exit);
		back(form, mode);
		click(form, R.id.xjsp_btn_xzspr);
		choose(form, Choosespr.class, "李四");
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		JsonObject log = stored("expenses", "ID", first);
		// Submitting marks each chosen log with IsModify 0 and links it to the approval's Number.
		assertEquals("0", log.get("IsModify").getAsString());
		JsonObject sent = stored("approvals", "Number", log.get("Number").getAsString());
		// FormList lists the IDs with the newer log first.
		assertEquals(second + "," + first, sent.get("FormList").getAsString());
		assertEquals("0", stored("expenses", "ID", second).get("IsModify").getAsString());
		String sheet = page(server.baseUrl() + "/V5.4/Expenses.aspx?num=" + sent.get("Number").getAsString());
		// The server-rendered sheet must show the row count and the same 280.5 total.
		assertTrue(sheet, sheet.contains("共2条</td><td>280.5</td>"));
	}

	/** In Sp: opens the expense sheet, lets it load, and comes back (the sheet must be seen first). */
	private static String viewSheet(Sp sp) throws Exception {
		click(sp, R.id.sp_bt_bxd);
		Bxdck_web sheet = follow(sp, Bxdck_web.class);
		WebView web = (WebView) sheet.findViewById(R.id.bxd_web);
		// Fetches the URL the WebView was told to load, so the test can read the sheet's HTML.
		String html = page(shadowOf(web).getLastLoadedUrl());
		// Reporting 100% progress is what marks the sheet as seen; without it Sp keeps refusing to
		// submit.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		sheet.finish();
		back(sp, sheet);
		return html;
	}

	private Sp review(String number) {
		Sp sp = open(Sp.class, new Intent(app, Sp.class).putExtra("Number", number));
		// The submit button becomes visible only once the approval has loaded, so waiting on it
		// waits for the data.
		waitFor(() -> sp.findViewById(R.id.btn_title_exit).getVisibility() == View.VISIBLE);
		settle();
		return sp;
	}

	@Test
	public void reviewPassesOnThenCompletes() throws Exception {
		// A travel log's ID is passed as the FormList, so the approval carries an expense sheet to
		// view.
		String number = submit("21", "[]", "1001", "张三", "1002", "李四", "", "", travelLog(8, "20"));
		login("lisi", "Ls#2024abc", 0);
		WaitCheck todo = open(WaitCheck.class, new Intent(app, WaitCheck.class));
		ListView rows = list(todo, R.id.waitc_liv);
		tapRow(rows, rowOf(rows, number));
		Sp sp = follow(todo, Sp.class);
		waitFor(() -> sp.findViewById(R.id.btn_title_exit).getVisibility() == View.VISIBLE);
		settle();
		assertEquals("状态：待处理", text(sp, R.id.sp_tv_zt));
		// The decision spinner offers two options here.
		assertEquals(2, ((Spinner) sp.findViewById(R.id.sp_add_sp)).getCount());
		click(sp, R.id.btn_title_exit);
		// Submitting before the sheet has been viewed is refused with an alert.
		alert("未查看报销单内容，请查看！");
		assertTrue(viewSheet(sp).contains("<td>" + AAADateUtil.getDateForward(-8) + "</td>"));
		click(sp, R.id.btn_title_exit);
		// Choosing a next approver in the default option passes the approval on to that person.
		assertEquals("审批常用人员", text(choose(sp, Choosespr.class, "王五"), R.id.tv_title_show));
		assertEquals("审批人：王五", text(sp, R.id.tv_spradd));
		click(sp, R.id.btn_title_exit);
		assertEquals("请输入审批意见！", toast());
		type(sp, R.id.sp_et_yj, "同意报销");
		click(sp, R.id.btn_title_exit);
		confirm("提交成功");
		back(todo, sp);
		// Once passed on, the approval leaves the first approver's to-do list.
		waitFor(() -> !numbers(rows).contains(number));
		JsonObject a = stored("approvals", "Number", number);
		assertEquals("通过并继续", a.get("State").getAsString());
		assertEquals("1003", a.get("SPRID").getAsString());

		login("wangwu", "Ww#2024abc", 0);
		Sp done = review(number);
		viewSheet(done);
		// Option 1 finishes the approval instead of passing it on.
		pick((Spinner) done.findViewById(R.id.sp_add_sp), 1);
		type(done, R.id.sp_et_yj, "已核对");
		click(done, R.id.btn_title_exit);
		confirm("提交成功");
		a = stored("approvals", "Number", number);
		assertEquals("审批完成", a.get("State").getAsString());
		// The second step records the final approver's opinion.
		assertEquals("已核对", a.getAsJsonArray("Steps").get(1).getAsJsonObject().get("YJ").getAsString());

		Sp again = review(number);
		viewSheet(again);
		pick((Spinner) again.findViewById(R.id.sp_add_sp), 1);
		type(again, R.id.sp_et_yj, "再次审批");
		click(again, R.id.btn_title_exit);
		// A second decision on a finished approval is refused by the server.
		alert("该审批已处理或您不是当前审批人");
	}

	private Knowledge detail(String number, String title, String state) {
		Intent intent = new Intent(app, Knowledge.class).putExtra("Number", number).putExtra("Title", title);
		// State is added only when given; a null state leaves the extra out.
		Knowledge k = open(Knowledge.class, state == null ? intent : intent.putExtra("State", state));
		// The approval number line is filled only after loading, so waiting on it waits for the
		// data.
		waitFor(() -> text(k, R.id.sp_tv_xth).equals("审批号：" + number));
		return k;
	}

	@Test
	public void readerSignsFromTheListAndFromHome() {
		// Two identical leave approvals with 1002 as reader: one is signed from the list, the
		// other from a directly opened screen.
		String listed = leave("1003", "王五", "1002", "李四"), home = leave("1003", "王五", "1002", "李四");
		login("lisi", "Ls#2024abc", 0);
		WaitKnow known = open(WaitKnow.class, new Intent(app, WaitKnow.class));
		// Filters the reader's list before refreshing, so the pending item shows.
		pick((Spinner) known.findViewById(R.id.spin_spzt), 1);
		click(known, R.id.btn_sx);
		ListView rows = list(known, R.id.waitc_liv);
		tapRow(rows, rowOf(rows, listed));
		Knowledge k = follow(known, Knowledge.class);
		waitFor(() -> text(k, R.id.sp_tv_xth).equals("审批号：" + listed));
		assertEquals("知喻人员：李四(待处理)；", text(k, R.id.sp_tv_zyr));
		type(k, R.id.dzy_et_yj, "已阅");
		click(k, R.id.btn_title_exit);
		confirm("签收成功");
		back(known, k);
		waitFor(() -> !numbers(rows).contains(listed));
		JsonObject reader = stored("approvals", "Number", listed).getAsJsonArray("Readers").get(0).getAsJsonObject();
		assertEquals("已签收", reader.get("State").getAsString());
		assertEquals("已阅", reader.get("YJ").getAsString());

		// Opening with the 签收 title and no State gives a screen where the sign button is shown.
		Knowledge fromHome = detail(home, "签收", null);
		assertEquals(View.VISIBLE, fromHome.findViewById(R.id.btn_title_exit).getVisibility());
		click(fromHome, R.id.btn_title_exit);
		confirm("签收成功");
		click(detail(home, "签收", null), R.id.btn_title_exit);
		// Signing the same item twice is refused with an alert.
		alert("该事项已签收");
	}

	@Test
	public void returnedApprovalShowsInBackRecord() {
		String number = leave("1002", "李四", "", "");
		login("lisi", "Ls#2024abc", 0);
		Sp sp = review(number);
		// Option 2 returns the approval to the submitter.
		pick((Spinner) sp.findViewById(R.id.sp_add_sp), 2);
		type(sp, R.id.sp_et_yj, "请补充病历");
		click(sp, R.id.btn_title_exit);
		confirm("提交成功");

		login("zhangsan", "Zs#2024abc", 0);
		BackRecord back = open(BackRecord.class, new Intent(app, BackRecord.class));
		ListView rows = list(back, R.id.backrecord_liv);
		tapRow(rows, rowOf(rows, number));
		Knowledge k = follow(back, Knowledge.class);
		waitFor(() -> text(k, R.id.sp_tv_zt).equals("状态：退回"));
		// A returned approval opens without the action button.
		assertEquals(View.GONE, k.findViewById(R.id.btn_title_exit).getVisibility());
		ListView steps = list(k, R.id.listview_spr);
		// Builds the row views so the first step's text can be read.
		shadowOf(steps).populateItems();
		assertTrue(text(steps.getChildAt(0), R.id.tv_spqk_row).startsWith("李四:退回\n审批意见：请补充病历"));
	}

	@Test
	public void searchFindsRecordsAndOpensThemReadOnly() {
		String number = leave("1003", "王五", "", "");
		login("zhangsan", "Zs#2024abc", 0);
		SpQuery query = open(SpQuery.class, new Intent(app, SpQuery.class));
		waitFor(() -> ((Spinner) query.findViewById(R.id.spquery_sp_type)).getAdapter() != null);
		click(query, R.id.spquery_btn);
		// Searching without a type is refused with a toast.
		assertEquals("请选择审批类型", toast());
		pick((Spinner) query.findViewById(R.id.spquery_sp_type), 2);
		pick((Spinner) query.findViewById(R.id.spquery_sp), 2);
		click(query, R.id.spquery_btn);
		// A type and template pair with no matching records gives an alert and opens no result
		// list.
		alert("查询无结果");
		pick((Spinner) query.findViewById(R.id.spquery_sp_type), 1);
		pick((Spinner) query.findViewById(R.id.spquery_sp), 1);
		pick((Spinner) query.findViewById(R.id.spquery_zt), 1);
		click(query, R.id.spquery_btn);
		// Results open a new screen only after the server answers, so the test waits for the
		// started intent.
		waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		SearchResult found = follow(query, SearchResult.class);
		ListView rows = list(found, R.id.searchresult_liv);
		tapRow(rows, rowOf(rows, number));
		Knowledge k = follow(found, Knowledge.class);
		waitFor(() -> text(k, R.id.sp_tv_type).equals("业务类型：请假申请"));
		// Records opened from search are read-only.
		assertEquals(View.GONE, k.findViewById(R.id.btn_title_exit).getVisibility());
		String html = shadowOf((WebView) k.findViewById(R.id.sp_et_detail_mode)).getLastLoadData().data;
		assertTrue(html, html.contains("<p>事由：家中有事</p>"));
	}

	@Test
	public void businessSheetsMustShareOneItem() {
		login("lisi", "Ls#2024abc", 0);
		for (String kind : new String[] {"招待费", "交通费"}) {
			call("expenses/expenses.asmx/AddYWFY", "ywfy", "{\"AddUser\":\"1002\",\"ExpensesDate\":\""
					+ AAADateUtil.getDate() + "\",\"ExpensesType\":\"" + kind + "\",\"FYJE\":\"10\"}");
		}
		Fybx sheets = open(Fybx.class, new Intent(app, Fybx.class).putExtra("type", "2"));
		ListView rows = list(sheets, R.id.main_list);
		waitRows(rows, 2);
		shadowOf(rows).populateItems();
		// Ticks two sheets of different expense items; confirming must then be refused.
		rows.getChildAt(0).findViewById(R.id.cb_fybx).performClick();
		rows.getChildAt(1).findViewById(R.id.cb_fybx).performClick();
		click(sheets, R.id.btn_title_exit);
		assertEquals("请选择同一种费用项目", toast());
		// Unticking row 1 leaves one item ticked, and its item type comes back in the result.
		rows.getChildAt(1).findViewById(R.id.cb_fybx).performClick();
		click(sheets, R.id.btn_title_exit);
		assertEquals(Activity.RESULT_OK, shadowOf(sheets).getResultCode());
		assertEquals("交通费", shadowOf(sheets).getResultIntent().getStringExtra("ywfyxm"));
	}

	@Test
	public void commonPeopleCanBeRemoved() {
		login("wangwu", "Ww#2024abc", 0);
		Choosezyr readers = open(Choosezyr.class, new Intent(app, Choosezyr.class).putExtra("type", "zyr"));
		ListView rows = list(readers, R.id.km_listview);
		waitRows(rows, 1);
		click(readers, R.id.btn_title_exit);
		assertEquals("请先选择知喻人！", toast());
		shadowOf(rows).populateItems();
		// A long press on the first common reader asks to delete it.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("确定删除该知喻人员吗？");
		waitRows(rows, 0);
		// Deletion also removes user 1003's common-person rows from the store.
		assertEquals(0, server.store().findAll("common_persons", "UserID", "1003").size());
	}

	@Test
	public void picturesOpenInThePreview() {
		login("zhangsan", "Zs#2024abc", 0);
		// The upload's reply message is passed as the approval's Img value, linking the picture to
		// it.
		String img = call("coordination/coordination.asmx/Upload", "Files",
				"[{\"Type\":\"1\",\"Name\":\"a.jpg\",\"File\":\"AQID\"}]", "FQRID", "1001").message;
		String number = "P" + System.currentTimeMillis();
		call("coordination/coordination.asmx/AddNewNew", "Number", number, "TemplateID", "11", "Title", "请假申请",
				"FQNR", "[]", "FQRID", "1001", "FQRName", "张三", "SPRID", "1002", "SPRName", "李四", "Img", img);
		Knowledge k = detail(number, "审批记录", "待处理");
		MyPhotoView photos = (MyPhotoView) k.findViewById(R.id.photoview);
		// The photo view fills from the approval's images asynchronously, so the test waits for
		// the single picture.
		waitFor(() -> photos.getChildList().size() == 1);
		photos.getChildList().get(0).img_photo.performClick();
		PhotoLookActivity look = follow(k, PhotoLookActivity.class);
		assertEquals("预览（1张）", text(look, R.id.tv_title_show));
		assertEquals(1, list(look, R.id.lv_photo_look).getCount());
	}

	/** Serves a file whose first download breaks off halfway; each later one is whole. Answers the downloads' count. */
	private static AtomicInteger serveBrokenOnce(ServerSocket files, byte[] whole) {
		AtomicInteger asked = new AtomicInteger();
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket c = files.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
					// Skips the request headers up to the blank line that ends them; the request
					// itself is not checked.
					while (!in.readLine().isEmpty()) {
					}
					// Counts every download; only the first one, counted as 0, is cut short.
					boolean first = asked.getAndIncrement() == 0;
					OutputStream out = c.getOutputStream();
					// Declares one chunk as long as the whole file, so a half-sent body is an
					// incomplete chunk to the client.
					out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
							+ Integer.toHexString(whole.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
					// Sends half of the bytes first, for example 16 of 33, then closes the socket,
					// which breaks off the download.
					out.write(whole, 0, first ? whole.length / 2 : whole.length);
					// Only whole downloads get the closing CRLF and the zero-length last chunk.
					out.write((first ? "" : "\r\n0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					// accept fails once the caller closes the socket, which ends the loop and the
					// thread.
					return;
				}
			}
		});
		// A daemon thread cannot keep the JVM alive if the server is still waiting.
		t.setDaemon(true);
		t.start();
		return asked;
	}

	/**
	 * Opens a screen whose attachment's first download breaks off halfway and taps the attachment (given its
	 * address) twice: the second tap fetches it anew and opens it whole.
	 */
	private static void brokenDownloadIsFetchedAgain(Callable<Activity> open, BiConsumer<Activity, String> tap)
			throws Exception {
		byte[] whole = "病假三天，附医院证明。".getBytes(StandardCharsets.UTF_8);
		// Deleting any cached copy makes the first tap really download instead of opening an older
		// file.
		File cached = new File(com.ixvoro.lvyeyuan.util.CommonClass.getCacheFilesPath(), "证明.txt");
		cached.delete();
		// Port 0 gives a free port on loopback, with a backlog of 5.
		try (ServerSocket files = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			AtomicInteger asked = serveBrokenOnce(files, whole);
			String url = "http://127.0.0.1:" + files.getLocalPort();
			// The server's replies now point at the local file server, so the screen downloads
			// from it.
			setFilesUrl(url);
			Activity screen = open.call();
			tap.accept(screen, url + "/V5.4/files/证明.txt");
			// The broken first download must be reported as a timeout.
			alert("访问超时！请重试！");
			tap.accept(screen, url + "/V5.4/files/证明.txt");
			waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
			assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
			// Exactly two requests prove the second tap downloaded again and did not reuse the
			// broken file.
			assertEquals(2, asked.get());
			// The cache holds the whole file, not the half from the broken download.
			assertArrayEquals(whole, Files.readAllBytes(cached.toPath()));
		} finally {
			// Restores the normal file address even if an assertion failed, so later tests
			// download from the test server.
			setFilesUrl(server.baseUrl());
		}
	}

	/** Where the stand-in's replies say its files are. */
	private static void setFilesUrl(String url) throws Exception {
		// setBaseUrl is private in Store, so it is reached by reflection and made accessible.
		java.lang.reflect.Method set = stubserver.Store.class.getDeclaredMethod("setBaseUrl", String.class);
		set.setAccessible(true);
		set.invoke(server.store(), url);
	}

	private static void tapFirstAttachment(Activity screen, String url) {
		ListView files = list(screen, R.id.listview_fj);
		// The attachment list fills after loading; waiting for one row keeps the tap from hitting
		// an empty list.
		waitRows(files, 1);
		tapRow(files, 0);
	}

	@Test
	public void attachmentWhoseDownloadBrokeOffIsFetchedAgain() throws Exception {
		// The upload's reply message is attached to the approval as its Files value.
		String file = call("coordination/coordination.asmx/Upload", "Files",
				"[{\"Type\":\"2\",\"Name\":\"证明.txt\",\"File\":\"AQID\"}]", "FQRID", "1001").message;
		String number = "F" + System.currentTimeMillis();
		call("coordination/coordination.asmx/AddNewNew", "Number", number, "TemplateID", "11", "Title", "请假申请",
				"FQNR", "[]", "FQRID", "1001", "FQRName", "张三", "SPRID", "1002", "SPRName", "李四", "Files", file);
		login("zhangsan", "Zs#2024abc", 0);
		// Each run starts its own file server and counter, so every screen sees its own broken
		// first download.
		brokenDownloadIsFetchedAgain(() -> detail(number, "审批记录", null), ApprovalTest::tapFirstAttachment);
		login("lisi", "Ls#2024abc", 0);
		brokenDownloadIsFetchedAgain(() -> review(number), ApprovalTest::tapFirstAttachment);
		brokenDownloadIsFetchedAgain(() -> open(Bxdck_web.class, new Intent(app, Bxdck_web.class).putExtra("type", "1")
				.putExtra("typeurl", "num=" + number)), (sheet, url) -> {
					WebView web = (WebView) sheet.findViewById(R.id.bxd_web);
					// The sheet is a WebView, so tapping the attachment is done by handing its
					// address to the WebViewClient as a link.
					shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
				});
	}
}
