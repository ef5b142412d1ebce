/*
 * Drives the referral-card list screen against the stub server. Four cards are seeded, then the
 * default list and its totals are checked. A new card is built through the outlet picker, the
 * retailer search, the meeting picker and the farmer forms. Then the list is narrowed to one
 * retailer and widened by start date. Each child screen's result is handed back to its parent in
 * the reverse of the order the screens were opened, so the list reloads only once the whole chain
 * has closed.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonParser;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 转介绍表: the cards by date, outlet and retailer with their totals; one opens; a new one through the outlet picker. */
@RunWith(RobolectricTestRunner.class)
public class ReferralListTest extends MeetingTestBase {

	/** A card as AddIntroduc stores it, with the Mu of each referred farmer. */
	private static String card(String outlet, String retailer, String referrer, String mobile, LocalDate day, int... mu) {
		// Builds the lstFarmer array with one object per Mu value; each mobile ends in the Mu's
		// last digit, so 40 and 35 give mobiles ending 0 and 5, and a comma goes before every
		// object but the first.
		StringBuilder farmers = new StringBuilder();
		for (int m : mu) {
			farmers.append(farmers.length() == 0 ? "" : ",").append("{\"RealName\":\"农户\",\"Mobile\":\"1369999000").append(m % 10).append("\",\"Mu\":").append(m).append("}");
		}
		String json = "{\"AccountID\":\"1\",\"WangDianID\":\"" + outlet + "\",\"RetailerID\":\"" + retailer + "\",\"RealName\":\"" + referrer
				+ "\",\"Mobile\":\"" + mobile + "\",\"WangDianName\":\"城关网点\",\"RetailerName\":\"店" + retailer + "\",\"MeetingName\":\"春季农民会\",\"AddTime\":\"" + day
				+ " 10:00:00\",\"lstFarmer\":[" + farmers + "]}";
		// Inserts the card into the store's referrals table and returns the ID it was given; the
		// last assertion compares this with the id the list passes when a row opens.
		return stubserver.Store.str(server.store().insert("referrals", JsonParser.parseString(json).getAsJsonObject()), "ID");
	}

