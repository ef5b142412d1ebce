package com.ixvoro.lvyeyuan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the start's tests: the launcher, following started screens, Main's tabs, dialogs. */
public abstract class StartTestBase extends AppTestBase {

	/**
	 * Granted before every test, so a screen that checks these permissions finds them held and
	 * shows no prompt.
	 */
	@Before
	public void grantWhatLoginAsks() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The launcher activity, started as the device starts it. */
	protected Login launch() {
		// Built as Login but with the package's own launch intent, so Login sees the action and
		// category the launcher sends.
		return Robolectric.buildActivity(Login.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
				.setup().get();
	}

	/** The next screen a screen starts, once it has (after a server reply). */
	protected static Intent next(Activity a) {
		// One-element array lets the lambda hand back the intent it read. getNextStartedActivity
		// consumes the intent, so it is kept from the first non-null read.
		Intent[] n = new Intent[1];
		waitFor(() -> (n[0] = shadowOf(a).getNextStartedActivity()) != null);
		return n[0];
	}

	/**
	 * The class name of the next started screen, or the intent's action when the intent names no
	 * component.
	 */
	protected static String started(Activity a) {
		Intent i = next(a);
		return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
	}

	/**
	 * Unchecked cast: the caller's T must match the intent's class, or the caller gets a
	 * ClassCastException when it assigns the result.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T build(Intent i) {
		try {
			// The intent must name a component; an intent with no component fails here with a
			// NullPointerException.
			return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Consumes the next started intent, so a later call sees the one after it.
	 */
	protected static <T extends Activity> T follow(Activity a) {
		return build(next(a));
	}

	/** Main as it shows after a login with this role: home counts and the 日常办公 grid loaded. */
	protected Main main(String name, String pwd, int role) {
		login(name, pwd, role);
		// Main is built directly after the login, not followed from Login.
		Main m = build(new Intent(app, Main.class));
		waitLoaded(m);
		return m;
	}

	protected static void waitLoaded(Main m) {
		TextView farmers = m.findViewById(R.id.tv_main_nhs);
		GridView grid = m.findViewById(R.id.gv_kqgl);
		// Waits for both the counts and the grid; waiting for only one could read the other before
		// its reply arrives.
		waitFor(() -> farmers.getText().length() > 0 && grid.getAdapter() != null);
	}

	/** Opens a tab of Main; answers its tiles' labels. */
	protected static List<String> tiles(Main m, int tab) {
		m.findViewById(tab).performClick();
		GridView grid = m.findViewById(R.id.gv_kqgl);
		List<String> out = new ArrayList<>();
		// Grid items are maps that keep their label under "itemText"; an item of any other type
		// throws ClassCastException.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText")));
		}
		return out;
	}

	protected static void tap(GridView grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
				// Only the first tile with this label is clicked; the row is passed as both
				// position and id.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no tile " + label);
	}

	protected static String alertText() {
		// The latest alert dialog created, which may no longer be showing; null when there has
		// been none.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** The app's own message box once it shows (its texts are set on show). */
	protected static MyAlertDialog myAlert() {
		MyAlertDialog[] found = new MyAlertDialog[1];
		waitFor(() -> {
			// Dismissed dialogs are skipped; when several are showing, the last one in the shown
			// list wins.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof MyAlertDialog && d.isShowing()) found[0] = (MyAlertDialog) d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected static String text(Dialog d, int id) {
		// Throws if the id is absent or is not a TextView.
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
