/*
 * These Robolectric tests cover the archive list Qyda and its form Xjda, and the visit list Qybf
 * and its form Xjbf. Lists are opened with no extras and left to load. A row tap or the title
 * button then starts a form, which follow builds from the started intent after checking its class.
 * Forms are used only once their spinners have filled. A save goes through btn_title_exit and a
 * 上传成功 dialog, and afterwards the server store is read to check the saved fields. Each user sees
 * only their own archives.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 情缘档案 (Qyda → Xjda) and 情缘拜访 (Qybf → Xjbf) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QydaTest extends AppTestBase {

	/** Opens a list screen as Main does (no extras) and waits for its rows (-1: any). */
	private <T extends Activity> T openList(Class<T> cls, int rows) {
		final T screen = Robolectric.buildActivity(cls).setup().get();
		final ListView list = screen.findViewById(R.id.main_list);
		// A negative count waits for any row; otherwise it waits for exactly that many rows.
		waitFor(() -> rows < 0 ? list.getCount() > 0 : list.getCount() == rows);
		return screen;
	}

	/** Builds the screen a click started, with that click's intent. */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checking the target class makes a wrong navigation fail here, before an activity of the
		// wrong type is built.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The form once the dictionaries (GetDocList) have filled the spinner. */
	private static void waitForSpinner(Activity screen, int id) {
		final Spinner sp = screen.findViewById(id);
		waitFor(() -> sp.getCount() > 0);
	}

	private static void select(Activity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		// Selection changes are polled until the spinner reports the new position.
		waitFor(() -> ((Spinner) screen.findViewById(id)).getSelectedItemPosition() == position);
	}

	/** Clicks 保存 and confirms 上传成功. */
	private static void saveAndConfirm(Activity form) {
		form.findViewById(R.id.btn_title_exit).performClick();
		// The result dialog is recognised by having btn_ok and being shown, so any other latest
		// dialog does not pass this check.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("上传成功", ((TextView) done.findViewById(R.id.tv_alert)).getText().toString());
		done.findViewById(R.id.btn_ok).performClick();
		// Confirming 上传成功 finishes the form at once.
		assertTrue(form.isFinishing());
	}

	private static JsonObject archiveNamed(List<JsonObject> rows, String name) {
		for (JsonObject r : rows) {
			// Returns the first row whose Name matches, or null if there is none.
			if (r.get("Name").getAsString().equals(name)) return r;
		}
		return null;
	}

	private Xjda newArchiveForm(Qyda list) {
		// On the list, the title button opens a new, empty archive form.
		list.findViewById(R.id.btn_title_exit).performClick();
		Xjda form = follow(list, Xjda.class);
		waitForSpinner(form, R.id.sp_lx);
		return form;
	}

	@Test
	public void newArchiveIsStoredAndListed() {
		login("zhangsan", "Zs#2024abc", 0);
		Qyda list = openList(Qyda.class, -1);
		int listed = ((ListView) list.findViewById(R.id.main_list)).getCount();
		Xjda form = newArchiveForm(list);
		// The salesperson field is prefilled with the logged-in user's name.
		assertEquals("张三", text(form, R.id.et_ywy));
		select(form, R.id.sp_cs, 1);
		final Spinner county = form.findViewById(R.id.sp_xq);
		// Choosing a city reloads the county spinner; the wait is for the new two-entry list
		// starting with 杞县.
		waitFor(() -> county.getCount() == 2 && "杞县".equals(county.getItemAtPosition(0)));
		select(form, R.id.sp_xq, 1);
		select(form, R.id.sp_xb, 1);
		type(form, R.id.et_xc, "小宋村");
		type(form, R.id.et_name, "王桂芝");
		type(form, R.id.et_mobile, "13700000009");
		type(form, R.id.et_zyzw, "花生");
		type(form, R.id.et_xxdhs, "5");
		saveAndConfirm(form);
		// Saving a new archive also finishes the list screen, so the list is opened again below.
		assertTrue(list.isFinishing());

		JsonObject stored = archiveNamed(server.store().all("qyda"), "王桂芝");
		assertEquals("4102", stored.get("City").getAsString());
		assertEquals("410225", stored.get("County").getAsString());
		assertEquals("女", stored.get("Sex").getAsString());
		assertEquals("种植户", stored.get("Type").getAsString());
		assertEquals("5", stored.get("DHS").getAsString());
		assertEquals("1001", stored.get("ManagerUserID").getAsString());

		// The reopened list has one more row, and rowOf throws if the new name is missing.
		rowOf(openList(Qyda.class, listed + 1), "王桂芝");
	}

	@Test
	public void openedArchiveShowsItsFieldsAndSavesAChange() {
		login("zhangsan", "Zs#2024abc", 0);
		Qyda list = openList(Qyda.class, -1);
		int row = rowOf(list, "刘大海");
		ListView lv = list.findViewById(R.id.main_list);
		lv.performItemClick(lv.getChildAt(row), row, row);
		Xjda form = follow(list, Xjda.class);
		waitForSpinner(form, R.id.sp_lx);
		assertEquals("档案查看与修改", text(form, R.id.tv_title_show));
		assertEquals("东坝头村", text(form, R.id.et_xc));
		assertEquals("1970-05-06", text(form, R.id.et_csrq));
		final Spinner county = form.findViewById(R.id.sp_xq);
		// The county is selected only after the city's county list has loaded, so it is polled.
		waitFor(() -> "兰考县".equals(county.getSelectedItem()));
		assertEquals("开封市", ((Spinner) form.findViewById(R.id.sp_cs)).getSelectedItem());
		assertEquals("旱地", ((Spinner) form.findViewById(R.id.sp_shq)).getSelectedItem());
		type(form, R.id.et_mobile, "13711112222");
		int before = server.store().all("qyda").size();
		saveAndConfirm(form);

		JsonObject stored = server.store().find("qyda", "ID", "7001");
		assertEquals("13711112222", stored.get("Mobile").getAsString());
		assertEquals("410225", stored.get("County").getAsString());
		assertEquals("下棋", stored.get("Hobby").getAsString());
		// The record count did not change, so the save updated archive 7001 rather than adding
		// one.
		assertEquals(before, server.store().all("qyda").size());
	}

	@Test
	public void archiveFormRefusesMissingFields() {
		login("zhangsan", "Zs#2024abc", 0);
		Xjda form = newArchiveForm(openList(Qyda.class, -1));
		int before = server.store().all("qyda").size();
		String[] messages = { "乡村不能为空", "姓名不能为空", "手机号码不能为空", "主要作物不能为空" };
		int[] fields = { R.id.et_xc, R.id.et_name, R.id.et_mobile, R.id.et_zyzw };
		// Each save attempt reports the first empty required field, in the order of messages;
		// filling it with "某" moves on to the next one.
		for (int i = 0; i < messages.length; i++) {
			form.findViewById(R.id.btn_title_exit).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			type(form, fields[i], "某");
		}
		assertFalse(form.isFinishing());
		assertEquals(before, server.store().all("qyda").size());
	}

	@Test
	public void largeFarmerArchiveHasNoHouseholdCount() {
		login("zhangsan", "Zs#2024abc", 0);
		Xjda form = newArchiveForm(openList(Qyda.class, -1));
		select(form, R.id.sp_lx, 1);
		final View dhs = form.findViewById(R.id.line_xxdhs);
		// Type position 1 hides the household-count line.
		waitFor(() -> dhs.getVisibility() == View.GONE);
		type(form, R.id.et_xc, "韩庄村");
		type(form, R.id.et_name, "赵铁柱");
		type(form, R.id.et_mobile, "13700000010");
		type(form, R.id.et_zyzw, "玉米");
		// A count typed into the hidden field is not saved: the stored record has no DHS.
		type(form, R.id.et_xxdhs, "8");
		saveAndConfirm(form);
		JsonObject stored = archiveNamed(server.store().all("qyda"), "赵铁柱");
		assertEquals("大农户", stored.get("Type").getAsString());
		assertFalse(stored.has("DHS"));
	}

	@Test
	public void visitIsStoredAgainstTheArchive() {
		login("zhangsan", "Zs#2024abc", 0);
		Qybf list = openList(Qybf.class, -1);
		int row = rowOf(list, "刘大海");
		ListView lv = list.findViewById(R.id.main_list);
		lv.performItemClick(lv.getChildAt(row), row, row);
		Xjbf form = follow(list, Xjbf.class);
		waitForSpinner(form, R.id.sp_bfxs);
		// Position 1 of the visit-type spinner is saved as 电话拜访.
		select(form, R.id.sp_bfxs, 1);
		type(form, R.id.et_bfnr, "了解小麦返青情况");
		type(form, R.id.et_xcbfsj, "2030-04-01");
		saveAndConfirm(form);
		assertTrue(list.isFinishing());

		List<JsonObject> visits = server.store().findAll("qybf", "ArchivesID", "7001");
		// The last of the archive's visits is taken as the one this test saved.
		JsonObject visit = visits.get(visits.size() - 1);
		assertEquals("电话拜访", visit.get("VisitType").getAsString());
		assertEquals("了解小麦返青情况", visit.get("VisitContent").getAsString());
		// VisitTime is the date of the save in yyyy-MM-dd form, not a typed value.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), visit.get("VisitTime").getAsString());
		assertEquals("2030-04-01", visit.get("NextVisitTime").getAsString());
		assertEquals("1001", visit.get("UserID").getAsString());
	}

	@Test
	public void listsShowOnlyTheUsersArchives() {
		login("lisi", "Ls#2024abc", 0);
		// lisi's list holds exactly one archive.
		Qybf list = openList(Qybf.class, 1);
		assertEquals("马春花", rowName(list, 0));
	}

	private static String rowName(Activity screen, int position) {
		ListView lv = screen.findViewById(R.id.main_list);
		// getView with a null convertView builds a fresh row, so this works for rows that are not
		// laid out on screen.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.tv_qyda_item_name)).getText().toString();
	}

	private static int rowOf(Activity screen, String name) {
		ListView lv = screen.findViewById(R.id.main_list);
		for (int i = 0; i < lv.getCount(); i++) {
			if (rowName(screen, i).equals(name)) return i;
		}
		// A name that is not listed fails the test at once instead of returning -1.
		throw new AssertionError(name + " not listed");
	}
}
