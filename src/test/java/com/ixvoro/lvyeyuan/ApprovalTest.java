package com.ixvoro.lvyeyuan;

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
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.message.StaffInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends ExpenseApprovalSupport {

	private static int numbers;

	/** Submits an approval through the server as Xjsp does; answers its number. */
	private String submit(String tpl, String fqnr, String from, String fromName, String to, String toName,
			String readers, String readerNames, String forms) {
		String number = "T" + System.currentTimeMillis() + (++numbers);
		assertEquals("true", call("coordination/coordination.asmx/AddNewNew", "Number", number, "TemplateID", tpl,
				"Title", "请假申请", "FQNR", fqnr, "FQRID", from, "FQRName", fromName, "SPRID", to, "SPRName", toName,
				"ZYRIDs", readers, "ZYRNames", readerNames, "FormList", forms).success);
		return number;
	}

	private String leave(String to, String toName, String readers, String readerNames) {
		return submit("11", "[{\"Index\":4,\"KeyName\":\"事由\",\"Value\":\"家中有事\"}]", "1001", "张三", to, toName,
				readers, readerNames, "");
	}

	/** The row of a list whose item has this Number, waiting for it to come. */
	private static int rowOf(ListView lv, String number) {
		int[] at = {-1};
		waitFor(() -> {
			AAComAdapter<?> a = (AAComAdapter<?>) (lv.getAdapter() instanceof android.widget.HeaderViewListAdapter
					? ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter());
			for (int i = 0; a != null && i < a.getCount(); i++) {
				if (number.equals(field(a.getItem(i), "Number"))) at[0] = i;
			}
			return at[0] >= 0;
		});
		return at[0];
	}

	private static String field(Object bean, String name) {
		try {
			return (String) bean.getClass().getField(name).get(bean);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** In a people picker started by the screen: ticks the named person and confirms. */
	private static void choose(Activity caller, Class<? extends Activity> picker, String name) {
		Activity p = follow(caller, picker);
		ListView lv = list(p, R.id.km_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		@SuppressWarnings("unchecked")
		List<StaffInfo> people = ((AAComAdapter<StaffInfo>) lv.getAdapter()).getList();
		for (int i = 0; i < people.size(); i++) {
			if (people.get(i).PersonName.equals(name)) tapRow(lv, i);
		}
		click(p, R.id.btn_title_exit);
		back(caller, p);
	}

	@Test
	public void newApprovalReachesTheApproverWithBadge() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Xtsp hub = open(Xtsp.class, new Intent(app, Xtsp.class));
		click(hub, R.id.rl_xtsp_1);
		Xjsp form = follow(hub, Xjsp.class);
		click(form, R.id.btn_title_exit);
		assertEquals("请选择并填写模板", toast());
		pick((Spinner) form.findViewById(R.id.xjsp_add_sp1), 1);
		pick((Spinner) form.findViewById(R.id.xjsp_add_sp2), 1);
		XjspMode mode = follow(form, XjspMode.class);
		assertEquals("张三", text(mode, 1));
		assertEquals("事假", text(mode, 2));
		click(mode, R.id.btn_title_exit);
		alert("天数不能为空\n事由不能为空\n");
		type(mode, 3, "2");
		type(mode, 4, "家中有事");
		click(mode, R.id.btn_title_exit);
		back(form, mode);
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
		assertEquals(2, common.getCount());
		tapRow(common, 1);
		click(spr, R.id.btn_title_exit);
		back(form, spr);
		assertEquals("审批人:王五", text(form, R.id.tv_spr));
		click(form, R.id.xjsp_bt_zyr);
		choose(form, Choosezyr.class, "李四");
		assertEquals("知喻人员:李四", text(form, R.id.tv_zyr));

		File doc = new File(app.getCacheDir(), "假条.txt");
		Files.write(doc.toPath(), "病假条".getBytes("UTF-8"));
		click(form, R.id.xjsp_bt_scfj);
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		List<JsonObject> all = server.store().all("approvals");
		JsonObject sent = all.get(all.size() - 1);
		assertEquals("1003", sent.get("SPRID").getAsString());
		assertEquals("待处理", sent.get("State").getAsString());
		assertEquals("1002", sent.getAsJsonArray("Readers").get(0).getAsJsonObject().get("ID").getAsString());
		assertEquals("假条.txt", stored("uploads", "ID", sent.get("Files").getAsString()).get("Name").getAsString());
		assertTrue(call("coordination/coordination.asmx/Info", "Number", sent.get("Number").getAsString()).message
				.contains("<p>天数：2</p><p>事由：家中有事</p>"));

		login("wangwu", "Ww#2024abc", 0);
		WaitCheck todo = open(WaitCheck.class, new Intent(app, WaitCheck.class));
		rowOf(list(todo, R.id.waitc_liv), sent.get("Number").getAsString());
		Xtsp badge = open(Xtsp.class, new Intent(app, Xtsp.class));
		long waiting = server.store().count("approvals", a -> a.get("SPRID").getAsString().equals("1003")
				&& a.get("State").getAsString().matches("待处理|通过并继续"));
		waitFor(() -> text(badge, R.id.xtsp_text_2).equals("(" + waiting + ")"));
	}
}
