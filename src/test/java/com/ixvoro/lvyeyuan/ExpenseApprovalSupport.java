package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the expense and approval tests: screens, clicks, dialogs and the server's records. */
abstract class ExpenseApprovalSupport extends AppTestBase {

	/** Each test starts as a fresh start of the app would: no expense sheets chosen yet. */
	@org.junit.Before
	public void noSheetsChosen() {
		// These collections are static and live as long as the process, so picks from one test
		// would carry into the next.
		com.ixvoro.lvyeyuan.util.ComConstants.BXDID.clear();
		com.ixvoro.lvyeyuan.util.ComConstants.CCRZXZZT.clear();
		com.ixvoro.lvyeyuan.util.ComConstants.YWFYXZZT.clear();
		com.ixvoro.lvyeyuan.util.ComConstants.RCFYXZZT.clear();
	}

	/** Builds the screen the activity started last, with the intent it used. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void back(Activity caller, Activity child) {
		// The child's own intent stands for the request; its result code and data reach the
		// caller's onActivityResult.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Taps row i of a list (headers not counted). */
	static void tapRow(ListView lv, int i) {
		// Without populating, getChildAt(i) can be null; position and id are both i.
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	/** Waits for a list to hold n data rows. */
	static void waitRows(ListView lv, int n) {
		// Headers and footers such as load-more are not data: 10 records plus a footer give
		// getCount 11 and match n = 10.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount() == n);
	}

	static void pick(android.widget.Spinner sp, int position) {
		waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > position);
		sp.setSelection(position);
		settle();
	}

	/** Lets the screen lay out and deliver what it posted (e.g. a spinner's selection), as time passing would. */
	static void settle() {
		// Five steps of 50 ms move the looper 250 ms, running delayed posts within that span.
		for (int i = 0; i < 5; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for an alert with this message and closes it. */
	static void alert(String message) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/** Waits for the screen's own message box (MyAlertDialog) and presses its button. */
	static void confirm(String message) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			View tv = d == null ? null : d.findViewById(R.id.tv_alert);
			return d.isShowing() && tv != null && message.equals(((TextView) tv).getText().toString());
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/** Presses a button of the latest AlertDialog (e.g. AlertDialog.BUTTON_POSITIVE). */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	/** Calls an operation of the stand-in server as the app does. */
	MessageResponse call(String op, String... keysAndValues) {
		MessageRequest req = new MessageRequest(op);
		// Arguments go in key, value pairs; an odd count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			req.add(keysAndValues[i], keysAndValues[i + 1]);
		}
		// Goes through the app's own request path, so the server sees what the app would send.
		return MyHttpReq.GetReturnMsg(req, app);
	}

	static JsonObject stored(String table, String field, String value) {
		return server.store().find(table, field, value);
	}

	/** A page of the stand-in server, as the WebView would load it. */
	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
