/*
 * Runs the prize-exchange job end to end. The exchange list opens the form for a new exchange, and
 * the form loads the retailer's box count for the year and what the chosen prize needs. It takes
 * photos from a handed-back gallery result and then saves. The list shows the exchange and reopens
 * it for editing. Changing the stored record's stage makes the form read-only and offers receipt
 * of the prize. Box flows are seeded once for the class with the current year, so the form's year
 * choice finds them.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 百件奖励: a retailer's boxes of a year exchanged for a prize, its detail and the prize received. */
@RunWith(RobolectricTestRunner.class)
public class PrizeExchangeTest extends MeetingTestBase {

	/**
	 * Taken from the clock so the seeded flows fall in the year the form offers first.
	 */
	private static final int YEAR = LocalDate.now().getYear();

	/** 城关网点 sent 刘大海 120 boxes this year, of which 10 came back. */
	@BeforeClass
	public static void boxes() {
		// A shipment of 120 and a return of 10 for retailer 6001; the form is expected to show 120
		// − 10 = 110 boxes.
		stored("flows", "ID", "Type", "FH", "AccountID", "1", "WangDianID", "5001", "LX_TargetID", "6001",
				"LX_ScanTime", YEAR + "-01-01 10:00:00", "LX_Number", "120");
		stored("flows", "ID", "Type", "TH", "AccountID", "1", "WangDianID", "5001", "LX_TargetID", "6001",
				"LX_ScanTime", YEAR + "-01-01 11:00:00", "LX_Number", "10");
	}

	/** Taps the field and, once its drop-down holds the text, that row. */
	private static void pick(final Activity a, final int field, final int rowText, final String text) {
		final ListView[] lv = new ListView[1];
		// The field is clicked again on each round because the drop-down may open before its data
		// has loaded. A popup without the text is dismissed, so the next click shows a fresh one.
		waitFor(() -> {
			click(a, field);
			PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
			lv[0] = p.getContentView().findViewById(R.id.lv_popwin_view);
			if (rowOf(lv[0], rowText, text) >= 0) {
				return true;
			}
			p.dismiss();
			return false;
		});
		// The row is looked up again in the popup that held the text.
		tapRow(lv[0], rowOf(lv[0], rowText, text));
	}

	/** Chooses 从相册选择 in the photo dialog and hands back a picture as the gallery would. */
	private void album(Activity form, String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		// A real 40×30 JPEG is written, so the screen gets a file it can decode.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		pressInDialog(R.id.btn_album);
		IntentForResult r = shadowOf(form).getNextStartedActivityForResult();
		// The form must ask for content with ACTION_GET_CONTENT; the file's URI is returned as the
		// chosen item.
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		shadowOf(form).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** A new exchange's form with the config, prizes and outlets loaded, the outlet and year picked. */
	private Jpdh_addActivity form(Intent intent) {
		final Jpdh_addActivity form = open(Jpdh_addActivity.class, intent);
		// The title is set once the config has loaded, so picking before then would find empty
		// drop-downs.
		waitFor(() -> "百件奖励兑换".equals(text(form, R.id.tv_title_show)));
		pick(form, R.id.et_xzwd, R.id.tv_pop_item_wd, "城关网点");
		pick(form, R.id.et_dhnf, R.id.tv_pop_item_wd, String.valueOf(YEAR));
		return form;
	}

	@Test
	public void exchangeIsMadeShownAndItsPrizeReceived() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		JpdhActivity list = open(JpdhActivity.class, new Intent(app, JpdhActivity.class));
		final ListView lv = list.findViewById(R.id.lv_jpdh);
		click(list, R.id.btn_title_exit);
		Intent add = started(list, 1001);
		// A new exchange carries no ID extra.
		assertEquals(null, add.getStringExtra("ID"));
		final Jpdh_addActivity form = form(add);
		// the years offered: this one and the one before
		click(form, R.id.et_dhnf);
		ListView years = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popwin_view);
		assertEquals(2, rows(years));
		// Two years are offered, the current one first.
		assertEquals(YEAR + " " + (YEAR - 1), text(row(years, 0), R.id.tv_pop_item_wd) + " " + text(row(years, 1), R.id.tv_pop_item_wd));
		shadowOf(app).getLatestPopupWindow().dismiss();

