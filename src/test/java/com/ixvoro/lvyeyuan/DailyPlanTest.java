/*
 * Drives the daily-plan hub Jhzj into its morning screen (Zjh) and evening screen (Wzj). It checks
 * what they store in the server's plans table and what they show when opened again. open clicks a
 * hub button, waits for the intent it starts and builds the target screen with that intent. pick
 * drives the Tjcycp_Dialog product chooser. save presses the title button, expects the 上传成功
 * message box and checks that its button finishes the screen. noPlanToday clears today's plans
 * before each test, and morningPlan is the shared first step of the later tests. today reads a
 * user's record for the current date, and backdate alters zhangsan's (UserID 1001).
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.Tjcycp_Dialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 每日一转: the morning plan and the evening summary, saved and opened again. */
@RunWith(RobolectricTestRunner.class)
public class DailyPlanTest extends AppTestBase {

	/** 每日一转 → 早计划 (btn_zjh) or 晚总结 (btn_wzj): the screen Jhzj opens, built with its intent. */
	private Activity open(int button) {
		// A fresh hub is built on each call, so every open starts from the hub as a user would.
		Jhzj hub = Robolectric.buildActivity(Jhzj.class).setup().get();
		hub.findViewById(button).performClick();
		// Waits until the hub has started an activity instead of assuming the click starts it at
		// once.
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent next = shadowOf(hub).getNextStartedActivity();
		Class<? extends Activity> cls = button == R.id.btn_zjh ? Zjh.class : Wzj.class;
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The screen is built with the hub's own intent, so it receives any extras the hub put in.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static LinearLayout rows(Activity a, int id) {
		return (LinearLayout) a.findViewById(id);
	}

