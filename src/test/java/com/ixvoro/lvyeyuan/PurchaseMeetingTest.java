/*
 * These Robolectric tests drive the retailer-job screens. Each test logs in, picks a retailer in
 * SearchLssActivity under a tag, and works in the GmdjActivity that the row tap starts. The
 * purchase tests seed farmers and purchases into the server store, then check the date-filtered
 * list, its load-more toast and the detail screen. The meeting tests add, change and delete
 * attendees through AddNewChryActivity, whose result has to be handed back to GmdjActivity by
 * hand. They then end the meeting and read the store to check its state and the purchases it
 * wrote.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 购买登记 and 农民会: a retailer's purchase records, and a farmer meeting's attendees. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseMeetingTest extends RetailerJobTestBase {

	/** Picks the retailer in 选择零售商 (tag 购买登记 or 农民会) and opens the screen it starts. */
	private GmdjActivity pick(String wdID, String wdName, String tag, String name) {
		login("zhangsan", "Zs#2024abc", 0);
		Intent intent = new Intent(app, SearchLssActivity.class).putExtra("wdID", wdID).putExtra("wdName", wdName).putExtra("tag", tag);
		// setup() runs the activity through create, start and resume, so its list request has
		// already been sent when the polling below begins.
		SearchLssActivity search = Robolectric.buildActivity(SearchLssActivity.class, intent).setup().get();
		final ListView lv = search.findViewById(R.id.lv_searchlss_lss);
		// The list fills only after its request returns, so it is polled until the named retailer
		// appears; the same row index is then looked up again and tapped.
		waitFor(() -> rowOf(lv, R.id.tv_lss_item_name, name) >= 0);
		tapRow(lv, rowOf(lv, R.id.tv_lss_item_name, name));
		// The intent the row tap started is reused as is, so GmdjActivity gets whatever extras
		// SearchLssActivity put on it.
		return Robolectric.buildActivity(GmdjActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
	}

	/** Fills 新增参会人员 / 修改参会人员 and confirms. */
	private static void attendee(AddNewChryActivity form, String phone, String name, String village, String mu, String count) {
		// A null phone leaves the phone field untouched; the edit flow passes null and keeps the
		// phone the form already holds.
		if (phone != null) {
			type(form, R.id.et_addry_phone, phone);
		}
		type(form, R.id.et_addry_name, name);
		type(form, R.id.et_addry_cz, village);
		type(form, R.id.et_addry_ms, mu);
		type(form, R.id.et_addry_gml, count);
		click(form, R.id.btn_addry_sure);
	}

	/** The form the meeting screen opened, done (with the unit picked, if given) and handed back. */
	private static void addAttendee(GmdjActivity gmdj, int unit, String phone, String name, String village, String mu, String count) {
		gmdj.findViewById(R.id.tv_nmh_addchry).performClick();
		IntentForResult r = shadowOf(gmdj).getNextStartedActivityForResult();
		AddNewChryActivity form = Robolectric.buildActivity(AddNewChryActivity.class, r.intent).setup().get();
		// The title shows that the form opened in add mode, not edit mode.
		assertEquals("新增参会人员", text(form, R.id.tv_title));
		// A unit of 0 keeps the form's default unit; any other value is the id of a view in the
		// popup that opens from tv_addchry_gml, and that view is clicked.
		if (unit != 0) {
			click(form, R.id.tv_addchry_gml);
			shadowOf(form.getApplication()).getLatestPopupWindow().getContentView().findViewById(unit).performClick();
		}
		attendee(form, phone, name, village, mu, count);
		// The form must have finished its save before its result is delivered, or GmdjActivity
		// would react before the store changed.
		waitFor(form::isFinishing);
		// Robolectric does not pass a started-for-result activity's result back on its own, so
		// RESULT_OK is fed to GmdjActivity with the same intent.
		shadowOf(gmdj).receiveResult(r.intent, Activity.RESULT_OK, null);
	}

	/** Opens 修改参会人员 from the attendee's row. */
	private static IntentForResult editAttendee(GmdjActivity gmdj, String name) {
		ListView lv = gmdj.findViewById(R.id.lv_nmh_chlist);
		// The row is found by attendee name, and its tv_nmhfrag_item_xg view is clicked, which
		// starts the edit form for a result.
		row(lv, rowOf(lv, R.id.tv_nmhfrag_item_name, name)).findViewById(R.id.tv_nmhfrag_item_xg).performClick();
		return shadowOf(gmdj).getNextStartedActivityForResult();
	}

	@Test
	public void purchaseRecordsAreShownByDate() {
		JsonObject farmer = stored("farmers", "FarmerID", "AccountID", "1", "RetailerID", "6003", "RealName", "何平", "Mobile", "13622220001",
				"Village", "东关村", "Mu", "120");
		// The farmer's id is read back from the stored object so the purchases below can point at
		// it.
		String id = Store.str(farmer, "FarmerID");
		LocalDate today = LocalDate.now();
		// Three purchases are seeded 3 days ago, today and 40 days ago; the screen's default date
		// range takes in the first two only.
		stored("purchases", "ID", "AccountID", "1", "RetailerID", "6003", "FarmerID", id, "BuyCount", "5", "ProductUnit", "盒", "AddTime", today.minusDays(3) + " 10:00:00");
		stored("purchases", "ID", "AccountID", "1", "RetailerID", "6003", "FarmerID", id, "BuyCount", "3", "ProductUnit", "件", "AddTime", today + " 09:00:00");
		stored("purchases", "ID", "AccountID", "1", "RetailerID", "6003", "FarmerID", id, "BuyCount", "9", "ProductUnit", "件", "AddTime", today.minusDays(40) + " 09:00:00");

		GmdjActivity gmdj = pick("5002", "东关网点", "购买登记", "周建国");
		final ListView lv = gmdj.findViewById(R.id.lv_lookdjjl_ry);
		// Two rows means one row per purchase in range, not one per farmer; row 0 is today's
		// purchase, shown as BuyCount plus unit ("3件") and Mu plus 亩 ("120亩").
		waitFor(() -> rows(lv) == 2);
		assertEquals("何平", text(row(lv, 0), R.id.tv_hytxl_item_name));
		assertEquals("3件", text(row(lv, 0), R.id.tv_hytxl_item_bs));
		assertEquals("120亩", text(row(lv, 0), R.id.tv_hytxl_item_ms));
		click(gmdj, R.id.ll_lookdjjl_lookmore);
		// Both in-range purchases are already listed, so load-more only shows the toast.
		waitFor(() -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast()));

		// an earlier start date brings the older purchase
		LocalDate from = today.minusDays(60);
		click(gmdj, R.id.et_lookdjjl_xzstartdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0 while LocalDate's count from 1, hence the minus 1.
		picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the picker's date-set callback write the field before the
		// query is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(gmdj, R.id.btn_lookdjjl_cx);
		waitFor(() -> rows(lv) == 3);
		// The start field shows the date as yyyy-MM-dd, which is the form LocalDate.toString
		// produces.
		assertEquals(from.toString(), text(gmdj, R.id.et_lookdjjl_xzstartdate));

		// 购买详情: all the farmer's purchases
		tapRow(lv, 0);
		Intent detail = shadowOf(gmdj).getNextStartedActivity();
		final LookDjjlRcdjXqActivity xq = Robolectric.buildActivity(LookDjjlRcdjXqActivity.class, detail).setup().get();
		final ListView log = xq.findViewById(R.id.lv_lookdjjlrcdjxq_list);
		// The detail screen lists all three of the farmer's purchases, the 40-day-old one
		// included, newest first.
		waitFor(() -> rows(log) == 3);
		assertEquals("3件", text(row(log, 0), R.id.tv_rcdj_item_gml));
		assertEquals(today + " 09:00:00", text(row(log, 0), R.id.tv_rcdj_item_date));
	}

	@Test
	public void retailerWithoutPurchasesShowsNone() {
		GmdjActivity gmdj = pick("5003", "西城网点", "购买登记", "吴秀兰");
		// No purchases are seeded for this retailer here, so the screen shows its empty view
		// R.id.view and hides the list and load-more.
		waitFor(() -> gmdj.findViewById(R.id.view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, gmdj.findViewById(R.id.ll_lookdjjl_lookmore).getVisibility());
		assertEquals(View.GONE, gmdj.findViewById(R.id.lv_lookdjjl_ry).getVisibility());
	}

	@Test
	public void meetingAttendeesAreAddedChangedAndTheMeetingEnded() {
		final GmdjActivity gmdj = pick("5001", "城关网点", "农民会", "陈红");
		// The meeting starts with no attendees; waiting for "0人" shows that the screen has loaded.
		waitFor(() -> text(gmdj, R.id.tv_nmh_chcount).equals("0人"));
		final ListView lv = gmdj.findViewById(R.id.lv_nmh_chlist);

		addAttendee(gmdj, 0, "13633330001", "韩梅", "北关村", "30", "2");
		waitFor(() -> rows(lv) == 1);
		addAttendee(gmdj, R.id.tv_pop_jian, "13633330002", "李雷", "北关村", "50", "1");
		waitFor(() -> rows(lv) == 2);
		// The 亩 total is the sum of the two attendees' mu: 30 + 50 = 80.
		assertEquals("80亩", text(gmdj, R.id.tv_nmh_ljms));
		assertEquals("1.1件", text(gmdj, R.id.tv_nmh_xlcount));
		// The attendee added with unit 0 shows 盒 (the default unit), while the one given
		// tv_pop_jian shows 件.
		assertEquals("2盒", text(row(lv, rowOf(lv, R.id.tv_nmhfrag_item_name, "韩梅")), R.id.tv_nmhfrag_item_gml));
		assertEquals("1件", text(row(lv, rowOf(lv, R.id.tv_nmhfrag_item_name, "李雷")), R.id.tv_nmhfrag_item_gml));

		// 修改: a new count
		IntentForResult r = editAttendee(gmdj, "韩梅");
		AddNewChryActivity form = Robolectric.buildActivity(AddNewChryActivity.class, r.intent).setup().get();
		assertEquals("修改参会人员", text(form, R.id.tv_title));
		attendee(form, null, "韩梅", "北关村", "30", "4");
		waitFor(form::isFinishing);
		shadowOf(gmdj).receiveResult(r.intent, Activity.RESULT_OK, null);
		// The count changed from 2 to 4 and the unit stayed 盒.
		waitFor(() -> text(row(lv, rowOf(lv, R.id.tv_nmhfrag_item_name, "韩梅")), R.id.tv_nmhfrag_item_gml).equals("4盒"));

		// 删除
		r = editAttendee(gmdj, "李雷");
		form = Robolectric.buildActivity(AddNewChryActivity.class, r.intent).setup().get();
		click(form, R.id.btn_addry_delete);
		// Deletion asks for confirmation first; btn_ok confirms it.
		pressInDialog(R.id.btn_ok);
		waitFor(form::isFinishing);
		shadowOf(gmdj).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> rows(lv) == 1);

		// 结束会议
		JsonObject meeting = server.store().find("meetings", "RetailerID", "6002");
		// The open meeting for retailer 6002 is in State "1" before it is ended.
		assertEquals("1", Store.str(meeting, "State"));
		click(gmdj, R.id.tv_nmh_save);
		// In this dialog it is btn_cancle that goes on to end the meeting, as the checks below
		// show.
		pressInDialog(R.id.btn_cancle);
		waitFor(gmdj::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(gmdj).getResultCode());
		assertEquals("0", field("meetings", "ID", Store.str(meeting, "ID"), "State"));
		// Only the remaining attendee becomes a purchase, with the edited count 4; the deleted
		// attendee writes none.
		assertEquals(1, server.store().findAll("purchases", "MeetingID", Store.str(meeting, "ID")).size());
		assertEquals("4", Store.str(server.store().find("purchases", "MeetingID", Store.str(meeting, "ID")), "BuyCount"));
	}

	@Test
	public void attendeeFormRules() {
		final GmdjActivity gmdj = pick("5001", "城关网点", "农民会", "刘大海");
		waitFor(() -> text(gmdj, R.id.tv_nmh_chcount).equals("0人"));
		click(gmdj, R.id.tv_nmh_save);
		// Saving with no attendees is refused with a toast.
		assertEquals("请添加参会人员!", ShadowToast.getTextOfLatestToast());

		gmdj.findViewById(R.id.tv_nmh_addchry).performClick();
		final AddNewChryActivity form = Robolectric.buildActivity(AddNewChryActivity.class,
				shadowOf(gmdj).getNextStartedActivityForResult().intent).setup().get();
		click(form, R.id.btn_addry_sure);
		// Each empty or bad field is reported in turn, in order: phone, phone format (a 10-digit
		// number fails), name, village, mu.
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_addry_phone, "1363333000");
		click(form, R.id.btn_addry_sure);
		assertEquals("请输入正确格式的手机号！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_addry_phone, "13633330009");
		click(form, R.id.btn_addry_sure);
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_addry_name, "马六");
		click(form, R.id.btn_addry_sure);
		assertEquals("请输入村庄！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_addry_cz, "南关村");
		click(form, R.id.btn_addry_sure);
		assertEquals("请输入亩数！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_addry_ms, "20000");
		click(form, R.id.btn_addry_sure);
		// Confirming the alert raised by 20000 mu empties the mu field.
		answer("", AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(form, R.id.et_addry_ms));

		// the farmer is known by the phone; a second time at the same meeting is refused
		stored("farmers", "FarmerID", "AccountID", "1", "RetailerID", "6001", "RealName", "赵四", "Mobile", "13633330008", "Village", "东坝村", "Mu", "66");
		type(form, R.id.et_addry_phone, "13633330008");
		// Typing the phone of a stored farmer fills in name and mu from the store, so no other
		// field needs typing before saving.
		waitFor(() -> text(form, R.id.et_addry_name).equals("赵四"));
		assertEquals("66", text(form, R.id.et_addry_ms));
		click(form, R.id.btn_addry_sure);
		waitFor(form::isFinishing);
		// Saving a known farmer does not create a second farmers record for the same phone.
		assertEquals(1, server.store().findAll("farmers", "Mobile", "13633330008").size());
		// This second add form is built with the extras the first one carried for retailer 6001,
		// so it targets the same meeting.
		Intent again = new Intent(app, AddNewChryActivity.class).putExtra("MeetingType", "2").putExtra("lssID", "6001").putExtra("addType", "新增");
		AddNewChryActivity second = Robolectric.buildActivity(AddNewChryActivity.class, again).setup().get();
		attendee(second, "13633330008", "赵四", "东坝村", "66", "1");
		waitFor(() -> "该农户已是参会人员".equals(ShadowToast.getTextOfLatestToast()));
		// The refused form stays open.
		assertTrue(!second.isFinishing());
	}
}