		// retailer and its boxes of the year, prize and what it needs
		pick(form, R.id.et_xzlss, R.id.tv_pop_item_wd, "刘大海");
		// The retailer's boxes for the year: 120 shipped less 10 returned.
		waitFor(() -> "110件".equals(text(form, R.id.tv_smjs)));
		pick(form, R.id.et_jldh, R.id.tv_title, "电动三轮车");
		assertEquals("红色", text(form, R.id.et_ys));
		// The chosen prize fills in its colour and needs 100 boxes per unit, which 110 meets.
		assertEquals("奖励所需扫码件数100件", text(form, R.id.tv_dbjs));
		assertEquals("达标", text(form, R.id.tv_state));
		type(form, R.id.et_num, "1");

		// owner from the ID card's photo, relation, pickup city, the agreement's photo
		click(form, R.id.lin_sfzsm);
		album(form, "card.jpg");
		// Reading the card photo fills in the owner's name and an 18-character ID number.
		waitFor(() -> "张三".equals(text(form, R.id.et_cz_name)));
		assertEquals(18, text(form, R.id.et_cz_sfz).length());
		type(form, R.id.et_cz_sjh, "13611112222");
		pick(form, R.id.et_lssgx, R.id.tv_pop_item_wd, "本人");
		click(form, R.id.et_tcdd);
		Dialog city = ShadowDialog.getLatestDialog();
		ListView cities = city.findViewById(R.id.listview);
		// The city list holds cities only, with no province row, yet the field shows province and
		// city together.
		assertEquals(-1, rowOf(cities, R.id.tv_name, "河南省"));
		tapRow(cities, rowOf(cities, R.id.tv_name, "郑州市"));
		assertEquals("河南省郑州市", text(form, R.id.et_tcdd));
		click(form, R.id.img_xy);
		album(form, "agreement.jpg");
		// The delete icon appears once the agreement photo is set.
		assertEquals(View.VISIBLE, form.findViewById(R.id.img_xy_del).getVisibility());

		click(form, R.id.btn_ok);
		answer("", AlertDialog.BUTTON_POSITIVE);
		waitFor(form::isFinishing);
		// The list reloads on the handed-back result and shows the new exchange as waiting for
		// approval.
		handBack(list, add, form);
		waitFor(() -> rows(lv) == 1);
		assertEquals("刘大海", text(row(lv, 0), R.id.tv_jpdh_item_name));
		assertEquals("电动三轮车 ×1", text(row(lv, 0), R.id.tv_jpdh_item_prize));
		assertEquals("待审核", text(row(lv, 0), R.id.tv_jpdh_item_state));
		JsonObject saved = server.store().find("prize_exchanges", "OwnerMobile", "13611112222");
		String id = Store.str(saved, "ID");
		assertEquals("6001", Store.str(saved, "RetailerID"));
		// IsAchieve 1 records that the boxes met the need, and both photo paths are stored.
		assertEquals("1", Store.str(saved, "IsAchieve"));
		assertEquals("本人", Store.str(saved, "OwnerRaletion"));
		assertEquals("13611112222", Store.str(saved, "OwnerMobile"));
		assertFalse(Store.str(saved, "AttrPathCard1").isEmpty());
		assertFalse(Store.str(saved, "AttrPathPaper").isEmpty());

		// while 待审核 it opens editable, with its retailer and boxes, and is sent again as it is
		tapRow(lv, 0);
		// Tapping the row starts the same form with request code 1001.
		Intent edit = started(list, 1001);
		final Jpdh_addActivity again = open(Jpdh_addActivity.class, edit);
		waitFor(() -> "110件".equals(text(again, R.id.tv_smjs)));
		assertEquals("刘大海", text(again, R.id.et_xzlss));
		click(again, R.id.btn_ok);
		answer("", AlertDialog.BUTTON_POSITIVE);
		waitFor(again::isFinishing);
		handBack(list, edit, again);

		// the office has checked it and the prize has come: the detail is read-only, with its progress
		server.store().update("prize_exchanges", r -> Store.str(r, "ID").equals(id), r -> {
			// Only the store is changed here; the next opening reads the new stage from the
			// server.
			r.addProperty("CurrentStateID", "7");
			r.addProperty("AuditJsonInfo", "{\"审核人\":\"王经理\"}");
		});
		tapRow(lv, 0);
		Intent one = started(list, 1001);
		// An existing exchange is opened with its ID extra.
		assertEquals(id, one.getStringExtra("ID"));
		final Jpdh_addActivity xq = open(Jpdh_addActivity.class, one);
		waitFor(() -> "城关网点".equals(text(xq, R.id.et_xzwd)));
		assertEquals("达标", text(xq, R.id.tv_state));
		assertFalse(xq.findViewById(R.id.et_cz_name).isEnabled());
		// At stage 7 the form is read-only and has no save button.
		assertEquals(View.GONE, xq.findViewById(R.id.btn_ok).getVisibility());
		ListView progress = xq.findViewById(R.id.listview);
		// The audit JSON is shown in the 信息审核 step as its key and value joined by a full-width
		// colon.
		assertEquals("审核人：王经理", text(row(progress, rowOf(progress, R.id.tv_title, "信息审核")), R.id.tv_json));

