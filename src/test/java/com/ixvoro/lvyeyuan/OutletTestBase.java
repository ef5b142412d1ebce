package com.ixvoro.lvyeyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Reading and working the lists and forms of the outlet and retailer screens. */
public abstract class OutletTestBase extends AppTestBase {

	/** Data rows of a list (without its header rows). */
	protected static int rows(ListView lv) {
		// A list with no adapter yet counts as 0 rows, so waiting on rows() before the first load
		// is safe. The adapter's count includes header views, so they are subtracted.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** The view the list draws for data row i. */
	protected static View row(ListView lv, int i) {
		// Adapter positions include the header views, so data row i sits at i plus the header
		// count.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The data row whose text view shows the text, or -1. */
	protected static int rowOf(ListView lv, int id, String text) {
		for (int i = 0; i < rows(lv); i++) {
			if (text(row(lv, i), id).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The view with this id must be a TextView inside parent. Anything else fails the cast.
	 */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps data row i as a user would. */
	protected static void tapRow(ListView lv, int i) {
		int position = i + lv.getHeaderViewsCount();
		// Position and id both get the header-shifted position, so the screen's item listener sees
		// the same position it would on a real tap.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** Presses a button of the latest (own-layout) dialog. */
	protected static void pressInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	/** A fix of the device's position, as the location SDK hands it over. */
	protected static com.baidu.location.BDLocation fix(double lat, double lng, String address) {
		com.baidu.location.BDLocation l = new com.baidu.location.BDLocation();
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setRadius(30);
		l.setAddrStr(address);
		return l;
	}

	/** The activity the screen started last, checked against the expected request code. */
	protected static Intent started(Activity a, int requestCode) {
		// The started request is taken from Robolectric's queue, so each started activity can be
		// checked only once.
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (r.requestCode != requestCode) {
			throw new AssertionError("request code " + r.requestCode + ", expected " + requestCode);
		}
		return r.intent;
	}
}
