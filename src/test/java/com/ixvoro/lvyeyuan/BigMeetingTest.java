/*
 * Walks the big-meeting (势能大会) screens end to end against the test server and checks the stored
 * records. The first test creates a meeting through the outlet, retailer and form screens. It then
 * follows the meeting to one retailer's attendees, confirms a purchase in 件, ends the meeting and
 * switches to an outlet with no meetings. The second test checks which missing inputs block
 * creating a meeting. The third checks that only the starter sees the end button, and that
 * confirmed or ended meetings can no longer be changed.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 势能大会: a big meeting started with its retailers, their attendees, confirmed counts, the end. */
@RunWith(RobolectricTestRunner.class)
public class BigMeetingTest extends MeetingTestBase {

	/**
	 * Logs in and opens the meeting list, then waits until the outlet name is filled in, which
	 * happens after setup returns.
	 */
	private SnHyActivity list() {
		login("zhangsan", "Zs#2024abc", 0);
		final SnHyActivity snhy = open(SnHyActivity.class, new Intent(app, SnHyActivity.class).putExtra("tag", "势能大会"));
		waitFor(() -> text(snhy, R.id.et_xzwd).equals("城关网点"));
		return snhy;
	}

	@Test
	public void bigMeetingIsStartedAttendedConfirmedAndEnded() {
		SnHyActivity snhy = list();
		final ListView meetings = snhy.findViewById(R.id.lv_hytj);

		// 新建: outlet, then the retailers, then name and place
		click(snhy, R.id.tv_new);
		// Each screen in the chain outlet → retailers → form is opened by hand from the intent the
		// previous screen started.
		Intent start = started(snhy, 1001);
		YxXzWdActivity picker = open(YxXzWdActivity.class, start);
		Intent pick = pickOutlet(picker, "城关网点");
		XzlssSndhActivity xz = open(XzlssSndhActivity.class, pick);
		assertEquals("新建势能会议-选择零售商", text(xz, R.id.title_text));
		final ListView lv = xz.findViewById(R.id.lv_xzlss_lss);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		tapRow(lv, 0);
		tapRow(lv, 1);
		click(xz, R.id.btn_xzlss_sure);
		Intent form = started(xz, 1001);
		SndhActivity sndh = open(SndhActivity.class, form);
		// Each selected retailer's name is followed by a space, in list order.
		assertEquals("刘大海 陈红 ", text(sndh, R.id.et_sndh_lss));
		type(sndh, R.id.et_sndh_hy, "春季小麦势能大会");
		type(sndh, R.id.et_sndh_hylocation, "城关镇文化广场");
		click(sndh, R.id.btn_sndh_sure);
		waitFor(sndh::isFinishing);
		// Results are handed back from the innermost screen outward. Each parent finishes when it
		// receives the result, and the meeting list reloads last.
		handBack(xz, form, sndh);
		assertTrue(xz.isFinishing());
		handBack(picker, pick, xz);
		assertTrue(picker.isFinishing());
		handBack(snhy, start, picker);
		waitFor(() -> rows(meetings) == 1);
		// 2个 counts the meeting's two retailers.
		assertEquals("2个", text(row(meetings, 0), R.id.tv_lookdjjl_sndh_list_item_chrs));
		JsonObject m = server.store().find("meetings", "MeetingName", "春季小麦势能大会");
		// RetailerIDs is stored as a JSON array of both selected retailer IDs.
		assertEquals("[\"6001\",\"6002\"]", Store.str(m, "RetailerIDs"));

		// the meeting's retailers, then one retailer's attendees
		tapRow(meetings, 0);
		Intent detail = started(snhy, 1001);
		LookDjjlSndhLssActivity lss = open(LookDjjlSndhLssActivity.class, detail);
		// The end-meeting button shows here because the logged-in user started this meeting. The
		// third test shows it hidden when the meeting names another starter.
		assertEquals(View.VISIBLE, lss.findViewById(R.id.btn_title_exit).getVisibility());
		final ListView retailers = lss.findViewById(R.id.lv_sndh_chlist);
		waitFor(() -> rows(retailers) == 2);
		// rowOf finds the row by name, so the test does not depend on the order of the retailers.
		tapRow(retailers, rowOf(retailers, R.id.tv_nmhfrag_item_name, "刘大海"));
		Intent one = started(lss, 1001);
		final LookDjjlSndhActivity xq = open(LookDjjlSndhActivity.class, one);
		final ListView farmers = xq.findViewById(R.id.lv_sndh_chlist);
		// Header 1 carries the attendee count, and 0人 means the empty attendee list has loaded.
		waitFor(() -> text(header(farmers, 1), R.id.tv_sndh_chcount).equals("0人"));
		click(xq, R.id.tv_sndh_addchry);
		Intent add = started(xq, 1111);
		AddNewChryActivity chry = open(AddNewChryActivity.class, add);
		attendee(chry, "13677770001", "何大勇", "80", "3");
		handBack(xq, add, chry);
		waitFor(() -> rows(farmers) == 1);
		// The attendee's last value, 3, appears in the row as 3盒.
		assertEquals("3盒", text(row(farmers, 0), R.id.tv_nmhfrag_item_gml));

		// 确认购买数量: 2件 instead of 3盒
		click(xq, R.id.tv_sndh_sure);
		Intent confirm = started(xq, 1001);
		QrGmslActivity qr = open(QrGmslActivity.class, confirm);
		ListView counts = qr.findViewById(R.id.qrgmsl_list);
		// Skips the header views to reach the first data row.
		View r = counts.getChildAt(counts.getHeaderViewsCount());
		((android.widget.EditText) r.findViewById(R.id.et_qrgmsl_item_gml)).setText("2");
		r.findViewById(R.id.tv_qrgmsl_item_gml).performClick();
		// The unit picker opens as a popup, and choosing 件 there makes the entered count 2件.
		shadowOf(qr.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_jian).performClick();
		click(qr, R.id.btn_qrgmsl_sure);
		// In this confirmation dialog, btn_cancle is the button that goes ahead, as the stored
		// purchase checked below shows.
		pressInDialog(R.id.btn_cancle);
		waitFor(qr::isFinishing);
		JsonObject p = server.store().find("purchases", "MeetingID", Store.str(m, "ID"));
		assertEquals("2", Store.str(p, "BuyCount"));
		// The stored conversion of 2件 is 400 bags, which is 200 per 件 with this data.
		assertEquals("400", Store.str(p, "ConvertBagCount"));
		handBack(xq, confirm, qr);
		assertTrue(xq.isFinishing());
		handBack(lss, one, xq);
		// Back on the retailer list, once it reloads, the retailer's total reads 400包 and the page
		// total reads 2.0件.
		waitFor(() -> text(row(retailers, rowOf(retailers, R.id.tv_nmhfrag_item_name, "刘大海")), R.id.tv_nmhfrag_item_gml).equals("400包"));
		assertEquals("2.0件", text(lss, R.id.tv_lookdjjl_sndh_list_item_ljms));

		// 结束会议 (its starter only)
		click(lss, R.id.btn_title_exit);
		pressInDialog(R.id.btn_cancle);
		waitFor(lss::isFinishing);
		// Ending returns RESULT_OK, and the meeting's State becomes 0, the same state the third
		// test uses for an ended meeting.
		assertEquals(Activity.RESULT_OK, shadowOf(lss).getResultCode());
		assertEquals("0", field("meetings", "ID", Store.str(m, "ID"), "State"));

		// an outlet with no big meeting: the list empties
		click(snhy, R.id.et_xzwd);
		// Choosing an outlet that has no big meeting reloads the list to zero rows.
		dropDown(snhy, "东关网点");
		waitFor(() -> rows(meetings) == 0);
	}

