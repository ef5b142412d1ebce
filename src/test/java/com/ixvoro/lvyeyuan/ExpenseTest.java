package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest extends ExpenseApprovalSupport {

	private JsonObject newest(String type) {
		List<JsonObject> rows = server.store().findAll("expenses", "Type", type);
		return rows.get(rows.size() - 1);
	}

	@Test
	public void travelLogIsRecordedChangedAndDeleted() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Fybx_ccrz logs = open(Fybx_ccrz.class, new Intent(app, Fybx_ccrz.class));
		click(logs, R.id.btn_title_exit);
		Fybx_ccrz_xq form = follow(logs, Fybx_ccrz_xq.class);
		waitFor(() -> text(form, R.id.et_ccrq).startsWith(AAADateUtil.getDate()));
		Spinner attendance = (Spinner) form.findViewById(R.id.sp_cqqk);
		waitFor(() -> attendance.getAdapter() != null);
		attendance.setSelection(1);
		type(form, R.id.et_gznr, "拜访城关农资经营部");
		type(form, R.id.et_ccf, "35");
		type(form, R.id.et_zsf, "120");
		type(form, R.id.et_ccbz, "50");
		click(form, R.id.et_fycdr);
		Choosespr bearer = follow(form, Choosespr.class);
		assertEquals("常用费用承担人", text(bearer, R.id.tv_title_show));
		ListView people = list(bearer, R.id.km_listview);
		waitRows(people, 1);
		tapRow(people, 0);
		click(bearer, R.id.btn_title_exit);
		back(form, bearer);
		assertEquals("李四", text(form, R.id.et_fycdr));
		click(form, R.id.btn_tjfj);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_file).performClick();
		File photo = new File(app.getCacheDir(), "ticket.txt");
		Files.write(photo.toPath(), "车票".getBytes("UTF-8"));
		assertTrue(RxGalleryFinal.deliverSelection(photo.getPath()));
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		assertTrue(form.isFinishing());
		JsonObject log = newest("1");
		assertEquals("拜访城关农资经营部", log.get("WorkInfo").getAsString());
		assertEquals(AAADateUtil.getDate(), log.get("TravelDate").getAsString());
		assertEquals("2", log.get("AttendanceType").getAsString());
		assertEquals("1002", log.get("FYCDRID").getAsString());
		assertEquals("ticket.txt", stored("uploads", "ID", log.get("FJIDs").getAsString()).get("Name").getAsString());

		back(logs, form);
		ListView rows = list(logs, R.id.ccrz_list);
		waitRows(rows, 1);
		tapRow(rows, 0);
		Fybx_ccrz_xq change = follow(logs, Fybx_ccrz_xq.class);
		assertEquals("保存修改", text(change, R.id.btn_title_exit));
		waitFor(() -> ((Spinner) change.findViewById(R.id.sp_cqqk)).getSelectedItemPosition() == 1);
		type(change, R.id.et_zsf, "150");
		click(change, R.id.btn_title_exit);
		confirm("提交成功");
		log = stored("expenses", "ID", log.get("ID").getAsString());
		assertEquals("150", log.get("ZSF").getAsString());
		assertEquals("2", log.get("AttendanceType").getAsString());
		assertEquals(1, log.get("FJIDs").getAsString().split(",").length);

		back(logs, change);
		waitRows(rows, 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("是否删除该条出差日志？");
		String id = log.get("ID").getAsString();
		waitFor(() -> stored("expenses", "ID", id) == null);
		waitFor(() -> "删除成功".equals(toast()));
	}

	@Test
	public void businessExpenseIsRecordedChangedAndDeleted() {
		login("zhangsan", "Zs#2024abc", 0);
		Fybx_ywfy costs = open(Fybx_ywfy.class, new Intent(app, Fybx_ywfy.class));
		click(costs, R.id.btn_title_exit);
		Fybx_ywfy_xq form = follow(costs, Fybx_ywfy_xq.class);
		Spinner kind = (Spinner) form.findViewById(R.id.et_fyxm), outlet = (Spinner) form.findViewById(R.id.et_fywd);
		waitFor(() -> outlet.getAdapter() != null);
		click(form, R.id.btn_title_exit);
		assertEquals("请选择费用项目!", toast());
		pick(kind, 1);
		assertEquals("招待费", kind.getSelectedItem());
		click(form, R.id.btn_title_exit);
		assertEquals("请选择费用网点!\n如费用网点选项为空，请先去常用客户管理界面添加！", toast());
		pick(outlet, 1);
		click(form, R.id.btn_title_exit);
		assertEquals("请填写费用产品！", toast());
		type(form, R.id.et_fycp, "芸乐收");
		click(form, R.id.btn_title_exit);
		alert("请填写费用金额");
		type(form, R.id.et_fyje, "260");
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		JsonObject cost = newest("2");
		assertEquals("招待费", cost.get("ExpensesType").getAsString());
		assertEquals("城关农资经营部", cost.get("FYWD").getAsString());
		assertEquals("260", cost.get("FYJE").getAsString());
		assertEquals("1001", cost.get("FYCDRID").getAsString());

		back(costs, form);
		ListView rows = list(costs, R.id.ywfy_list);
		waitRows(rows, 1);
		tapRow(rows, 0);
		Fybx_ywfy_xq change = follow(costs, Fybx_ywfy_xq.class);
		waitFor(() -> "城关农资经营部".equals(((Spinner) change.findViewById(R.id.et_fywd)).getSelectedItem()));
		type(change, R.id.et_fyje, "280");
		click(change, R.id.btn_title_exit);
		confirm("提交成功");
		String id = cost.get("ID").getAsString();
		assertEquals("280", stored("expenses", "ID", id).get("FYJE").getAsString());

		back(costs, change);
		waitRows(rows, 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("是否删除该条业务费用？");
		waitFor(() -> stored("expenses", "ID", id) == null);
	}

	@Test
	public void otherExpensesAreRecordedChangedAndDeleted() {
		login("zhangsan", "Zs#2024abc", 0);
		Fybx_rcfy costs = open(Fybx_rcfy.class, new Intent(app, Fybx_rcfy.class));
		click(costs, R.id.btn_title_exit);
		Fybx_rcfy_xq form = follow(costs, Fybx_rcfy_xq.class);
		click(form, R.id.btn_title_exit);
		alert("请至少填写一项费用");
		type(form, R.id.et_yf, "80");
		type(form, R.id.et_sdf, "45.5");
		type(form, R.id.et_fysm, "网点化肥运费和水电");
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		JsonObject cost = newest("3");
		assertEquals("45.5", cost.get("SDF").getAsString());
		assertEquals(AAADateUtil.getDate(), cost.get("ExpensesDate").getAsString());

		back(costs, form);
		ListView rows = list(costs, R.id.ccrz_list);
		waitRows(rows, 1);
		tapRow(rows, 0);
		Fybx_rcfy_xq change = follow(costs, Fybx_rcfy_xq.class);
		assertEquals("80", text(change, R.id.et_yf));
		type(change, R.id.et_zxf, "30");
		click(change, R.id.btn_title_exit);
		confirm("提交成功");
		String id = cost.get("ID").getAsString();
		assertEquals("30", stored("expenses", "ID", id).get("ZXF").getAsString());

		back(costs, change);
		waitRows(rows, 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("是否删除该条出差日志？");
		waitFor(() -> stored("expenses", "ID", id) == null);
	}

	@Test
	public void travelLogRulesAreChecked() {
		login("lisi", "Ls#2024abc", 0);
		assertEquals("true", call("expenses/expenses.asmx/AddCCRZ", "ccrz", "{\"AddUser\":\"1002\",\"TravelDate\":\""
				+ AAADateUtil.getDate() + "\",\"WorkInfo\":\"开会\"}").success);
		Intent intent = new Intent(app, Fybx_ccrz_xq.class).putExtra("pd", "新建");
		Fybx_ccrz_xq form = open(Fybx_ccrz_xq.class, intent);
		waitFor(() -> text(form, R.id.et_ccrq).startsWith(AAADateUtil.getDate()));
		waitFor(() -> ((Spinner) form.findViewById(R.id.sp_cqqk)).getAdapter() != null);
		click(form, R.id.btn_title_exit);
		assertEquals("请填写工作内容！", toast());
		type(form, R.id.et_gznr, "走访西城绿源农业公司");
		type(form, R.id.et_ccbz, "90");
		click(form, R.id.btn_title_exit);
		assertEquals("出差补助金额不能超过80元！", toast());
		type(form, R.id.et_ccbz, "60");
		click(form, R.id.btn_title_exit);
		alert(AAADateUtil.getDate() + "已填写出差日志");
		assertEquals(1, server.store().count("expenses", r -> r.get("AddUser").getAsString().equals("1002")));
	}

	@Test
	public void statisticsSumTheUsersRecords() throws Exception {
		login("wangwu", "Ww#2024abc", 0);
		String[] days = {AAADateUtil.getDateForward(-3), AAADateUtil.getDateForward(-2)};
		for (String day : days) {
			call("expenses/expenses.asmx/AddCCRZ", "ccrz", "{\"AddUser\":\"1003\",\"TravelDate\":\"" + day
					+ "\",\"WorkInfo\":\"盘点\",\"CCF\":\"40\",\"ZSF\":\"100.5\"}");
		}
		call("expenses/expenses.asmx/AddYWFY", "ywfy", "{\"AddUser\":\"1003\",\"ExpensesDate\":\"" + days[0]
				+ "\",\"ExpensesType\":\"交通费\",\"FYJE\":\"66\"}");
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
		assertTrue(html, html.contains("<td>" + days[1] + "</td>") && html.contains("共2条</td><td>281.0</td>"));
	}
}
