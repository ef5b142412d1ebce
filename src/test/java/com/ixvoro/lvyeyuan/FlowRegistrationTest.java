/*
 * Covers flow registration for outlet 5001: boxes sent to a retailer, boxes taken back from one,
 * the checks that run before saving, and a retailer whose missing licence photo is added on the
 * way. Each test picks the retailer through the search screen and feeds its result back by hand,
 * adds codes by typing or through the scanner, saves, and checks the stub server's flow and code
 * records. The history screen is then built from the intent the title button started and filtered
 * by the same retailer pick.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.google.gson.JsonObject;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 流向登记: boxes going out to a retailer or coming back, by code, and the history. */
@RunWith(RobolectricTestRunner.class)
public class FlowRegistrationTest extends RetailerJobTestBase {

	/**
	 * Logs in and stores licence and ID-card photo URLs for retailer 6001 before the screen is
	 * built, so they are on file when that retailer is picked.
	 */
	private LxdjActivity registration() {
		login("zhangsan", "Zs#2024abc", 0);
		// 刘大海 has his licence and ID-card photos on file
		server.store().update("retailers", r -> Store.str(r, "ID").equals("6001"), r -> {
			r.addProperty("YYZZPhoto", server.baseUrl() + "/V5.4/files/1.jpg");
			r.addProperty("SFZPhoto", server.baseUrl() + "/V5.4/files/2.jpg");
		});
		return Robolectric.buildActivity(LxdjActivity.class, new Intent(app, LxdjActivity.class).putExtra("wdID", "5001")).setup().get();
	}

	/** Picks the retailer in 选择零售商 started with the request code, and hands the choice back. */
	private void pickRetailer(Activity caller, int id, int requestCode, String name) {
		click(caller, id);
		// Takes the intent the click started under this request code: 101 from the registration
		// screen, 1001 from the history.
		Intent pick = started(caller, requestCode);
		final SearchLssActivity search = Robolectric.buildActivity(SearchLssActivity.class, pick).setup().get();
		final ListView lv = search.findViewById(R.id.lv_searchlss_lss);
		waitFor(() -> rowOf(lv, R.id.tv_lss_item_name, name) >= 0);
		tapRow(lv, rowOf(lv, R.id.tv_lss_item_name, name));
		waitFor(search::isFinishing);
		// Robolectric does not deliver activity results by itself, so once the search finishes its
		// result intent is passed to the caller under the same request.
		shadowOf(caller).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
	}

	/**
	 * Text of a row's code view: the code, its class, then either the product line or a warning.
	 */
	private static String code(ListView lv, int i) {
		return text(row(lv, i), R.id.tv_code);
	}

	@Test
	public void boxesAreRegisteredToARetailerAndShownInTheHistory() {
		final LxdjActivity lx = registration();
		final ListView codes = lx.findViewById(R.id.listview);
		pickRetailer(lx, R.id.edi_lss, 101, "刘大海");
		assertEquals("大海农资店", text(lx, R.id.edi_lss));

		// one code typed, one scanned
		type(lx, R.id.edi_code, "yls24030101");
		click(lx, R.id.btn_add);
		waitFor(() -> rows(codes) == 1);
		assertEquals("物流码:YLS24030101 (A类)\n芸乐收 批号20240301", code(codes, 0));
		click(lx, R.id.img_code);
		Intent scan = started(lx, 102);
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		((EditText) scanner.getWindow().getDecorView().findViewWithTag("code")).setText("YLS24030102");
		scanner.getWindow().getDecorView().findViewWithTag("ok").performClick();
		shadowOf(lx).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		waitFor(() -> rows(codes) == 2);
		assertEquals("已录入 (2)件", text(lx, R.id.tv_codenum));

		type(lx, R.id.edi_bz, "春季备货");
		click(lx, R.id.btn_save);
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Saving empties the list; the stored flow counts both boxes, names the scanning user, and
		// the scanned code now points at retailer 6001.
		assertEquals(0, rows(codes));
		JsonObject flow = server.store().find("flows", "Remark", "春季备货");
		assertEquals("2", Store.str(flow, "LX_Number"));
		assertEquals("张三", Store.str(flow, "LX_ScanUser"));
		assertEquals("6001", field("codes", "WLM", "YLS24030102", "RetailerID"));

		// 历史: the registration, today's tip, and the boxes at the retailer
		click(lx, R.id.btn_title_exit);
		final LxLscxActivity lscx = Robolectric.buildActivity(LxLscxActivity.class, shadowOf(lx).getNextStartedActivity()).setup().get();
		final ListView history = lscx.findViewById(R.id.lv_lscx_jg);
		waitFor(() -> rows(history) == 1);
		assertEquals("大海农资店", text(row(history, 0), R.id.tv_item_lss));
		assertEquals("2", text(row(history, 0), R.id.tv_item_count));
		assertEquals("春季备货", text(row(history, 0), R.id.tv_item_remark));
		// The hint is waited on by itself, and only its start, the dispatched count, is compared.
		waitFor(() -> text(lscx, R.id.tv_hint).startsWith("今日已登记发货2件，退货"));
		// Filtered by retailer, the count shows 2 and the first row shows the scanning user where
		// the retailer was.
		pickRetailer(lscx, R.id.et_lscx_lss_cx, 1001, "刘大海");
		waitFor(() -> text(lscx, R.id.tv_wlmsea_count).equals("2"));
		assertEquals("张三", text(row(history, 0), R.id.tv_item_lss));
	}