	@Test
	public void retailersNameAndPlaceAreRequired() {
		login("zhangsan", "Zs#2024abc", 0);
		// The retailer screen is opened directly with the outlet and tag extras, skipping the list
		// and the outlet picker.
		XzlssSndhActivity xz = open(XzlssSndhActivity.class, new Intent(app, XzlssSndhActivity.class).putExtra("wdID", "5001").putExtra("tag", "势能大会"));
		final ListView lv = xz.findViewById(R.id.lv_xzlss_lss);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		click(xz, R.id.btn_xzlss_sure);
		assertEquals("请至少选择一个零售商！", ShadowToast.getTextOfLatestToast());
		// The select-all button toggles. The first press selects every row and relabels the button
		// 取消全选, and the second press clears the selection, so only the row tapped next is chosen.
		click(xz, R.id.btn_qx);
		assertEquals("取消全选", text(xz, R.id.btn_qx));
		click(xz, R.id.btn_qx);
		tapRow(lv, 1);
		click(xz, R.id.btn_xzlss_sure);
		SndhActivity sndh = open(SndhActivity.class, started(xz, 1001));
		assertEquals("陈红 ", text(sndh, R.id.et_sndh_lss));
		// The name is checked before the place, so each missing field gives its own toast.
		click(sndh, R.id.btn_sndh_sure);
		assertEquals("请输入会议名称！", ShadowToast.getTextOfLatestToast());
		type(sndh, R.id.et_sndh_hy, "夏季势能大会");
		click(sndh, R.id.btn_sndh_sure);
		assertEquals("请输入会议地点！", ShadowToast.getTextOfLatestToast());
		// A form that fails validation stores no meeting.
		assertEquals(null, server.store().find("meetings", "MeetingName", "夏季势能大会"));
	}

