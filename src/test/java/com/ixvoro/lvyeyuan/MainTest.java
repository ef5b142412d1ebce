/*
 * Robolectric tests for the Main screen. They cover the account picture, home counts per chosen
 * outlet, the rolling message and approval texts, every grid tile of the three tabs, the salary
 * password dialog and the weak-password prompt. Tests add or change rows in the shared stub store,
 * and the @After hook puts each one back. Screens are usually checked through the intents they
 * start, not by opening them.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvoro.lvyeyuan.util.CeShiOaLoginDialog;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.view.VerticalRollingTextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Main: its picture, the home counts per outlet, the rolling messages, every tile of the three tabs, 工资查询, weak passwords. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends StartTestBase {

	/**
	 * Deletes only the rows the tests insert (keys 8100, T1, and approvals starting with T) and
	 * reverts the two updates. This keeps the seeded store unchanged for later tests.
	 */
	@After
	public void restore() {
		server.store().delete("farmers", r -> Store.str(r, "FarmerID").equals("8100"));
		server.store().delete("flows", r -> Store.str(r, "LX_No").equals("T1"));
		server.store().delete("shipments", r -> Store.str(r, "LX_No").equals("T1"));
		server.store().delete("sms", r -> Store.str(r, "ID").equals("T1"));
		// startsWith("T") removes all three approvals T1, T2 and T3 inserted by
		// rollingMessagesOpenTheirScreens.
		server.store().delete("approvals", r -> Store.str(r, "Number").startsWith("T"));
		server.store().update("users", u -> Store.str(u, "UserID").equals("1003"), u -> u.addProperty("Password", "Ww#2024abc"));
		// Undoes the sign flip of the salary rows done in
		// salaryAsksForThePasswordThenOpensTheSalaryList.
		server.store().update("k3_salaries", r -> Store.str(r, "UserID").equals("-1001"), r -> r.addProperty("UserID", "1001"));
	}

	private static void insert(String table, String json) {
		// Gson's lenient parser accepts the single-quoted, unquoted-key JSON used throughout these
		// tests.
		server.store().insert(table, JsonParser.parseString(json).getAsJsonObject());
	}

	/**
	 * Reads the six home counters in a fixed view order, which is the order the expected lists in
	 * homeCountsAreTheChosenOutlets follow.
	 */
	private static List<String> counts(Main m) {
		List<String> out = new ArrayList<>();
		for (int id : new int[] { R.id.tv_main_nhs, R.id.tv_main_zzmj, R.id.tv_main_lss, R.id.tv_main_cksm, R.id.tv_main_wdsm,
				R.id.tv_main_jrsm }) {
			out.add(((TextView) m.findViewById(id)).getText().toString());
		}
		return out;
	}

	/** After the next frame (Picasso sizes a picture to its view then): whether the view shows the picture's colour. */
	private static boolean shows(ImageView view, String picture) {
		// Idles the main looper 20 ms so a pending image load can deliver its bitmap before it is
		// inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Bitmap expected = BitmapFactory.decodeStream(MainTest.class.getResourceAsStream(picture));
		// Until the picture arrives the drawable is not a bitmap; returning false lets waitFor try
		// again.
		if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Compares the centre pixel of the scaled image with the source's first pixel, which only
		// holds for a single-colour picture but makes the check independent of scaling.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == expected.getPixel(0, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeCountsAreTheChosenOutlets() {
		// Today's date puts the inserted shipment among today's scans, which feeds the last two
		// counters.
		String today = LocalDate.now() + " 08:00:00";
		// This farmer belongs to retailer 6003 under outlet 5002, so its 40 mu only appears once
		// 东关 is chosen.
		insert("farmers", "{FarmerID:'8100',AccountID:'1',RetailerID:'6003',RealName:'赵田',Mu:'40'}");
		insert("flows", "{LX_No:'T1',AccountID:'1',WangDianID:'5002',Type:'FH',LX_Number:'2'}");
		// One flow with LX_Number 2 and one shipment of two codes for outlet 5002: after
		// switching, the last two counters read 2 and 2.
		insert("shipments", "{LX_No:'T1',AccountID:'1',WangDianID:'5002',LX_ScanTime:'" + today + "',lstSubInfo:[{WLM:'A1'},{WLM:'A2'}]}");
		Main m = main("zhangsan", "Zs#2024abc", 0);
		// the account's picture on top
		waitFor(() -> shows(m.findViewById(R.id.iv_shouye_img), "/stubserver/files/top.jpg"));
		TextView outlet = m.findViewById(R.id.btn_title_back);
		assertEquals("城关", outlet.getText().toString());
		// The inserted rows all belong to 5002, so the first outlet keeps its seeded counts and
		// its last two counters stay 0.
		assertEquals(Arrays.asList("3", "300", "2", "3", "0", "0"), counts(m));

		outlet.performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView outlets = pop.getContentView().findViewById(R.id.lv_popwin_view);
		assertEquals(2, outlets.getCount());
		// Position 1 is the second outlet. Choosing it reloads the counts, and the wait keys on
		// the area counter reaching 40.
		outlets.performItemClick(null, 1, 1);
		waitFor(() -> counts(m).get(1).equals("40"));
		assertEquals(Arrays.asList("1", "40", "1", "3", "2", "2"), counts(m));
		assertEquals("东关", outlet.getText().toString());
		// The chosen outlet's ID is persisted in shared preferences under QHWD.
		assertEquals("5002", CommonMethod_Share.getFrShare(app, "QHWD"));
	}

	/** The screen the rolling text opens at this index, with its request code and its extras. */
	private static String opens(Main m, int id, int index) {
		VerticalRollingTextView v = m.findViewById(id);
		// Sets which message is shown before the click, so each index can be tested separately.
		v.mCurrentIndex(index);
		v.performClick();
		ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		Intent i = r.intent;
		// Extras are sorted by key and joined as k=v with commas so the string does not depend on
		// Bundle order; it is empty when there are no extras.
		return i.getComponent().getShortClassName() + " " + r.requestCode + " " + (i.getExtras() == null ? "" : i.getExtras().keySet()
				.stream().sorted().map(k -> k + "=" + i.getExtras().get(k)).reduce((a, b) -> a + "," + b).orElse(""));
	}

	@Test
	public void rollingMessagesOpenTheirScreens() {
		// The stored content begins with the signature, while the expected msgContent at index 0
		// lacks it, so the screen strips it before passing it on.
		insert("sms", "{ID:'T1',AccountID:'1',UserID:'1001',SendUserName:'张三',SmsContent:'【某示例贸易公司】春耕备货，欢迎选购。',"
				+ "SendTime:'" + LocalDate.now() + " 09:00:00',State:'1',FarmerIDs:['8001','8002'],WangDianIDs:['5001']}");
		insert("approvals", "{Number:'T3',State:'审批完成',SPRID:'',FQRID:'1001',FQRName:'张三',TempName:'费用报销',FQSJ:'2024-03-18 10:00:00',Readers:[]}");
		insert("approvals", "{Number:'T2',State:'通过并继续',SPRID:'1003',FQRID:'1002',FQRName:'李四',TempName:'出差申请',FQSJ:'2024-03-19 10:00:00',"
				+ "Readers:[{ID:'1001',Name:'张三',State:'待处理'}]}");
		// Three approvals are set up. T1 is pending with user 1001 as approver, T2 has 1001 as a
		// pending reader, and T3 was started by 1001 and is finished. Indexes 0, 1 and 2 of the
		// rolling text map to T1, T2 and T3.
		insert("approvals", "{Number:'T1',State:'待处理',SPRID:'1001',FQRID:'1002',FQRName:'李四',TempName:'请假申请',FQSJ:'2024-03-20 10:00:00',Readers:[]}");
		Main m = main("zhangsan", "Zs#2024abc", 0);
		assertEquals(".QfMsgActivity 2222 msgContent=春耕备货，欢迎选购。,tag=群发短信,wdID=5001", opens(m, R.id.vtv_frag1_msg, 0));
		assertEquals(".Sp 1111 Number=T1", opens(m, R.id.vtv_frag1_sp, 0));
		assertEquals(".Knowledge 1112 Number=T2,Title=签收", opens(m, R.id.vtv_frag1_sp, 1));
		assertEquals(".Knowledge 1113 Number=T3,Title=审批记录", opens(m, R.id.vtv_frag1_sp, 2));
		m.findViewById(R.id.vtv_frag1_dd).performClick();
		// The order roller starts Ddck without a request code, so the base helper's plain
		// started(m) is used.
		assertEquals(Ddck.class.getName(), started(m));
	}

	/** Taps every tile of the grid: "label > screen{tag}" ("label > dialog" for 工资查询's password dialog). */
	private static List<String> opened(Activity a, GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Map<?, ?> tile = (Map<?, ?>) grid.getAdapter().getItem(i);
			// Grid adapters use either itemText or textitem as the label key, so both are tried.
			Object label = tile.containsKey("itemText") ? tile.get("itemText") : tile.get("textitem");
			grid.performItemClick(null, i, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			// No started activity means the tile opened a dialog instead; dismissing it keeps the
			// next tap unaffected.
			if (next == null) {
				Dialog d = ShadowDialog.getLatestDialog();
				d.dismiss();
				out.add(label + " > " + d.getClass().getSimpleName());
			} else {
				String tag = next.getStringExtra("tag");
				// The short class name begins with a dot, which substring(1) removes.
				out.add(label + " > " + next.getComponent().getShortClassName().substring(1) + (tag == null ? "" : "{" + tag + "}"));
			}
		}
		return out;
	}

	@Test
	public void everyTileOpensItsScreen() {
		Main m = main("zhangsan", "Zs#2024abc", 0);
		// The same GridView is reused for all three tabs, since tiles(m, ...) switches which tiles
		// it holds.
		GridView grid = m.findViewById(R.id.gv_kqgl);
		tiles(m, R.id.fram2);
		List<String> marketing = opened(m, grid);
		assertEquals(Arrays.asList("购买登记 > YxXzWdActivity{购买登记}", "农民会 > NmhActivity{农民会}", "势能大会 > SnHyActivity{势能大会}",
				"转介绍表 > ZjsActivity{转介绍表}", "群发短信 > MsgListActivity{群发短信}", "零售商地图 > LssMapActivity",
				"接货反馈 > XzwdActivity{接货反馈}", "网点管理 > WdglActivity", "零售商管理 > XzwdActivity{零售商管理}",
				"农户管理 > YxXzWdActivity{农户管理}", "短信审核 > MsgSpActivity", "百件奖励 > JpdhActivity",
				"流向登记 > XzwdActivity{流向登记}", "物流码检测 > LxcxActivity", "异常码处理 > XzwdActivity{异常码处理}",
				"返厂退换货 > XzwdActivity{返厂退换货}", "网点调拨 > WddbActivity{网点调拨}"), marketing);
		tiles(m, R.id.fram3);
		assertEquals(Arrays.asList("订单上报 > Ddsb", "订单查询 > Ddck", "出库单查询 > Ckdcx", "出库单统计 > Dqckdtj",
				"出库单查询 > Ckdcx_Zjl", "总经理查询 > Zjlcx", "收款单查询 > Skdcx_Zc", "出库单查询 > Ckdcx_Zc", "总裁查询 > Zccx",
				"收款单查询 > Skdcx", "收款单统计 > Skdtj", "工资查询 > CeShiOaLoginDialog", "区片开单 > Dyckd", "产品统计 > Cptj",
				"区片调拨 > Dbd", "常用产品管理 > Cycpgl", "常用客户管理 > Cykhgl"), opened(m, grid));
		tiles(m, R.id.fram4);
		assertEquals(Arrays.asList("每日一转 > Jhzj", "各区日目标明细 > Gqjmbmx_List", "区日目标明细 > Kssjcx", "全员查询 > QuanYuanChaXun",
				"出差日志 > Fybx_ccrz", "业务费用 > Fybx_ywfy", "其他费用 > Fybx_rcfy", "费用统计 > Fytj", "协同审批 > Xtsp",
				"通讯录 > contacts.ContactsActivity"), opened(m, grid));

		// 芸保物流码跟踪 (YbgzActivity) opens the logistics-code screens as these tiles do
		YbgzActivity ybgz = Robolectric.buildActivity(YbgzActivity.class).setup().get();
		// Indexes 12, 13, 6, 14, 15 and 16 of the marketing list are 流向登记, 物流码检测, 接货反馈, 异常码处理,
		// 返厂退换货 and 网点调拨, which the YbgzActivity grid must open in that order.
		assertEquals(Arrays.asList(marketing.get(12), marketing.get(13), marketing.get(6), marketing.get(14), marketing.get(15),
				marketing.get(16)), opened(ybgz, ybgz.findViewById(R.id.gv_ybgz)));
	}

	private static void salaryPassword(Main m, String pwd) {
		tap(m.findViewById(R.id.gv_kqgl), "工资查询");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(CeShiOaLoginDialog.class, d.getClass());
		// The dialog is pre-filled with the logged-in user's name; only the password is typed.
		assertEquals("zhangsan", text(d, R.id.et_oalogin_name));
		((TextView) d.findViewById(R.id.et_oalogin_pwd)).setText(pwd);
		d.findViewById(R.id.btn_oalogin_ok).performClick();
	}

	@Test
	public void salaryAsksForThePasswordThenOpensTheSalaryList() {
		Main m = main("zhangsan", "Zs#2024abc", 0);
		tiles(m, R.id.fram3);
		salaryPassword(m, "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		// Differs from the real password by its last character, to hit the wrong-password branch.
		salaryPassword(m, "Zs#2024abd");
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		salaryPassword(m, "Zs#2024abc");
		Intent list = next(m);
		assertEquals(Gzcx_List.class.getName(), list.getComponent().getClassName());
		// gzinfo carries the salary months as a JSON array; two months are seeded for this user.
		assertEquals(2, JsonParser.parseString(list.getStringExtra("gzinfo")).getAsJsonArray().size());

		// no salary months stored for the user: 无工资信息, and no list opens
		server.store().update("k3_salaries", r -> Store.str(r, "UserID").equals("1001"), r -> r.addProperty("UserID", "-1001"));
		salaryPassword(m, "Zs#2024abc");
		waitFor(() -> "无工资信息".equals(alertText()));
		// The alert replaces the list, so no activity may have been started.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void weakPasswordPromptOpensPasswordChange() {
		// User 1003 is the account logged in as wangwu; a six-digit password triggers the
		// weak-password prompt.
		server.store().update("users", u -> Store.str(u, "UserID").equals("1003"), u -> u.addProperty("Password", "123456"));
		Main m = main("wangwu", "123456", 0);
		Dialog prompt = myAlert();
		assertEquals("当前密码强度较弱，请修改密码", text(prompt, R.id.tv_alert));
		prompt.findViewById(R.id.btn_ok).performClick();
		ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(PwdSetting.class.getName(), r.intent.getComponent().getClassName());
		// The password screen is started for a result with code 1002 and the flag and sy extras
		// below.
		assertEquals(1002, r.requestCode);
		assertEquals("修改密码", r.intent.getStringExtra("flag"));
		assertEquals("首页", r.intent.getStringExtra("sy"));
	}
}
