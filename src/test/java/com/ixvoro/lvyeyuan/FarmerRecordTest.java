/*
 * Exercises the farmer-management screens of outlet 5001: the outlet picker with its counts, the
 * retailer list and its ordering, a retailer's farmers, one farmer's record and calls, and the add
 * form. The first test follows data seeded on the stub server through each screen, adds two
 * farmers through the form and checks the reload and the stored rows. The second checks the form's
 * input rules one field at a time, the duplicate-mobile prompt, the empty-search toast and a user
 * with no outlets.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 农户管理: an outlet's retailers and their big farmers, a farmer's record, a new farmer. */
@RunWith(RobolectricTestRunner.class)
public class FarmerRecordTest extends MeetingTestBase {

	@Test
	public void farmersAreBrowsedViewedAndAdded() {
		// Seeds a closed meeting with a purchase of 3件, 600 in all, by farmer 8001 of retailer
		// 6001, and a farmer for retailer 6002; the farmer record below shows both figures.
		bought(meeting("2", "5001", "6001", "大海农资店农民会", "2024-03-10 09:00:00", "State", "0"), "2", "6001", "8001", "3", "件", "600");
		stored("farmers", "FarmerID", "AccountID", "1", "RetailerID", "6002", "RealName", "赵天成", "Mobile", "13655550004", "Village", "北街村",
				"Mu", "500", "Score", "0", "AddTime", "2024-02-23 10:00:00");
		login("zhangsan", "Zs#2024abc", 0);

		// Main's 农户管理 opens the outlet picker: each outlet with its counts
		YxXzWdActivity picker = open(YxXzWdActivity.class, new Intent(app, YxXzWdActivity.class).putExtra("tag", "农户管理"));
		Intent da = pickOutlet(picker, "城关网点");
		ListView outlets = picker.findViewById(R.id.lv_yxxzwd);
		assertEquals("农户：4人", text(row(outlets, 0), R.id.tv_yxxzwd_item_nh));
		final DnhDaActivity dnh = open(DnhDaActivity.class, da);
		assertEquals("2人", text(dnh, R.id.tv_lss_item_lss));
		assertEquals("4人", text(dnh, R.id.tv_wdinfo_list_item_hy));
		assertEquals("800亩", text(dnh, R.id.tv_wdinfo_list_item_mu));
		final ListView lss = dnh.findViewById(R.id.lv_dnhda);
		waitFor(() -> rows(lss) == 2 && text(row(lss, 0), R.id.tv_name).equals("刘大海"));
		assertEquals("累计亩数：210", text(row(lss, 0), R.id.tv_fgmj));
		((Spinner) dnh.findViewById(R.id.sp_nhgl_order)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> text(row(lss, 0), R.id.tv_name).equals("陈红"));

		// a retailer's farmers, one farmer's record, the calls
		tapRow(lss, 1);
		DnhListActivity list = open(DnhListActivity.class, startedNext(dnh, DnhListActivity.class));
		final ListView farmers = list.findViewById(R.id.lv_dnhda);
		waitFor(() -> rows(farmers) == 2);
		assertEquals("共2人", text(list, R.id.btn_title_exit));
		// Finds the farmer by name rather than by position in the list.
		int wang = rowOf(farmers, R.id.tv_hytxl_item_name, "王建军");
		assertEquals("600包", text(row(farmers, wang), R.id.tv_hytxl_item_bs));
		tapRow(farmers, wang);
		final DnhXqActivity xq = open(DnhXqActivity.class, startedNext(list, DnhXqActivity.class));
		waitFor(() -> text(xq, R.id.tv_dnhxq_phone).equals("13655550001"));
		assertEquals("最后一次通话时间：2024-03-05 16:40:00", text(xq, R.id.tv_dnhxq_lastthtime));
		assertEquals("(最后一次短信时间：2024-03-03 08:00:00)", text(xq, R.id.tv_dnhxq_lastmsgtime));
		assertEquals("3件", text(xq, R.id.tv_dnhxq_lastpaysl));
		assertEquals("600包", text(xq, R.id.tv_dnhxq_ljpaysl));
		assertEquals("120分", text(xq, R.id.tv_dnhxq_jf));
		click(xq, R.id.rl_dnhxq_thjlxq);
		ThRecordActivity calls = open(ThRecordActivity.class, startedNext(xq, ThRecordActivity.class));
		ListView cl = calls.findViewById(R.id.threcord_list);
		// The calls screen is checked without waiting; its first row is a one-minute call.
		assertEquals(2, rows(cl));
		assertEquals("通话1分钟", text(row(cl, 0), R.id.tv_threcord_list_item_thsc));

		// 新增 a farmer: the list reloads with it
		click(list, R.id.tv_frag2_add);
		Intent add = started(list, 1002);
		AddDnhdaActivity form = open(AddDnhdaActivity.class, add);
		type(form, R.id.et_add_phone, "13677770009");
		type(form, R.id.et_add_name, "孔明");
		type(form, R.id.et_add_cz, "河东村");
		type(form, R.id.et_add_ms, "88");
		type(form, R.id.et_add_remark, "新客户");
		click(form, R.id.btn_add_sure);
		// A save raises the form's own alert dialog; its cancel button keeps the form open for
		// another farmer.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ixvoro.lvyeyuan.dialog.MyAlertDialog);
		// 继续添加: the next one has no remark
		pressInDialog(R.id.btn_cancle);
		type(form, R.id.et_add_phone, "13677770008");
		type(form, R.id.et_add_name, "孔亮");
		type(form, R.id.et_add_cz, "河东村");
		type(form, R.id.et_add_ms, "66");
		type(form, R.id.et_add_remark, "");
		click(form, R.id.btn_add_sure);
		// The second save is waited on until its dialog is showing, so the first, dismissed dialog
		// is not taken for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ixvoro.lvyeyuan.dialog.MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		// The OK button of this dialog closes the form, whose result is then handed to the list.
		pressInDialog(R.id.btn_ok);
		waitFor(form::isFinishing);
		handBack(list, add, form);
		// Two farmers plus the two just added make four rows.
		waitFor(() -> rows(farmers) == 4);
		JsonObject saved = server.store().find("farmers", "Mobile", "13677770009");
		assertEquals("6001", Store.str(saved, "RetailerID"));
		assertEquals("新客户", Store.str(saved, "Remark"));
		assertEquals("", Store.str(server.store().find("farmers", "Mobile", "13677770008"), "Remark"));

		// the outlet's farmers searched by name
		type(dnh, R.id.et_dnhda, "孔明");
		click(dnh, R.id.btn_search);
		DnhListActivity found = open(DnhListActivity.class, startedNext(dnh, DnhListActivity.class));
		assertEquals(1, rows(found.findViewById(R.id.lv_dnhda)));
		// A list opened from the search hides the add button, unlike one opened from a retailer
		// row.
		assertEquals(View.GONE, found.findViewById(R.id.tv_frag2_add).getVisibility());
	}