		// 确认收奖 with a photo of the prize
		click(xq, R.id.btn_qrsh);
		// Receipt is confirmed in a dialog first, then the prize photo comes through the same
		// gallery hand-back, and then the form finishes.
		answer("收奖提示", AlertDialog.BUTTON_POSITIVE);
		album(xq, "prize.jpg");
		waitFor(xq::isFinishing);
		handBack(list, one, xq);
		waitFor(() -> "已领取".equals(text(row(lv, 0), R.id.tv_jpdh_item_state)));
		JsonObject got = server.store().find("prize_exchanges", "ID", id);
		// The record is marked as received, with the photo path.
		assertEquals("1", Store.str(got, "IsReceive"));
		assertFalse(Store.str(got, "ReceiveImg").isEmpty());
	}

	@Test
	public void formRulesAndWhenThePrizeCanBeReceived() {
		login("zhangsan", "Zs#2024abc", 0);
		final Jpdh_addActivity form = open(Jpdh_addActivity.class, new Intent(app, Jpdh_addActivity.class));
		click(form, R.id.btn_ok);
		// With no outlet picked, saving stops at the first check.
		assertEquals("请选择网点", ShadowToast.getTextOfLatestToast());

		// without a retailer the server refuses it
		Jpdh_addActivity f2 = form(new Intent(app, Jpdh_addActivity.class));
		pick(f2, R.id.et_jldh, R.id.tv_title, "电动三轮车");
		type(f2, R.id.et_num, "2");
		// The need scales with the count: 2 × 100 = 200.
		assertEquals("奖励所需扫码件数200件", text(f2, R.id.tv_dbjs));
		click(f2, R.id.btn_ok);
		answer("", AlertDialog.BUTTON_POSITIVE);
		// The server reports the missing retailer as an alert after the confirmation, and the form
		// stays open.
		alerted("请选择零售商");
		assertFalse(f2.isFinishing());

		// 110 boxes: not enough for two, enough for one
		pick(f2, R.id.et_xzlss, R.id.tv_pop_item_wd, "刘大海");
		waitFor(() -> "110件".equals(text(f2, R.id.tv_smjs)));
		assertEquals("未达标", text(f2, R.id.tv_state));
		type(f2, R.id.et_num, "1");
		// With a count of 1 the need falls to 100, which 110 meets.
		assertEquals("达标", text(f2, R.id.tv_state));

		// the prize is received once it has arrived: stage 7, or 6 when the boxes fell short
		String id = Store.str(stored("prize_exchanges", "ID", "AccountID", "1", "UserID", "1002", "WangDianID", "5001", "WangDianName", "城关网点",
				"RetailerID", "6001", "RetailerName", "刘大海", "ExchangeYear", "2024", "PrizeID", "1", "PrizeName", "电动三轮车", "PrizeCount", "1",
				"ExchangeRules", "100", "IsAchieve", "1", "CurrentStateID", "6", "IsReceive", "0", "AddTime", "2024-07-01 10:00:00"), "ID");
		// A stored exchange at stage 6 whose boxes met the need shows no receipt button.
		final Jpdh_addActivity six = open(Jpdh_addActivity.class, new Intent(app, Jpdh_addActivity.class).putExtra("ID", id));
		waitFor(() -> "刘大海".equals(text(six, R.id.et_xzlss)));
		assertEquals(View.GONE, six.findViewById(R.id.btn_qrsh).getVisibility());
		// With IsAchieve 0 the same stage offers receipt, and the state reads 未达标.
		server.store().update("prize_exchanges", r -> Store.str(r, "ID").equals(id), r -> r.addProperty("IsAchieve", "0"));
		final Jpdh_addActivity short6 = open(Jpdh_addActivity.class, new Intent(app, Jpdh_addActivity.class).putExtra("ID", id));
		waitFor(() -> "刘大海".equals(text(short6, R.id.et_xzlss)));
		assertEquals(View.VISIBLE, short6.findViewById(R.id.btn_qrsh).getVisibility());
		assertTrue(text(short6, R.id.tv_state).equals("未达标"));
	}
}