	@Test
	public void cardsAreListedFilteredOpenedAndAdded() {
		LocalDate today = LocalDate.now();
		// Seeds three cards at outlet 5001 (one, three and thirty days back) and one at outlet
		// 5002 today; only the first two are listed at first, as the totals below show.
		String c1 = card("5001", "6001", "钱多", "13644440001", today.minusDays(1), 40, 35);
		card("5001", "6002", "周全", "13644440005", today.minusDays(3), 20);
		card("5001", "6001", "钱多", "13644440001", today.minusDays(30), 10);
		card("5002", "6003", "高山", "13511110001", today, 50);
		// The meeting of retailer 6002, three days back; it is the single row the meeting picker
		// shows later for the new card.
		meeting("2", "5001", "6002", "红红种子化肥农民会", today.minusDays(3) + " 09:00:00", "State", "0");
		login("zhangsan", "Zs#2024abc", 0);
		final ZjsActivity zjs = open(ZjsActivity.class, new Intent(app, ZjsActivity.class).putExtra("tag", "转介绍表"));
		final ListView lv = zjs.findViewById(R.id.lv_hytj);
		waitFor(() -> rows(lv) == 2);
		// Totals cover the two listed cards: 2 cards, 3 farmers and 40 + 35 + 20 = 95 mu; the
		// thirty-day card and the outlet-5002 card add nothing.
		assertEquals("2张", text(zjs, R.id.tv_jsk));
		assertEquals("3人", text(zjs, R.id.tv_nhs));
		assertEquals("95亩", text(zjs, R.id.tv_tds));

		// 新建: outlet, retailer, then the card (meeting, referrer, one farmer) saved; the list reloads
		click(zjs, R.id.tv_new);
		Intent start = started(zjs, 1001);
		YxXzWdActivity outlets = open(YxXzWdActivity.class, start);
		Intent pick = pickOutlet(outlets, "城关网点");
		assertEquals("转介绍表", pick.getStringExtra("tag"));
		SearchLssActivity search = open(SearchLssActivity.class, pick);
		final ListView lss = search.findViewById(R.id.lv_searchlss_lss);
		waitFor(() -> rowOf(lss, R.id.tv_lss_item_name, "陈红") >= 0);
		// a search stays in force when the list is refreshed or its next page asked for
		type(search, R.id.et_searchlss_search, "陈");
		waitFor(() -> rows(lss) == 1);
		// Kept so the wait below can tell when the refresh has replaced the filtered row with a
		// new object.
		final Object shown = lss.getItemAtPosition(1);
		pull(lss, true);
		waitFor(() -> lss.getItemAtPosition(1) != shown);
		assertEquals(1, rows(lss));
		pull(lss, false);
		// The no-more toast shows that the next-page request came back, and the row count stays at
		// one, so the typed filter still applied.
		waitFor(() -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(lss));
		tapRow(lss, rowOf(lss, R.id.tv_lss_item_name, "陈红"));
		Intent add = started(search, 1001);
		Zjs_addActivity card = open(Zjs_addActivity.class, add);
		click(card, R.id.et_xzhy);
		Intent which = started(card, 309);
		Zjs_add_xzhyActivity meetings = open(Zjs_add_xzhyActivity.class, which);
		final ListView ml = meetings.findViewById(R.id.lv_hytj);
		waitFor(() -> rows(ml) == 1);
		tapRow(ml, 0);
		handBack(card, which, meetings);
		click(card, R.id.btn_add_zjsr);
		Intent who = started(card, 109);
		AddNewChryActivity referrer = open(AddNewChryActivity.class, who);
		attendee(referrer, "13644440011", "马骏", "70", "2");
		handBack(card, who, referrer);
		click(card, R.id.btn_add);
		Intent more = started(card, 209);
		AddNewChryActivity farmer = open(AddNewChryActivity.class, more);
		type(farmer, R.id.et_addry_phone, "13644440012");
		type(farmer, R.id.et_addry_name, "马良");
		type(farmer, R.id.et_addry_cz, "河西村");
		type(farmer, R.id.et_addry_ms, "33");
		click(farmer, R.id.btn_addry_sure);
		click(farmer, R.id.btn_addry_back);
		handBack(card, more, farmer);
		click(card, R.id.btn_esc);
		// Saving asks for confirmation, and the card closes only after the positive button.
		answer("保存提示", AlertDialog.BUTTON_POSITIVE);
		waitFor(card::isFinishing);
		// Results travel back up the chain one screen at a time, newest first, and the list
		// reloads after the last hand-back.
		handBack(search, add, card);
		handBack(outlets, pick, search);
		handBack(zjs, start, outlets);
		waitFor(() -> rows(lv) == 3);
		assertEquals("红红种子化肥", text(row(lv, 0), R.id.tv_lssmc));
		assertEquals("马骏", text(row(lv, 0), R.id.tv_zjsr).substring(0, 2));
		// The new card adds its one farmer to the earlier three; the referrer is not counted among
		// them.
		assertEquals("4人", text(zjs, R.id.tv_nhs));

		// one retailer's cards; a card opens
		click(zjs, R.id.et_xzlss);
		dropDown(zjs, "刘大海");
		waitFor(() -> rows(lv) == 1);
		// The referrer cell joins the name with the card's AddTime in brackets, and the 75 mu are
		// 40 + 35 from the one card in range.
		assertEquals("钱多(" + today.minusDays(1) + " 10:00:00)", text(row(lv, 0), R.id.tv_zjsr));
		assertEquals("75亩", text(row(lv, 0), R.id.tv_tds));
		// from two months back: the referrer's earlier card too, still one referrer
		click(zjs, R.id.et_hytj_xzstartdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate from = today.minusDays(60);
		// DatePickerDialog months are zero-based, hence the minus one.
		picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(zjs, R.id.et_hytj_xzstartdate).equals(from.toString()));
		click(zjs, R.id.btn_hytj_cx);
		// A start sixty days back now takes in the thirty-day card too, giving two cards but one
		// referrer, since both cards carry the same referrer name and mobile.
		waitFor(() -> rows(lv) == 2);
		assertEquals("2张", text(zjs, R.id.tv_jsk));
		assertEquals("1人", text(zjs, R.id.tv_jsr));
		// Row 0 is yesterday's card, the newer of the two, so opening it passes c1's id and its
		// retailer.
		tapRow(lv, 0);
		Intent open = started(zjs, 1001);
		assertEquals(c1, open.getStringExtra("id"));
		assertEquals("6001", open.getStringExtra("lssID"));
	}
}