	@Test
	public void boxesComeBackFromTheRetailer() {
		// Marks the code as already at retailer 6001, so it can be taken back from there.
		server.store().update("codes", c -> Store.str(c, "WLM").equals("YLS24030103"), c -> c.addProperty("RetailerID", "6001"));
		final LxdjActivity lx = registration();
		final ListView codes = lx.findViewById(R.id.listview);
		click(lx, R.id.rad_th);
		assertEquals("退货", text(lx, R.id.btn_save));
		pickRetailer(lx, R.id.edi_lss, 101, "刘大海");
		type(lx, R.id.edi_code, "YLS24030103");
		click(lx, R.id.btn_add);
		waitFor(() -> rows(codes) == 1);
		click(lx, R.id.btn_save);
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// A return clears the code's RetailerID and stores a TH flow whose first sub-item is the
		// code.
		assertEquals("", field("codes", "WLM", "YLS24030103", "RetailerID"));
		assertEquals("YLS24030103", Store.str(server.store().find("flows", "Type", "TH").getAsJsonArray("lstSub").get(0).getAsJsonObject(), "WLM"));

		// 历史 of returns from this retailer, refreshed
		click(lx, R.id.btn_title_exit);
		final LxLscxActivity lscx = Robolectric.buildActivity(LxLscxActivity.class, shadowOf(lx).getNextStartedActivity()).setup().get();
		final ListView history = lscx.findViewById(R.id.lv_lscx_jg);
		click(lscx, R.id.rad_th);
		pickRetailer(lscx, R.id.et_lscx_lss_cx, 1001, "刘大海");
		waitFor(() -> rows(history) == 1);
		// Calls the refresh handler directly; the list still holds the single return afterwards.
		lscx.onRefresh();
		waitFor(() -> rows(history) == 1);
		assertEquals("大海农资店", text(row(history, 0), R.id.tv_item_lss));
		assertEquals("1", text(row(history, 0), R.id.tv_item_count));
	}

	@Test
	public void codesAreCheckedBeforeRegistering() {
		final LxdjActivity lx = registration();
		final ListView codes = lx.findViewById(R.id.listview);
		// The checks run in this order: a retailer before saving or adding, then at least one
		// code, then the code's format.
		click(lx, R.id.btn_save);
		assertEquals("请选择零售商！", ShadowToast.getTextOfLatestToast());
		click(lx, R.id.btn_add);
		assertEquals("请选择零售商！", ShadowToast.getTextOfLatestToast());
		pickRetailer(lx, R.id.edi_lss, 101, "刘大海");
		click(lx, R.id.btn_save);
		assertEquals("请添加物流码！", ShadowToast.getTextOfLatestToast());
		type(lx, R.id.edi_code, "BML-0215");
		click(lx, R.id.btn_add);
		assertEquals("物流码格式不正确！", ShadowToast.getTextOfLatestToast());

		// a code the outlet does not hold blocks saving until it is removed
		type(lx, R.id.edi_code, "KTL24030501");
		click(lx, R.id.btn_add);
		waitFor(() -> rows(codes) == 1);
		// A code outside the outlet's stock is added with a warning rather than refused, and it
		// blocks the save.
		assertTrue(code(codes, 0).endsWith("该物流码不在本网点库存中"));
		click(lx, R.id.btn_save);
		assertEquals("列表中存在无需处理的正常物流码，请删除后重新提交!", ShadowToast.getTextOfLatestToast());
		// Deleting a row asks for confirmation first.
		row(codes, 0).findViewById(R.id.img_del).performClick();
		pressInDialog(R.id.btn_ok);
		assertEquals(0, rows(codes));

		// a box never sent to this retailer cannot come back from it
		click(lx, R.id.rad_th);
		type(lx, R.id.edi_code, "BML24021501");
		click(lx, R.id.btn_add);
		waitFor(() -> rows(codes) == 1);
		assertTrue(code(codes, 0).endsWith("该物流码未流向该零售商"));
	}

