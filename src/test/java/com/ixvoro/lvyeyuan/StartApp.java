package com.ixvoro.lvyeyuan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, run as a device runs it, in Robolectric: the stand-in server is started (AppTestBase) and the
 * server setting points at it; the launcher activity (Login) comes up, the user logs in (several roles: the
 * first one is chosen) and Main shows its home page. Each screen's texts are printed with the path of its
 * PNG (target/start/). Not a test of the build (its name keeps it out of `mvn test`); run it with
 *   mvn -B -ntp test -Dtest=StartApp [-Dstart.user=lisi -Dstart.password=Ls#2024abc]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server on " + server.baseUrl());
		// the user allowed what Login asks for
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// The launcher is read from the manifest rather than named, so the run follows whatever
		// activity launches the app.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		show(login, "login");

		((EditText) login.findViewById(R.id.username)).setText(System.getProperty("start.user", "zhangsan"));
		((EditText) login.findViewById(R.id.password)).setText(System.getProperty("start.password", "Zs#2024abc"));
		login.findViewById(R.id.btn_login).performClick();
		Activity next = follow(login);
		// Users with several roles go through ChoseRoles first, and the first role is taken.
		// Others reach Main directly.
		if (next instanceof ChoseRoles) {
			show(next, "roles");
			ListView roles = next.findViewById(R.id.listview);
			roles.performItemClick(roles.getAdapter().getView(0, null, roles), 0, 0);
			next = follow(next);
		}
		TextView farmers = next.findViewById(R.id.tv_main_nhs);
		// Main's farmer count fills in after the server replies, so the snapshot waits for it.
		waitFor(() -> farmers.getText().length() > 0);
		show(next, "main");
	}

	/** The activity the screen starts next (after the server's reply), built as the system would. */
	private static Activity follow(Activity from) {
		// A one-element array lets the lambda hand the intent out.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			// Robolectric does not launch started activities, so the next one is built from its
			// intent by class name.
			return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class), next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the screen's texts (and those of a dialog over it) and writes its PNG. */
	private static void show(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				texts.append("\n  dialog over it:");
				texts(d.getWindow().getDecorView(), texts);
			}
		}
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out. Its size comes from the @Config qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/" + name + ".png");
		// target/start is relative to the working directory.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("\n" + a.getClass().getSimpleName() + ":" + texts + "\n  PNG: " + png.getAbsolutePath());
	}

	private static void texts(View v, StringBuilder out) {
		// Invisible and gone views are skipped along with their children.
		if (v.getVisibility() != View.VISIBLE) return;
		// TextView is tested first because EditText and Button are TextViews, not groups.
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty text is shown as its hint in parentheses. Newlines become " / " so each
			// view stays on one line.
			String text = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() != null ? "(" + t.getHint() + ")" : "";
			if (!text.isEmpty()) out.append("\n  ").append(text.replace("\n", " / "));
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
		}
	}
}
