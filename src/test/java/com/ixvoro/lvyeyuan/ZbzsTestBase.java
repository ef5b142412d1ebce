package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the plant-protection and notice tests: screens started as the app starts them, lists, dialogs. */
public abstract class ZbzsTestBase extends AppTestBase {

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app, screen));
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs the activity through create, start, resume and visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the given one starts next (waiting for it), started with that intent. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Peeks so the wait does not consume the intent; getNextStartedActivity then takes it, so
		// the next follow sees the one after.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		// A different screen fails here instead of being built as the wrong class.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	protected static void deliver(Activity caller, Activity finished) {
		// The finished screen's own intent keys the pending request, so it must have been started
		// from the caller's intent, as follow does.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Picks a crop on the crop chooser the screen opened, as a user taps its name. */
	protected void chooseCrop(Activity caller, String crop) {
		Zbzs_Zw_Choice choice = follow(caller, Zbzs_Zw_Choice.class);
		// The crop names load from the server before they can be tapped.
		waitFor(() -> find(choice.getWindow().getDecorView(), crop) != null);
		find(choice.getWindow().getDecorView(), crop).performClick();
		// Robolectric does not route results itself; the chooser's result is handed back here.
		deliver(caller, choice);
	}

	/** Adds a picture from the album through the empty picture slot of the container. */
	protected void addPicture(Activity screen, String name) throws IOException {
		ViewGroup slots = (ViewGroup) screen.findViewById(R.id.imgcontainer);
		// The last child is the empty slot, so the container must not be full.
		slots.getChildAt(slots.getChildCount() - 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Named after the picture, so the same name rewrites the same file.
		File jpg = new File(app.getCacheDir(), name);
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, Color.RED);
		img.setRGB(2, 2, name.hashCode()); // each name its own picture
		ImageIO.write(img, "jpg", jpg);
		// The file's URI comes back as the album's result data.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
	}

	/** The view showing exactly this text, or null. */
	protected static View find(View root, String text) {
		// Matches the whole text only; the search is depth-first and the first match in child
		// order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The list once it holds this many rows (footer included). */
	protected ListView rows(Activity screen, int id, int count) {
		final ListView list = (ListView) screen.findViewById(id);
		// Waits for exactly this count; a list with more rows keeps waiting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Waits until a row of the list shows this text as its content or title; its position. */
	protected static int row(Activity screen, String text) {
		final ListView list = (ListView) screen.findViewById(R.id.main_list);
		final int[] at = { -1 };
		waitFor(() -> {
			// A null adapter, before the first load, just keeps the wait going; footer rows are
			// never matched.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				if (text.equals(cell(list, i, R.id.zbzs_item_content)) || text.equals(cell(list, i, R.id.zbzs_item_title))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	/** The text of one view of a list row. */
	protected static String cell(ListView list, int row, int id) {
		// A fresh view from getView with no recycled view, bound as the adapter binds it.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	protected static void tap(ListView list, int row) {
		// The row serves as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Waits for a dialog (MyAlertDialog) showing this message, then taps its button. */
	protected static void answerDialog(String message, int button) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A latest dialog without tv_alert, such as a date picker, keeps the wait going.
			View tv = d == null ? null : d.findViewById(R.id.tv_alert);
			return d != null && d.isShowing() && tv != null && message.equals(((TextView) tv).getText().toString());
		});
		// The button id comes from the dialog's layout, such as btn_ok or btn_cancle.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}
}
