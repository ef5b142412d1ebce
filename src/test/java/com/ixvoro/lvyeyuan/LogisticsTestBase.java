package com.ixvoro.lvyeyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mining.app.zxing.view.MipcaActivityCapture;

import org.robolectric.Robolectric;

/** Scanning codes and picking outlets for the logistics-code screens. */
public abstract class LogisticsTestBase extends RetailerJobTestBase {

	/** Works the scanner the screen started with the request code: each code typed (and added), then 确定. */
	protected static void scan(Activity caller, int requestCode, String... codes) {
		// The same intent is later handed back with the result, matching what the caller started.
		Intent intent = started(caller, requestCode);
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		View root = scanner.getWindow().getDecorView();
		for (String code : codes) {
			((EditText) root.findViewWithTag("code")).setText(code);
			View add = root.findViewWithTag("add");
			// When the scanner has no add view, each code overwrites the last, and only the final
			// one reaches 确定.
			if (add != null) {
				add.performClick();
			}
		}
		root.findViewWithTag("ok").performClick();
		// The scanner's result is not delivered by itself here, so it is handed to the caller.
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
	}

	/** Picks the outlet in 选择网点, started by a tap on the view with the request code; hands back its answer. */
	protected static void pickOutlet(Activity caller, int viewId, int requestCode, String name) {
		click(caller, viewId);
		Intent intent = started(caller, requestCode);
		XzwdActivity xzwd = Robolectric.buildActivity(XzwdActivity.class, intent).setup().get();
		final ListView lv = xzwd.findViewById(R.id.listview);
		// The outlets load from the server, so the named row is waited for before it is tapped.
		waitFor(() -> rowOf(lv, R.id.tv_wdinfo_list_item_wd, name) >= 0);
		tapRow(lv, rowOf(lv, R.id.tv_wdinfo_list_item_wd, name));
		// Returns 选择网点's answer to the caller as a result for that request.
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, shadowOf(xzwd).getResultIntent());
	}

	/** The text of the code row i (rows drawn with tv_code). */
	protected static String code(ListView lv, int i) {
		return text(row(lv, i), R.id.tv_code);
	}

	/** Taps row i's delete icon and confirms. */
	protected static void deleteRow(ListView lv, int i) {
		row(lv, i).findViewById(R.id.img_del).performClick();
		pressInDialog(R.id.btn_ok);
	}
}