	/** 添加关键产品: the dialog opens on the user's products; picks one with a count and presses the button. */
	private Tjcycp_Dialog pick(Activity a, int product, String count, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog still showing after 继续 (btn_cpxz_con) is reused for the next pick. Otherwise 添加
		// opens a new one.
		if (!(d instanceof Tjcycp_Dialog) || !d.isShowing()) {
			a.findViewById(R.id.btn_add).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof Tjcycp_Dialog);
			d = ShadowDialog.getLatestDialog();
		}
		((Spinner) d.findViewById(R.id.sp_cpmc)).setSelection(product);
		// type takes a root View, so the dialog's decor view is passed.
		type(d.getWindow().getDecorView(), R.id.et_cpcount, count);
		d.findViewById(button).performClick();
		// Idling delivers posted work, such as a toast or a new product row, before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		return (Tjcycp_Dialog) d;
	}

	/** 保存 → "上传成功" → 确定 closes the screen. */
	private void save(Activity a) {
		a.findViewById(R.id.btn_title_exit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("上传成功", ((TextView) done.findViewById(R.id.tv_alert)).getText().toString());
		done.findViewById(R.id.btn_ok).performClick();
		assertTrue(a.isFinishing());
	}

	/** Each test starts with no plan of today (the server lives as long as the class). */
	@Before
	public void noPlanToday() {
		// LocalDate.toString gives yyyy-MM-dd, which must equal the stored Day for the delete to
		// match.
		String day = LocalDate.now().toString();
		server.store().delete("plans", p -> p.get("Day").getAsString().equals(day));
	}

	/** Moves a report time of zhangsan's plan of today an hour back. */
	private void backdate(String field) {
		// For example, a run at 10:30:00 stores 09:30:00 of the same day, well past the
		// five-minute edit window. Near midnight, the value falls on the previous day.
		String hourAgo = LocalDateTime.now().minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		String id = today("1001").get("ID").getAsString();
		server.store().update("plans", p -> p.get("ID").getAsString().equals(id), p -> p.addProperty(field, hourAgo));
	}

	private JsonObject today(String userId) {
		String day = LocalDate.now().toString();
		// get(0) throws if no plan of today exists, so callers save a plan first.
		return server.store().filter("plans", p -> p.get("UserID").getAsString().equals(userId)
				&& p.get("Day").getAsString().equals(day)).get(0);
	}

	/** The morning plan as zhangsan makes it: targets, two tasks, the plan text, 保美乐 ×10. */
	private void morningPlan() {
		Activity zjh = open(R.id.btn_zjh);
		// The title is the campaign text loaded from the server.
		assertEquals("春季冲刺：三月回款目标300万", ((TextView) zjh.findViewById(R.id.tv_title)).getText().toString());
		type(zjh, R.id.et_ymb, "300");
		type(zjh, R.id.et_jrmb, "20");
		type(zjh, R.id.et_gzrza1, "走访城关网点");
		// tasks that need a target: 拜访客户, 召开农民会 (网点陈列检查 needs none)
		LinearLayout tasks = rows(zjh, R.id.line_bottom);
		// Only the two tasks that need a target get rows here.
		assertEquals(2, tasks.getChildCount());
		type(tasks.getChildAt(0), R.id.et_value, "5");
		type(tasks.getChildAt(1), R.id.et_value, "1");
		// Position 1 of zhangsan's product list is 保美乐. With 确定 the dialog closes after adding the
		// row.
		Tjcycp_Dialog dialog = pick(zjh, 1, "10", R.id.btn_cpxz_ok);
		assertFalse(dialog.isShowing());
		assertEquals("保美乐", ((TextView) rows(zjh, R.id.line_middle).getChildAt(0).findViewById(R.id.tv_cp)).getText().toString());
		save(zjh);
	}

	@Test
	public void morningPlanIsSavedAndShownAgain() {
		login("zhangsan", "Zs#2024abc", 0);
		morningPlan();
		// The saved values nest under PlanInfo.DayPlan. SummaryTime stays empty until the evening
		// summary is saved.
		JsonObject day = today("1001").getAsJsonObject("PlanInfo").getAsJsonObject("DayPlan");
		assertEquals("20", day.getAsJsonObject("Target").get("Value").getAsString());
		assertEquals("走访城关网点", day.get("WorkA1").getAsString());
		assertEquals("保美乐", day.getAsJsonArray("PlanDayProductList").get(0).getAsJsonObject().get("ProductName").getAsString());
		assertEquals("5", day.getAsJsonArray("PlanDayTaskList").get(0).getAsJsonObject().get("Target").getAsString());
		assertEquals("", today("1001").get("SummaryTime").getAsString());

		// Opening the morning screen again loads the saved targets, product count and task target
		// back into the fields.
		Activity again = open(R.id.btn_zjh);
		assertEquals("20", ((EditText) again.findViewById(R.id.et_jrmb)).getText().toString());
		assertEquals("300", ((EditText) again.findViewById(R.id.et_ymb)).getText().toString());
		assertEquals("10", ((TextView) rows(again, R.id.line_middle).getChildAt(0).findViewById(R.id.tv_sl)).getText().toString());
		assertEquals("5", ((EditText) rows(again, R.id.line_bottom).getChildAt(0).findViewById(R.id.et_value)).getText().toString());
	}

	@Test
	public void eveningSummaryRecordsTheCompletions() {
		login("zhangsan", "Zs#2024abc", 0);
		morningPlan();
		Activity wzj = open(R.id.btn_wzj);
		// The evening screen shows the morning target as text rather than as an editable field.
		assertEquals("20", ((TextView) wzj.findViewById(R.id.tv_jrmb)).getText().toString());
		View product = rows(wzj, R.id.line_middle).getChildAt(0);
		// The product row shows the morning target of 10, and the completion goes into et_value.
		assertEquals("目标：10件 完成：", ((TextView) product.findViewById(R.id.tv_show2)).getText().toString());
		// a planned product cannot be deleted in the evening
		assertEquals(View.GONE, product.findViewById(R.id.btn_delpro).getVisibility());
		type(product, R.id.et_value, "8");
		type(rows(wzj, R.id.line_bottom).getChildAt(0), R.id.et_value, "4");
		type(wzj, R.id.et_jrwc, "18");
		type(wzj, R.id.et_gzrz, "城关网点补货完成");
		// a product sold without a target
		pick(wzj, 0, "3", R.id.btn_cpxz_ok);
		save(wzj);

		JsonObject record = today("1001");
		assertFalse(record.get("SummaryTime").getAsString().isEmpty());
		JsonObject day = record.getAsJsonObject("PlanInfo").getAsJsonObject("DayPlan");
		assertEquals("18", day.getAsJsonObject("Completion").get("Value").getAsString());
		// The rate is completion over target: 18 / 20 = 90%.
		assertEquals("90%", day.getAsJsonObject("Percent").get("Value").getAsString());
		assertEquals("城关网点补货完成", day.get("WorkLog").getAsString());
		assertEquals("8", day.getAsJsonArray("PlanDayProductList").get(0).getAsJsonObject().get("Completion").getAsString());
		assertEquals("4", day.getAsJsonArray("PlanDayTaskList").get(0).getAsJsonObject().get("Completion").getAsString());

		// opened again: the completions are there, the product added in the evening may be deleted
		Activity again = open(R.id.btn_wzj);
		assertEquals("18", ((EditText) again.findViewById(R.id.et_jrwc)).getText().toString());
		assertEquals("完成率90%", ((TextView) again.findViewById(R.id.tv_jrwcl)).getText().toString());
		// The product added in the evening follows the planned one, at index 1.
		View added = rows(again, R.id.line_middle).getChildAt(1);
		assertEquals("芸乐收", ((TextView) added.findViewById(R.id.tv_show1)).getText().toString());
		assertEquals(View.VISIBLE, added.findViewById(R.id.btn_delpro).getVisibility());

		// 删除 on 保美乐's summary row takes its completion row too; 芸乐收 keeps its own
		rows(again, R.id.line_bottom1).getChildAt(0).findViewById(R.id.btn_del).performClick();
		// After the delete one product row is left, 芸乐收, now at index 0.
		assertEquals(1, rows(again, R.id.line_middle).getChildCount());
		type(rows(again, R.id.line_middle).getChildAt(0), R.id.et_value, "5");
		save(again);
		JsonObject left = today("1001").getAsJsonObject("PlanInfo").getAsJsonObject("DayPlan")
				.getAsJsonArray("PlanDayProductList").get(0).getAsJsonObject();
		assertEquals("芸乐收", left.get("ProductName").getAsString());
		assertEquals("5", left.get("Completion").getAsString());
	}

	@Test
	public void productDialogRefusesAnEmptyCountAndAProductTwice() {
		login("zhangsan", "Zs#2024abc", 0);
		Activity zjh = open(R.id.btn_zjh);
		// An empty count gives a toast, and the dialog stays open.
		Tjcycp_Dialog dialog = pick(zjh, 0, "", R.id.btn_cpxz_ok);
		assertEquals("产品数量不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// 继续 adds the product and keeps the dialog open for another pick.
		pick(zjh, 0, "4", R.id.btn_cpxz_con);
		// Picking a product the list already holds is refused, even with a new count.
		pick(zjh, 0, "6", R.id.btn_cpxz_ok);
		assertEquals("该产品已添加过", ShadowToast.getTextOfLatestToast());
		// Cancel closes the dialog without adding the refused pick.
		dialog.findViewById(R.id.btn_cpxz_cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// only the first pick became a row
		assertEquals(1, rows(zjh, R.id.line_middle).getChildCount());
	}

	@Test
	public void noFrequentProductsIsToldInTheEvening() {
		// wangwu has no frequent products, so 添加 shows an alert instead of the product dialog.
		login("wangwu", "Ww#2024abc", 0);
		Activity wzj = open(R.id.btn_wzj);
		wzj.findViewById(R.id.btn_add).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("无常用产品，请添加常用产品",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void reportsOlderThanFiveMinutesCannotBeChanged() {
		login("zhangsan", "Zs#2024abc", 0);
		morningPlan();
		// Backdating the morning report by an hour locks the morning screen.
		backdate("PlanTime");

		Activity zjh = open(R.id.btn_zjh);
		// Fields are disabled and 添加 is hidden. 保存 only shows a toast.
		assertFalse(zjh.findViewById(R.id.et_jrmb).isEnabled());
		assertEquals(View.INVISIBLE, zjh.findViewById(R.id.btn_add).getVisibility());
		zjh.findViewById(R.id.btn_title_exit).performClick();
		assertEquals("上报5分钟后不可编辑", ShadowToast.getTextOfLatestToast());

		// the summary is still open until it too was reported five minutes ago
		Activity wzj = open(R.id.btn_wzj);
		assertTrue(wzj.findViewById(R.id.et_jrwc).isEnabled());
		// Backdating SummaryTime as well locks the evening screen the same way.
		backdate("SummaryTime");
		wzj = open(R.id.btn_wzj);
		assertFalse(wzj.findViewById(R.id.et_jrwc).isEnabled());
		wzj.findViewById(R.id.btn_title_exit).performClick();
		assertEquals("上报5分钟后不可编辑", ShadowToast.getTextOfLatestToast());
	}
}
