/*
 * Robolectric tests of the feedback screen. send() fills the text and taps the title button; the
 * tests then check the toast, whether the screen finishes, and the feedback rows in the server
 * store, for both a valid and an empty text.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YjfkTest extends AppTestBase {

	/**
	 * The title bar's exit button acts as the submit button here. The screen is returned
	 * unfinished so callers can wait on it.
	 */
	private Yjfk send(String text) {
		Yjfk screen = Robolectric.buildActivity(Yjfk.class).setup().get();
		((EditText) screen.findViewById(R.id.yjfk_edt_yj)).setText(text);
		screen.findViewById(R.id.btn_title_exit).performClick();
		return screen;
	}

	@Test
	public void feedbackIsStoredAndConfirmed() {
		login("lisi", "Ls#2024abc", 0);
		final Yjfk screen = send("希望增加导出功能");
		// The screen finishes only after the server reply, so the test waits before it reads the
		// toast.
		waitFor(screen::isFinishing);
		assertEquals("反馈成功,感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		List<JsonObject> stored = server.store().all("feedback");
		// The newest feedback is the last stored row, and its UserID is the logged-in user's.
		JsonObject last = stored.get(stored.size() - 1);
		assertEquals("希望增加导出功能", last.get("Content").getAsString());
		assertEquals("1002", last.get("UserID").getAsString());
	}

	@Test
	public void emptyTextIsRefused() {
		login("lisi", "Ls#2024abc", 0);
		// Rows are counted first, so the check holds whatever earlier tests stored.
		int before = server.store().all("feedback").size();
		Yjfk screen = send("");
		assertEquals("反馈的意见不能为空", ShadowToast.getTextOfLatestToast());
		// An empty text keeps the screen open and adds no row on the server.
		assertTrue(!screen.isFinishing());
		assertEquals(before, server.store().all("feedback").size());
	}
}
