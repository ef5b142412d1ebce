/*
 * Tests the new-referral-card screen. A card is started by picking a retailer at outlet 5001, then
 * gets one of that retailer's meetings, a referrer and referred farmers from a shared farmer form,
 * and is saved to or refused by the stub server. The helpers must run in order, because each acts
 * on the screen the one before it opened, and the request field ties each opened farmer form to
 * the result handed back to the card. One test follows a full save and the read-only reopen; the
 * other checks each refusal in the order the card makes them.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 转介绍表: a referrer and the farmers referred, at one of the retailer's meetings. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest extends RetailerJobTestBase {

	/** Picks the retailer in 选择零售商 (tag 转介绍表) and opens the new card. */
	private Zjs_addActivity newCard(String name) {
		// Logs in, opens the retailer search for outlet 5001 as the card flow would, waits for its
		// two retailers and taps the named one; the card is built from the intent the search
		// started with request code 1001.
		login("zhangsan", "Zs#2024abc", 0);
		Intent intent = new Intent(app, SearchLssActivity.class).putExtra("wdID", "5001").putExtra("wdName", "城关网点").putExtra("tag", "转介绍表");
		SearchLssActivity search = Robolectric.buildActivity(SearchLssActivity.class, intent).setup().get();
		final ListView lv = search.findViewById(R.id.lv_searchlss_lss);
		waitFor(() -> rows(lv) == 2);
		tapRow(lv, rowOf(lv, R.id.tv_lss_item_name, name));
		return Robolectric.buildActivity(Zjs_addActivity.class, started(search, 1001)).setup().get();
	}

	private static JsonObject meeting(String retailer, String name) {
		// Every meeting is stored with MeetingType 2, which the picker shows as 农民会, and with a
		// fixed time.
		return stored("meetings", "ID", "AccountID", "1", "WangDianID", "5001", "RetailerID", retailer, "MeetingName", name,
				"MeetingAddr", "城关镇", "MeetingTime", "2024-03-10 09:00:00", "AddTime", "2024-03-10 09:00:00", "State", "0", "MeetingType", "2");
	}

	private static void chooseMeeting(Zjs_addActivity card) {
		click(card, R.id.et_xzhy);
		Intent pick = started(card, 309);
		Zjs_add_xzhyActivity meetings = Robolectric.buildActivity(Zjs_add_xzhyActivity.class, pick).setup().get();
		final ListView lv = meetings.findViewById(R.id.lv_hytj);
		// Only the meetings of the card's retailer are listed, so exactly one row is expected even
		// when another retailer also has a meeting stored.
		waitFor(() -> rows(lv) == 1);
		assertEquals("农民会", text(row(lv, 0), R.id.tv_hylx));
		tapRow(lv, 0);
		shadowOf(card).receiveResult(pick, Activity.RESULT_OK, shadowOf(meetings).getResultIntent());
	}

	/** What the card asked the farmer form for, last. */
	private Intent request;

	/** Opens the farmer form with the button (request code). */
	private AddNewChryActivity farmerForm(Zjs_addActivity card, int button, int requestCode) {
		click(card, button);
		// Kept in the field because the card's result must be delivered against the same intent
		// that opened the form, which may come after several adds.
		request = started(card, requestCode);
		return Robolectric.buildActivity(AddNewChryActivity.class, request).setup().get();
	}

	private static void farmer(AddNewChryActivity form, String phone, String name, String mu, String count) {
		type(form, R.id.et_addry_phone, phone);
		type(form, R.id.et_addry_name, name);
		type(form, R.id.et_addry_cz, "西关村");
		type(form, R.id.et_addry_ms, mu);
		// The count field is typed even where its row is hidden; the farmer callers pass an empty
		// count.
		type(form, R.id.et_addry_gml, count);
		click(form, R.id.btn_addry_sure);
	}

	/** The referrer: 添加转介绍人, filled and handed back. */
	private void referrer(Zjs_addActivity card) {
		AddNewChryActivity form = farmerForm(card, R.id.btn_add_zjsr, 109);
		// Request code 109 opens the form for the referrer, with the count row shown, while 209
		// opens it for farmers with that row hidden.
		assertEquals(View.VISIBLE, form.findViewById(R.id.lin_gml).getVisibility());
		farmer(form, "13644440001", "钱多", "100", "6");
		shadowOf(card).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
	}

	@Test
	public void referralCardIsSaved() {
		String meetingId = Store.str(meeting("6001", "大海农资店春季农民会"), "ID");
		meeting("6002", "红红种子化肥农民会");
		Zjs_addActivity card = newCard("刘大海");
		chooseMeeting(card);
		assertEquals("大海农资店春季农民会", text(card, R.id.et_xzhy));

		// 添加农户: the form stays open for the next one; each add hands back the whole list
		AddNewChryActivity form = farmerForm(card, R.id.btn_add, 209);
		assertEquals(View.GONE, form.findViewById(R.id.lin_gml).getVisibility());
		farmer(form, "13644440002", "孙少", "40", "");
		// The form stays open after each add and reports success by toast; only the back button
		// returns the list.
		assertEquals("农户添加成功", ShadowToast.getTextOfLatestToast());
		farmer(form, "13644440003", "孙平", "35", "");
		click(form, R.id.btn_addry_back);
		// One hand-back carries both farmers.
		shadowOf(card).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		ListView lv = card.findViewById(R.id.mlistview);
		assertEquals(2, rows(lv));
		// the referrer, added after the farmers
		referrer(card);
		assertEquals("钱多", text(card, R.id.tv_xm));
		assertEquals("6盒", text(card, R.id.tv_gml));
		// Adding the referrer leaves the farmer list at two rows.
		assertEquals(2, rows(lv));

		click(card, R.id.btn_esc);
		answer("保存提示", AlertDialog.BUTTON_POSITIVE);
		waitFor(card::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		// The saved card is looked up by the referrer's mobile, and it must carry the chosen
		// meeting's ID and the retailer picked in the search.
		JsonObject saved = server.store().find("referrals", "Mobile", "13644440001");
		assertEquals(meetingId, Store.str(saved, "MeetingId"));
		assertEquals("6001", Store.str(saved, "RetailerID"));
		assertEquals(2, saved.getAsJsonArray("lstFarmer").size());

		// the saved card opens read-only
		Intent open = new Intent(app, Zjs_addActivity.class).putExtra("id", Store.str(saved, "ID")).putExtra("wdID", "5001").putExtra("lssID", "6001");
		final Zjs_addActivity view = Robolectric.buildActivity(Zjs_addActivity.class, open).setup().get();
		final ListView farmers = view.findViewById(R.id.mlistview);
		// Opened with an id, the card loads its farmers from the server, so the rows arrive later,
		// and the button bar is hidden.
		waitFor(() -> rows(farmers) == 2);
		assertEquals("钱多", text(view, R.id.tv_xm));
		assertEquals(View.GONE, view.findViewById(R.id.lin_btn).getVisibility());
	}

	@Test
	public void referralCardRules() {
		meeting("6002", "红红种子化肥夏季农民会");
		Zjs_addActivity card = newCard("陈红");
		click(card, R.id.btn_esc);
		// The checks run in order: a meeting first, then a referrer.
		assertEquals("请选择会议", ShadowToast.getTextOfLatestToast());
		chooseMeeting(card);
		click(card, R.id.btn_esc);
		assertEquals("请添加转介绍人", ShadowToast.getTextOfLatestToast());
		referrer(card);

		// the referrer is no referred farmer, and nobody comes twice
		AddNewChryActivity form = farmerForm(card, R.id.btn_add, 209);
		farmer(form, "13644440001", "钱多", "100", "");
		// A farmer with the referrer's mobile is refused, and so is a second farmer whose mobile
		// was already added.
		assertEquals("转介绍人不能与农户为同一人!", ShadowToast.getTextOfLatestToast());
		farmer(form, "13644440005", "周全", "20", "");
		farmer(form, "13644440005", "周全", "20", "");
		assertEquals("该手机号已存在，请勿重复添加！", ShadowToast.getTextOfLatestToast());

		// a card without referred farmers: the server refuses it
		click(card, R.id.btn_esc);
		answer("保存提示", AlertDialog.BUTTON_POSITIVE);
		alerted("请添加被介绍的农户");
		assertEquals(0, server.store().findAll("referrals", "RetailerID", "6002").size());
	}
}
