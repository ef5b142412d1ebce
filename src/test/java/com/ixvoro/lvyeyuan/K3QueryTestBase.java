package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the K3 query and statistics tests: dates picked in March 2024, rows as drawn. */
public abstract class K3QueryTestBase extends K3TestBase {

	/** Picks the start and the end date in the date dialogs the two fields open. */
	protected static void dates(Activity a, String from, String to) {
		// Dates are set through the pickers, not typed, and the fields must then read back exactly
		// as given.
		pickDate(a, R.id.et_ks, from);
		pickDate(a, R.id.et_js, to);
		assertEquals(from, text(a, R.id.et_ks));
		assertEquals(to, text(a, R.id.et_js));
	}

	protected static void march(Activity a) {
		dates(a, "2024-03-01", "2024-03-31");
	}

	private static void pickDate(Activity a, int field, String date) {
		a.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] ymd = date.split("-");
		// The picker's month is zero-based: "2024-03-05" becomes updateDate(2024, 2, 5).
		d.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		// The positive button applies the date, and settle lets the field update.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Opens a screen and waits until its choices have arrived (its requests share one loading dialog). */
	protected static <T extends Activity> T start(Class<T> cls, int... spinners) {
		T a = open(cls, new android.content.Intent());
		// Each listed spinner must have items before the screen counts as ready. Any remaining
		// requests are waited for afterwards.
		for (int id : spinners) waitFor(() -> ((Spinner) a.findViewById(id)).getCount() > 0);
		waitForReplies();
		return a;
	}

	protected static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		settle();
	}

	protected static String selected(Activity a, int spinner) {
		// The spinners hold plain strings. Any other item type fails the cast.
		return (String) ((Spinner) a.findViewById(spinner)).getSelectedItem();
	}

	/** Clicks the button and waits for the answer. */
	protected static void query(Activity a, int button) {
		click(a, button);
		waitForReplies();
	}

	protected static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** A row as the screen draws it: the texts of its views, joined by "|". */
	protected static String row(ListView list, int position, int... ids) {
		// A null convertView makes the adapter build a fresh row, so the texts are those bound for
		// this position whether or not it is on screen.
		View v = list.getAdapter().getView(position, null, list);
		StringBuilder sb = new StringBuilder();
		// Ids a and b give "textA|textB". A single id gives its text alone.
		for (int i = 0; i < ids.length; i++) sb.append(i == 0 ? "" : "|").append(((TextView) v.findViewById(ids[i])).getText());
		return sb.toString();
	}

	/** A row of the statistics lists: name|count|amount. */
	protected static String stat(ListView list, int position) {
		return row(list, position, R.id.k3tj_item_tv_name, R.id.k3tj_item_tv_sl, R.id.k3tj_item_tv_je);
	}
}