	@Test
	public void missingLicenceIsAddedWithoutLosingTheSalesman() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		// Gives retailer 6002 a salesman so the test can check that saving its edit form leaves
		// the salesman in place.
		server.store().update("retailers", r -> Store.str(r, "ID").equals("6002"), r -> {
			r.addProperty("MyManagerID", "7002");
			r.addProperty("MyManagerName", "孙小明");
		});
		Intent intent = new Intent(app, SearchLssActivity.class).putExtra("wdID", "5001").putExtra("tag", "流向登记");
		final SearchLssActivity search = Robolectric.buildActivity(SearchLssActivity.class, intent).setup().get();
		final ListView lv = search.findViewById(R.id.lv_searchlss_lss);
		waitFor(() -> rows(lv) == 2);
		tapRow(lv, rowOf(lv, R.id.tv_lss_item_name, "陈红"));
		// Choosing this retailer raises a prompt; accepting it opens the edit form under request
		// 1999.
		answer("重要提示", AlertDialog.BUTTON_POSITIVE);
		Intent edit = started(search, 1999);
		XiuGaiLssActivity form = Robolectric.buildActivity(XiuGaiLssActivity.class, edit).setup().get();
		assertEquals("孙小明", text(form, R.id.et_fzywy));
		choosePhoto(form, R.id.iv_xglss_yyzz, R.id.btn_xglss_yyzz);
		choosePhoto(form, R.id.iv_xglss_sfzzp, R.id.btn_xglss_sfz);
		click(form, R.id.btn_title_exit);
		// The first save stops on the backup phone's format; emptying that field lets the second
		// save go through.
		assertEquals("备用电话格式错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_xglss_bydh, "");
		click(form, R.id.btn_title_exit);
		waitFor(form::isFinishing);
		assertEquals("7002", field("retailers", "ID", "6002", "MyManagerID"));
		assertEquals("孙小明", field("retailers", "ID", "6002", "MyManagerName"));

		// now the retailer is taken, and its licence picture is there to be seen
		shadowOf(search).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> rows(lv) == 2);
		tapRow(lv, rowOf(lv, R.id.tv_lss_item_name, "陈红"));
		waitFor(search::isFinishing);
		Intent again = new Intent(app, XiuGaiLssActivity.class).putExtra("ID", "6002").putExtra("wdID", "5001")
				.putExtra("YYZZPhoto", field("retailers", "ID", "6002", "YYZZPhoto"));
		final XiuGaiLssActivity shown = Robolectric.buildActivity(XiuGaiLssActivity.class, again).setup().get();
		waitFor(() -> {
			Drawable d = ((ImageView) shown.findViewById(R.id.iv_xglss_yyzz)).getDrawable();
			// Glide shows the loaded image through a TransitionDrawable, so its second layer is
			// checked for the bitmap drawable.
			return d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideBitmapDrawable;
		});
	}

	/** Takes a photo from the album for the picture view, and waits until it is uploaded and recognised. */
	private void choosePhoto(final Activity form, int imageId, final int buttonId) throws Exception {
		// One file per image view, named by its id, so the two photos never share a file.
		File f = new File(app.getCacheDir(), imageId + ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		click(form, imageId);
		// The album button of the photo dialog starts a picker, whose result here is the file's
		// URI.
		pressInDialog(R.id.btn_album);
		IntentForResult r = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		waitFor(() -> form.findViewById(buttonId).getVisibility() == View.VISIBLE);
	}
}
