/*
 * Robolectric test of the 会议统计 screen, reached from the outlet picker with that tag. It seeds
 * farmer meetings, one big meeting and purchases through the base class. It then checks outlet
 * 城关's totals, one farmer meeting's attendee list, and the big-meeting tab with its invited
 * retailers. Meetings of another outlet and from an earlier year must not be counted.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 会议统计: an outlet's farmer meetings and big meetings counted, and a meeting's attendees. */
@RunWith(RobolectricTestRunner.class)
public class MeetingStatTest extends MeetingTestBase {

	@Test
	public void meetingsOfTheOutletAreCounted() {
		// Three days ago keeps these meetings inside the counted period, unlike the 2023 meeting
		// below.
		String day = LocalDate.now().minusDays(3) + " 09:00:00";
		// meeting(...) returns the new meeting's ID, which bought(...) uses to record a purchase
		// for it.
		bought(meeting("2", "5001", "6001", "大海农资店农民会", day), "2", "6001", "8001", "2", "盒", "20");
		bought(meeting("2", "5001", "6002", "红红种子化肥农民会", day, "State", "0"), "2", "6002", "8003", "1", "件", "200");
		// A meeting from 2023 for outlet 5001, which the totals must leave out.
		meeting("2", "5001", "6001", "去年的农民会", "2023-03-01 09:00:00");
		// This meeting is under outlet 5002, so it must not count for 城关.
		bought(meeting("2", "5002", "6003", "建国农资农民会", day), "2", "6003", "8002", "9", "件", "1800");
		String big = bigMeeting("1002", "1", day, "6001", "6002");
		bought(big, "1", "6001", "8002", "5", "盒", "50");
		login("zhangsan", "Zs#2024abc", 0);

		// started by the outlet picker with tag 会议统计
		YxXzWdActivity picker = open(YxXzWdActivity.class, new Intent(app, YxXzWdActivity.class).putExtra("tag", "会议统计"));
		// pickOutlet returns the intent the picker starts for 城关, which opens the statistics
		// screen.
		final HytjActivity hytj = open(HytjActivity.class, pickOutlet(picker, "城关网点"));
		final ListView lv = hytj.findViewById(R.id.lv_hytj);
		waitFor(() -> rows(lv) == 2);
		// Two meetings are counted: the two this-year 5001 meetings; the 2023 one and the 5002 one
		// are excluded.
		assertEquals("2场", text(hytj, R.id.tv_hytj_cc));
		assertEquals("2人", text(hytj, R.id.tv_hytj_chrs));
		assertEquals("1.1件", text(hytj, R.id.tv_hytj_xl));
		assertEquals("240亩", text(hytj, R.id.tv_hytj_ljms));

		// a farmer meeting's attendees
		tapRow(lv, rowOf(lv, R.id.tv_nmh_cc, "红红种子化肥农民会"));
		LookDjNmhActivity nmh = open(LookDjNmhActivity.class, startedNext(hytj, LookDjNmhActivity.class));
		assertEquals("红红种子化肥的农民会详情", text(nmh, R.id.tv_title_show));
		ListView people = nmh.findViewById(R.id.lv_nmh_chlist);
		assertEquals(1, rows(people));
		assertEquals("刘国庆", text(row(people, 0), R.id.tv_nmhfrag_item_name));
		assertEquals("1件", text(row(people, 0), R.id.tv_nmhfrag_item_gml));
		// The meeting's sales total matches its single attendee's purchase of 1 件.
		assertEquals("1.0件", text(nmh, R.id.tv_nmh_xlcount));

		// 势能大会: the outlet's big meetings, one opens with its retailers
		click(hytj, R.id.btn_hytj_sndh);
		// The adapter item must be a big-meeting record, so the wait only ends once the list has
		// switched away from farmer meetings.
		waitFor(() -> rows(lv) == 1 && lv.getAdapter().getItem(1) instanceof com.ixvoro.lvyeyuan.message.T_FarmerBigMeeting);
		assertEquals(View.GONE, hytj.findViewById(R.id.ll_hytj_nmh).getVisibility());
		// The big meeting invited two retailers, 6001 and 6002.
		assertEquals("2个", text(row(lv, 0), R.id.tv_lookdjjl_sndh_list_item_chrs));
		assertEquals("1人", text(row(lv, 0), R.id.tv_lookdjjl_sndh_list_item_ljms));
		assertEquals("0.25件", text(row(lv, 0), R.id.tv_lookdjjl_sndh_list_item_gml));
		tapRow(lv, 0);
		// Opening a big meeting starts the retailer list with request code 1001 and its MeetingID.
		Intent open = started(hytj, 1001);
		assertEquals(big, open.getStringExtra("MeetingID"));
		final LookDjjlSndhLssActivity lss = open(LookDjjlSndhLssActivity.class, open);
		final ListView retailers = lss.findViewById(R.id.lv_sndh_chlist);
		waitFor(() -> rows(retailers) == 2);
		// The retailer list hides the title's exit button when opened from here.
		assertEquals(View.GONE, lss.findViewById(R.id.btn_title_exit).getVisibility());
		assertEquals("60亩", text(row(retailers, rowOf(retailers, R.id.tv_nmhfrag_item_name, "刘大海")), R.id.tv_nmhfrag_item_ms));
		assertEquals("0人", text(row(retailers, rowOf(retailers, R.id.tv_nmhfrag_item_name, "陈红")), R.id.tv_nmhfrag_item_phone));
	}
}
