/*
 * Tests the add-retailer and edit-retailer forms together with the screens they start: the album
 * picker for the licence, ID-card and shop photos, the photo viewer, the LocationDemo place picker
 * and the salesman list. Photos are small real JPEGs written to the cache directory and handed
 * back as file Uris. A place comes either from a simulated device location or from a tap on the
 * map. After a screen hands back its result the form is paused and resumed, and once the form is
 * saved the retailer is read back from the stub store field by field. The last test walks the
 * validation and the server's refusal in the order the form checks them.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 添加零售商 / 修改零售商, with the salesman, place and photo screens they open. */
@RunWith(RobolectricTestRunner.class)
public class RetailerFormTest extends OutletTestBase {

	private File picture(String name) throws Exception {
		// Writes a blank 40 × 30 RGB JPEG so the upload and the image loading have a real file to
		// read.
		File f = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The image view shows a loaded picture (faded in over the placeholder, or alone). */
	private static boolean showsPicture(ImageView iv) {
		Drawable d = iv.getDrawable();
		// A first load can be faded in, and then Glide's bitmap sits in layer 1 of a
		// TransitionDrawable instead of being the drawable itself; either case counts.
		return d instanceof GlideBitmapDrawable
				|| d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideBitmapDrawable;
	}

	/** Taps a photo, chooses 从相册选择 and hands back the file as the picker would. */
	private void choosePhoto(Activity form, int imageId, File file) {
		click(form, imageId);
		// The photo tap opens a dialog whose album button must start an ACTION_GET_CONTENT
		// request; this is checked before the file Uri is handed back as that request's result.
		pressInDialog(R.id.btn_album);
		IntentForResult r = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		shadowOf(form).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Picks a place: the device's fix, or a tap on the map; returns what LocationDemo answers. */
	private Intent pickPlace(Activity form, LatLng tap, String address) {
		// The place field has a different id on each form, so the one to tap is chosen by the
		// form's class.
		click(form, form instanceof AddLssActivity ? R.id.et_tjlss_wz : R.id.et_xglss_wz);
		LocationDemo demo = Robolectric.buildActivity(LocationDemo.class, started(form, 1111)).setup().get();
		// With no tap, the device location is delivered and its address is used; with a tap, the
		// map point becomes the place and the address is typed in.
		if (tap == null) {
			LocationClient.deliverLocation(fix(34.7501, 113.6222, address));
		} else {
			((MapView) demo.findViewById(R.id.bmapview_xzwz)).getMap().performMapClick(tap);
			type(demo, R.id.et_xzwz_address, address);
		}
		// Leaving through the title button must finish the picker, and its result intent is what
		// the form receives next.
		click(demo, R.id.btn_title_exit);
		assertTrue(demo.isFinishing());
		return shadowOf(demo).getResultIntent();
	}

	@Test
	public void retailerIsAddedWithPhotosPlaceAndSalesman() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		Intent intent = new Intent(app, AddLssActivity.class).putExtra("wdID", "5001");
		ActivityController<AddLssActivity> ctl = Robolectric.buildActivity(AddLssActivity.class, intent).setup();
		final AddLssActivity form = ctl.get();

		// licence and ID card: uploaded and recognised, then shown
		choosePhoto(form, R.id.iv_xglss_yyzz, picture("yyzz.jpg"));
		// The licence and the ID card each show their button once upload and recognition have come
		// back; both recognised numbers are checked at 18 characters after saving.
		waitFor(() -> form.findViewById(R.id.btn_xglss_yyzz).getVisibility() == View.VISIBLE);
		waitFor(() -> showsPicture((ImageView) form.findViewById(R.id.iv_xglss_yyzz)));
		choosePhoto(form, R.id.iv_xglss_sfzzp, picture("sfz.jpg"));
		waitFor(() -> form.findViewById(R.id.btn_xglss_sfz).getVisibility() == View.VISIBLE);
		// shop photo, and 查看 shows it
		File shop = picture("shop.jpg");
		choosePhoto(form, R.id.iv_tjlss_dpzp, shop);
		click(form, R.id.btn_addlss_ck);
		Intent look = shadowOf(form).getNextStartedActivity();
		// The viewer is given the shop photo's local file path.
		assertEquals(shop.getPath(), look.getStringExtra("photofile"));
		final LookPhotoActivity photo = Robolectric.buildActivity(LookPhotoActivity.class, look).setup().get();
		waitFor(() -> showsPicture((ImageView) photo.findViewById(R.id.iv_lookphoto)));
		// The form is paused and resumed after each returned screen, as happens when coming back
		// from another activity.
		ctl.pause().resume();

		// place
		Intent place = pickPlace(form, null, "城关镇人民路18号");
		// The place reaches the form as a result for a LocationDemo intent, and the field then
		// shows the delivered address.
		shadowOf(form).receiveResult(new Intent(form, LocationDemo.class), Activity.RESULT_OK, place);
		assertEquals("城关镇人民路18号", text(form, R.id.et_tjlss_wz));
		ctl.pause().resume();

		// salesman, among the outlet's staff
		click(form, R.id.et_fzywy);
		IntentForResult r = shadowOf(form).getNextStartedActivityForResult();
		// The salesman list is given the form's outlet and shows that outlet's two staff.
		assertEquals("5001", r.intent.getStringExtra("wdID"));
		XzywyActivity xzywy = Robolectric.buildActivity(XzywyActivity.class, r.intent).setup().get();
		final ListView staff = xzywy.findViewById(R.id.lv_xzywy);
		waitFor(() -> rows(staff) == 2);
		tapRow(staff, rowOf(staff, R.id.tv_xzywy_name, "孙小明"));
		assertTrue(xzywy.isFinishing());
		// Choosing a name closes the list; the hand-back fills the field, and the picked
		// salesman's ID is later saved as MyManagerID.
		shadowOf(form).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(xzywy).getResultIntent());
		assertEquals("孙小明", text(form, R.id.et_fzywy));
		ctl.pause().resume();

		type(form, R.id.et_tjlss_name, "马小龙");
		type(form, R.id.et_tjlss_dh, "13612345678");
		type(form, R.id.et_tjlss_dp, "小龙农资");
		// Two products and two crops are ticked, and they are saved below as comma-joined names.
		click(form, R.id.cb_tjlss_yls);
		click(form, R.id.cb_tjlss_br);
		click(form, R.id.cb_tjlss_xm);
		click(form, R.id.cb_tjlss_ym);
		type(form, R.id.et_tjlss_fgmj, "2000");
		click(form, R.id.btn_title_exit);
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		JsonObject saved = server.store().find("retailers", "Tel", "13612345678");
		assertEquals("马小龙", Store.str(saved, "Name"));
		assertEquals("小龙农资", Store.str(saved, "ShopName"));
		assertEquals("5001", Store.str(saved, "WangDianID"));
		assertEquals("7002", Store.str(saved, "MyManagerID"));
		assertEquals("孙小明", Store.str(saved, "MyManagerName"));
		// The location was latitude 34.7501 and longitude 113.6222; Location stores longitude
		// first, giving 113.6222,34.7501.
		assertEquals("113.6222,34.7501", Store.str(saved, "Location"));
		assertEquals("城关镇人民路18号", Store.str(saved, "LocationInfo"));
		assertEquals("芸乐收,BR", Store.str(saved, "TheMainProduct"));
		assertEquals("小麦,玉米", Store.str(saved, "TheMainCrop"));
		assertEquals("2000", Store.str(saved, "CoverAreas"));
		// No sale price was entered, and the saved value is 0.
		assertEquals("0", Store.str(saved, "SalePrice"));
		assertEquals(18, Store.str(saved, "YYZZNumber").length());
		assertEquals(18, Store.str(saved, "SFZNumber").length());
		// Each photo is stored as a URL on the stub server, not as a local path, which shows it
		// was uploaded.
		assertTrue(Store.str(saved, "YYZZPhoto").startsWith(server.baseUrl()));
		assertTrue(Store.str(saved, "SFZPhoto").startsWith(server.baseUrl()));
		assertTrue(Store.str(saved, "ShopPhoto").startsWith(server.baseUrl()));
	}