	@Test
	public void farmerFormRules() {
		login("zhangsan", "Zs#2024abc", 0);
		final AddDnhdaActivity form = open(AddDnhdaActivity.class, new Intent(app, AddDnhdaActivity.class).putExtra("lssID", "6002"));
		// Each missing input is reported in turn: phone, phone format, name, village, then mu.
		click(form, R.id.btn_add_sure);
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		// Ten digits fails the phone format check; the eleven-digit number below passes it.
		type(form, R.id.et_add_phone, "1367777001");
		click(form, R.id.btn_add_sure);
		assertEquals("请输入正确格式的手机号！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_add_phone, "13677770010");
		click(form, R.id.btn_add_sure);
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_add_name, "庞统");
		click(form, R.id.btn_add_sure);
		assertEquals("请输入村庄！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_add_cz, "河东村");
		click(form, R.id.btn_add_sure);
		assertEquals("请输入亩数！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_add_ms, "20000");
		click(form, R.id.btn_add_sure);
		// A mu of 20000 raises an alert; its positive button clears the field and nothing is
		// stored for this mobile.
		answer("", AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(form, R.id.et_add_ms));
		assertEquals(null, server.store().find("farmers", "Mobile", "13677770010"));

		// a mobile the retailer's farmers have: the record is shown and the form cleared
		type(form, R.id.et_add_phone, "13655550003");
		// Typing a mobile already on file under the form's retailer raises the dialog without
		// pressing save; only its first line is compared.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ixvoro.lvyeyuan.dialog.MyAlertDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该农户档案已存在！", ((TextView) d.findViewById(R.id.tv_alert)).getText().toString().split("\n")[0]);
		pressInDialog(R.id.btn_ok);
		// Pressing OK clears the phone so the form starts again.
		assertEquals("", text(form, R.id.et_add_phone));

		// 农户管理: no search without a keyword; no outlet, no picking
		DnhDaActivity dnh = open(DnhDaActivity.class, new Intent(app, DnhDaActivity.class).putExtra("wdID", "5001"));
		click(dnh, R.id.btn_search);
		assertEquals("请输入查询内容！", ShadowToast.getTextOfLatestToast());
		// The second user has no outlet, so the picker shows its empty view and a toast.
		login("wangwu", "Ww#2024abc", 0);
		final YxXzWdActivity none = open(YxXzWdActivity.class, new Intent(app, YxXzWdActivity.class).putExtra("tag", "农户管理"));
		waitFor(() -> none.findViewById(R.id.view_yxxzwd).getVisibility() == View.VISIBLE);
		assertEquals("请在网点管理中先添加网点！", ShadowToast.getTextOfLatestToast());
	}
}
