package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.util.LoadingDialog;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the K3 order, slip and transfer tests. */
public abstract class K3TestBase extends AppTestBase {

	/** Lets queued work and layout passes run (spinner selections are reported after layout). */
	protected static void settle() {
		// Advances the paused main looper's clock by 50 ms, so work posted with a delay up to that
		// also runs; anything delayed longer stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Waits until every request has its reply: each one shows a loading dialog while it runs. */
	protected static void waitForReplies() {
		// Dismissed dialogs stay in the shown list, so each one is checked with isShowing; with no
		// loading dialog ever shown the condition holds at once.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
		settle();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Builds the screen the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		// Compares class names so a wrong screen fails here with both names, not later at a cast.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The row's view, scrolled into sight. */
	protected static View rowView(ListView list, int position) {
		list.setSelection(position);
		settle();
		// getChildAt counts only laid-out children, so the index is relative to the first visible
		// row: position 12 with row 10 first visible is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void tapRow(ListView list, int position) {
		// The row's position also serves as its id.
		list.performItemClick(rowView(list, position), position, position);
		settle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the app's own MyAlertDialog (btn_ok = first button, btn_cancle = second). */
	protected static void answer(int buttonId) {
		latestDialog().findViewById(buttonId).performClick();
		settle();
	}

	protected static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null while no alert has been shown, so waitForAlert keeps polling instead of throwing.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	protected static void waitForAlert(String message) {
		waitFor(() -> message.equals(alertText()));
	}

	protected static void waitForToast(String message) {
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static JsonObject last(String table) {
		List<JsonObject> rows = server.store().all(table);
		// The last row is the newest one saved; an empty table throws here.
		return rows.get(rows.size() - 1);
	}

	protected static JsonObject line(JsonObject record, int i) {
		return record.getAsJsonArray("ProductList").get(i).getAsJsonObject();
	}

	protected void loginZhangsan() {
		login("zhangsan", "Zs#2024abc", 0);
	}
}