	@Test
	public void retailerIsEditedInPlace() {
		login("zhangsan", "Zs#2024abc", 0);
		// The extras are filled from stored retailer 6002 the way the list passes them, except
		// that mainZw has 芝麻 appended to the stored crops.
		JsonObject r = server.store().find("retailers", "ID", "6002");
		String shopUrl = server.baseUrl() + "/V5.4/upload/9.jpg";
		// the fields as the retailer list puts them
		Intent intent = new Intent(app, XiuGaiLssActivity.class).putExtra("MyManagerName", Store.str(r, "MyManagerName"))
				.putExtra("MyManagerID", Store.str(r, "MyManagerID")).putExtra("name", Store.str(r, "Name"))
				.putExtra("phone", Store.str(r, "Tel")).putExtra("byphone", Store.str(r, "Tel2"))
				.putExtra("dp", Store.str(r, "ShopName")).putExtra("photo", shopUrl)
				.putExtra("YYZZPhoto", Store.str(r, "YYZZPhoto")).putExtra("SFZPhoto", Store.str(r, "SFZPhoto"))
				.putExtra("location", Store.str(r, "LocationInfo")).putExtra("latAndLonLocation", Store.str(r, "Location"))
				.putExtra("ID", "6002").putExtra("wdID", "5001").putExtra("lastUpdateTime", Store.str(r, "LastUpdateTime"))
				.putExtra("zycp", Store.str(r, "TheMainProduct")).putExtra("fgmj", Store.str(r, "CoverAreas"))
				.putExtra("xe", Store.str(r, "AnnualSales")).putExtra("mainZw", Store.str(r, "TheMainCrop") + ",芝麻")
				.putExtra("birthday", Store.str(r, "Birthday")).putExtra("saleprice", Store.str(r, "SalePrice"))
				.putExtra("saletype", Store.str(r, "ProductUnit"));
		ActivityController<XiuGaiLssActivity> ctl = Robolectric.buildActivity(XiuGaiLssActivity.class, intent).setup();
		final XiuGaiLssActivity form = ctl.get();
		assertEquals("陈红", text(form, R.id.et_xglss_name));
		// The backup number, the sale type and the crops are shown from the extras, and the stored
		// product ticks its matching checkbox.
		assertEquals("0371-6000002", text(form, R.id.et_xglss_bydh));
		assertEquals("瓶装", text(form, R.id.tv_xglss_type));
		assertEquals("蔬菜,芝麻", text(form, R.id.et_xglss_qt));
		assertTrue(((CheckBox) form.findViewById(R.id.cb_xglss_ylm)).isChecked());
		assertFalse(((CheckBox) form.findViewById(R.id.cb_xglss_yls)).isChecked());

		// the shop photo opens in LookPhotoActivity
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_xglss_ck).getVisibility());
		// An existing shop photo shows the 查看 button, and the viewer gets the photo's URL instead
		// of a file path.
		click(form, R.id.btn_xglss_ck);
		Intent look = shadowOf(form).getNextStartedActivity();
		assertEquals(LookPhotoActivity.class.getName(), look.getComponent().getClassName());
		assertEquals(shopUrl, look.getStringExtra("photofile"));

		// This time the place comes from a map tap with a typed address, not from the device
		// location.
		Intent place = pickPlace(form, new LatLng(34.7612, 113.6455), "城关镇北街8号");
		shadowOf(form).receiveResult(new Intent(form, LocationDemo.class), Activity.RESULT_OK, place);
		ctl.pause().resume();
		type(form, R.id.et_xglss_dp, "红红农资超市");
		// Clearing the backup number is allowed, and it saves as an empty Tel2.
		type(form, R.id.et_xglss_bydh, "");
		// The retailer count is taken so the save can be shown to update row 6002 in place without
		// adding a row.
		int before = server.store().all("retailers").size();
		click(form, R.id.btn_title_exit);
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		JsonObject saved = server.store().find("retailers", "ID", "6002");
		assertEquals(before, server.store().all("retailers").size());
		assertEquals("红红农资超市", Store.str(saved, "ShopName"));
		// Fields left alone keep their stored values, and LastUpdateUser becomes the logged-in
		// user's name.
		assertEquals("13900000002", Store.str(saved, "Tel"));
		assertEquals("", Store.str(saved, "Tel2"));
		assertEquals("113.6455,34.7612", Store.str(saved, "Location"));
		assertEquals("城关镇北街8号", Store.str(saved, "LocationInfo"));
		// The product comes back unchanged, and the crops keep the appended one.
		assertEquals("芸乐美", Store.str(saved, "TheMainProduct"));
		assertEquals("蔬菜,芝麻", Store.str(saved, "TheMainCrop"));
		assertEquals("张三", Store.str(saved, "LastUpdateUser"));
	}

	@Test
	public void retailerFormRules() {
		login("zhangsan", "Zs#2024abc", 0);
		Intent intent = new Intent(app, AddLssActivity.class).putExtra("wdID", "5001");
		final AddLssActivity form = Robolectric.buildActivity(AddLssActivity.class, intent).setup().get();
		// The name is checked first, with nothing else filled in.
		click(form, R.id.btn_title_exit);
		assertEquals("请输入零售商姓名", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_tjlss_name, "冯一");
		// A ten-digit main phone is refused.
		type(form, R.id.et_tjlss_dh, "1361234567");
		type(form, R.id.et_tjlss_dp, "冯一农资");
		click(form, R.id.btn_title_exit);
		assertEquals("电话格式错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_tjlss_dh, "13900000001");
		// Once the main phone is valid, a four-digit backup number is refused too.
		type(form, R.id.et_tjlss_bydh, "0371");
		click(form, R.id.btn_title_exit);
		assertEquals("备用电话格式错误，请重新输入！", ShadowToast.getTextOfLatestToast());

		// only one of the first five main products
		click(form, R.id.cb_tjlss_yls);
		// A second tick among the first five products is undone and explained by toast, while the
		// first tick stays.
		click(form, R.id.cb_tjlss_bml);
		assertEquals("前5种主营产品只能选择一个进行添加！", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) form.findViewById(R.id.cb_tjlss_bml)).isChecked());

		// the number is another retailer's: the server refuses
		type(form, R.id.et_tjlss_bydh, "");
		click(form, R.id.cb_tjlss_xm);
		int before = server.store().all("retailers").size();
		click(form, R.id.btn_title_exit);
		waitFor(() -> "该电话已登记为其他零售商".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertEquals(before, server.store().all("retailers").size());

		// the place picker wants a place
		click(form, R.id.et_tjlss_wz);
		// Leaving the place picker with neither a location nor a tap is refused, and the picker
		// stays open.
		LocationDemo demo = Robolectric.buildActivity(LocationDemo.class, started(form, 1111)).setup().get();
		click(demo, R.id.btn_title_exit);
		assertEquals("请在地图上点选位置！", ShadowToast.getTextOfLatestToast());
		assertFalse(demo.isFinishing());

		// another number, with the product and the crop unticked: saved with neither
		type(form, R.id.et_tjlss_dh, "13612340001");
		// Clicking the product box and the crop box again unticks them, so both lists are saved
		// empty.
		click(form, R.id.cb_tjlss_yls);
		click(form, R.id.cb_tjlss_xm);
		click(form, R.id.btn_title_exit);
		waitFor(form::isFinishing);
		JsonObject saved = server.store().find("retailers", "Tel", "13612340001");
		assertEquals("", Store.str(saved, "TheMainProduct"));
		assertEquals("", Store.str(saved, "TheMainCrop"));
	}
}