	/**
	 * Opens the attendee screen for one retailer of a meeting in the given state. It waits until
	 * the header shows the meeting time, which is displayed without seconds.
	 */
	private LookDjjlSndhActivity attendees(String id, String state) {
		Intent i = new Intent(app, LookDjjlSndhActivity.class).putExtra("sndhID", id).putExtra("lssID", "6001").putExtra("lssName", "刘大海").putExtra("state", state);
		final LookDjjlSndhActivity xq = open(LookDjjlSndhActivity.class, i);
		final ListView lv = xq.findViewById(R.id.lv_sndh_chlist);
		waitFor(() -> text(header(lv, 1), R.id.tv_sndh_title_hytime).equals("2024-03-12 09:30"));
		return xq;
	}

	@Test
	public void onlyTheStarterEndsAndConfirmedCountsStay() {
		login("zhangsan", "Zs#2024abc", 0);
		// someone else's meeting: no 结束会议
		String other = bigMeeting("1002", "1", "2024-03-12 09:30:00", "6001");
		Intent i = new Intent(app, LookDjjlSndhLssActivity.class).putExtra("wdID", "5001").putExtra("MeetingID", other)
				.putExtra("state", "1").putExtra("tjUserId", "1002");
		assertEquals(View.GONE, open(LookDjjlSndhLssActivity.class, i).findViewById(R.id.btn_title_exit).getVisibility());

		// no attendees: nothing to confirm
		LookDjjlSndhActivity xq = attendees(other, "1");
		// An open meeting that has no confirmed retailers shows the operation bar even when it has
		// no attendees.
		assertEquals(View.VISIBLE, xq.findViewById(R.id.ll_sndh_cz).getVisibility());
		click(xq, R.id.tv_sndh_sure);
		assertEquals("请添加参会人员！", ShadowToast.getTextOfLatestToast());

		// confirmed counts, or an ended meeting: no more changes
		bought(other, "1", "6001", "8001", "2", "盒", "20");
		// Adding retailer 6001 to ConfirmedRetailerIDs in the store is what locks that retailer's
		// attendees.
		server.store().update("meetings", m -> Store.str(m, "ID").equals(other), m -> m.getAsJsonArray("ConfirmedRetailerIDs").add("6001"));
		xq = attendees(other, "1");
		assertEquals(View.GONE, xq.findViewById(R.id.ll_sndh_cz).getVisibility());
		ListView lv = xq.findViewById(R.id.lv_sndh_chlist);
		// The row's edit control becomes INVISIBLE rather than GONE, so the row keeps its space.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_nmhfrag_item_xg).getVisibility());
		// A meeting stored in state 0 hides the operation bar as well.
		xq = attendees(bigMeeting("1001", "0", "2024-03-12 09:30:00", "6001"), "0");
		assertEquals(View.GONE, xq.findViewById(R.id.ll_sndh_cz).getVisibility());
	}
}
