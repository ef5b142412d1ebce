/*
 * Walks the farmer-meeting list through its filters and its create and open paths, with meetings
 * seeded at dates relative to today. The list first shows the last seven days of the user's
 * outlet, widens when an earlier start date is picked and queried, and narrows by retailer or by
 * outlet. Creating a meeting runs list, outlet picker, retailer search, meeting screen and
 * attendee form; each result is then handed back from the innermost screen outward so the list
 * reloads.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 农民会: the meetings by date, outlet and retailer; one opens; a new one through the outlet picker. */
@RunWith(RobolectricTestRunner.class)
public class FarmerMeetingTest extends MeetingTestBase {

	@Test
	public void meetingsAreListedFilteredOpenedAndStarted() {
		LocalDate today = LocalDate.now();
		// Seeds two meetings in outlet 5001, two and twenty days back, and one in outlet 5002 a
		// day back; only the first falls in the default seven-day window of outlet 5001.
		String m1 = meeting("2", "5001", "6001", "大海农资店农民会", today.minusDays(2) + " 09:00:00");
		bought(m1, "2", "6001", "8001", "2", "盒", "20");
		meeting("2", "5001", "6002", "红红种子化肥农民会", today.minusDays(20) + " 09:00:00", "State", "0");
		String m3 = meeting("2", "5002", "6003", "建国农资农民会", today.minusDays(1) + " 09:00:00");
		login("zhangsan", "Zs#2024abc", 0);
		final NmhActivity nmh = open(NmhActivity.class, new Intent(app, NmhActivity.class).putExtra("tag", "农民会"));
		final ListView lv = nmh.findViewById(R.id.lv_hytj);

		// the last seven days of 城关网点
		waitFor(() -> rows(lv) == 1);
		assertEquals("城关网点", text(nmh, R.id.et_xzwd));
		assertEquals("大海农资店", text(row(lv, 0), R.id.tv_lssmc));
		assertEquals("1人", text(row(lv, 0), R.id.tv_lookdjjl_sndh_list_item_chrs));
		assertEquals("150亩", text(row(lv, 0), R.id.tv_lookdjjl_sndh_list_item_ljms));
		assertEquals("0.1件", text(row(lv, 0), R.id.tv_lookdjjl_sndh_list_item_gml));
		LocalDate from = today.minusDays(30);
		click(nmh, R.id.et_hytj_xzstartdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so one is taken off getMonthValue.
		picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the date set by the dialog reaches the screen before the query.
		shadowOf(Looper.getMainLooper()).idle();
		click(nmh, R.id.btn_hytj_cx);
		// From thirty days back both meetings of outlet 5001 match; the one in outlet 5002 still
		// does not.
		waitFor(() -> rows(lv) == 2);

		// 新建: outlet, retailer, first attendee; each screen hands RESULT_OK back and the list reloads
		click(nmh, R.id.tv_new);
		Intent start = started(nmh, 1001);
		assertEquals("农民会", start.getStringExtra("tag"));
		YxXzWdActivity outlets = open(YxXzWdActivity.class, start);
		Intent pick = pickOutlet(outlets, "城关网点");
		assertEquals("5001", pick.getStringExtra("wdID"));
		SearchLssActivity search = open(SearchLssActivity.class, pick);
		final ListView lss = search.findViewById(R.id.lv_searchlss_lss);
		waitFor(() -> rowOf(lss, R.id.tv_lss_item_name, "陈红") >= 0);
		tapRow(lss, rowOf(lss, R.id.tv_lss_item_name, "陈红"));
		Intent host = started(search, 1001);
		final GmdjActivity gmdj = open(GmdjActivity.class, host);
		waitFor(() -> text(gmdj, R.id.tv_nmh_chcount).equals("0人"));
		click(gmdj, R.id.tv_nmh_addchry);
		Intent add = shadowOf(gmdj).getNextStartedActivityForResult().intent;
		AddNewChryActivity form = open(AddNewChryActivity.class, add);
		attendee(form, "13677770002", "郝建设", "45", "1");
		// Returning from the attendee form raises the meeting's attendee count from 0 to 1.
		handBack(gmdj, add, form);
		waitFor(() -> text(gmdj, R.id.tv_nmh_chcount).equals("1人"));
		click(gmdj, R.id.btn_title_back);
		// Results go back in order from the meeting screen to the search, to the outlet picker and
		// then to the list; the picker is already finishing before its own result is delivered.
		handBack(search, host, gmdj);
		handBack(outlets, pick, search);
		assertTrue(outlets.isFinishing());
		handBack(nmh, start, outlets);
		// The new meeting makes three in the widened window.
		waitFor(() -> rows(lv) == 3);

		// a retailer, then another outlet (its retailers reload and the filter starts again at all)
		click(nmh, R.id.et_xzlss);
		dropDown(nmh, "陈红");
		// Picking that retailer leaves two of the three meetings.
		waitFor(() -> rows(lv) == 2);
		assertEquals("红红种子化肥", text(row(lv, 0), R.id.tv_lssmc));
		assertEquals("1人", text(row(lv, 0), R.id.tv_lookdjjl_sndh_list_item_chrs));
		click(nmh, R.id.et_xzwd);
		dropDown(nmh, "东关网点");
		waitFor(() -> rows(lv) == 1 && text(row(lv, 0), R.id.tv_lssmc).equals("建国农资"));
		// Changing outlet reloads its retailers and resets the retailer filter to all, so only the
		// meeting of outlet 5002 remains.
		assertEquals("全部零售商", text(nmh, R.id.et_xzlss));

		// a meeting opens with its attendees
		tapRow(lv, 0);
		// The open intent carries retailer 6003 and the id returned when that meeting was seeded.
		Intent open = started(nmh, 1001);
		assertEquals("6003", open.getStringExtra("xzLssId"));
		assertEquals(m3, open.getStringExtra("hyid"));
		final GmdjActivity one = open(GmdjActivity.class, open);
		waitFor(() -> text(one, R.id.tv_nmh_chcount).equals("0人"));
		assertEquals("农民会-建国农资", text(one, R.id.tv_title_show));
	}
}
