package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs each test against the stand-in server, with the app pointed at it through the
 * IP_ADDR/PORT_ADDR preferences, as a run on this machine is.
 */
public abstract class AppTestBase {

	/**
	 * Static, so one server and its data are shared by every test in the class.
	 */
	protected static StubServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port actually used is read back with server.port() when the preferences are set.
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// FileProvider keeps its roots for the whole process, but each test has its own files folder
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// The app reads its server address from these preferences on each request, so they are set
		// before every test.
		CommonMethod_Share.setToShare(app, "IP_ADDR", "127.0.0.1");
		CommonMethod_Share.setToShare(app, "PORT_ADDR", String.valueOf(server.port()));
	}

	/** Logs in through the server's Login operation and saves the preferences as Login does. */
	protected UserInfo login(String name, String pwd, int role) {
		MessageRequest req = new MessageRequest("Staff/Staff.asmx/Login");
		req.add("username", name);
		req.add("password", pwd);
		MessageResponse resp = MyHttpReq.GetReturnMsg(req, app);
		// Compares success with "true". On failure, the server's message is shown.
		assertEquals(resp.message, "true", resp.success);
		// On success, the message is the user's JSON.
		UserInfo user = GsonUtil.GsonToBean(resp.message, UserInfo.class);
		CommonMethod_Share.setToShare(app, "Login_Name", name);
		CommonMethod_Share.setToShare(app, "Login_Pwd_WJM", pwd);
		CommonMethod_Share.setToShare(app, "MSG_QX", user.IsSmsAudit);
		CommonMethod_Share.setToShare(app, "Login_Resp", resp.message);
		CommonMethod_Share.setToShare(app, "User_Id", user.id);
		CommonMethod_Share.setToShare(app, "AccountID", user.AccountID);
		// role indexes UserRoleList, so a role beyond the user's list throws.
		CommonMethod_Share.setToShare(app, "UserRole", GsonUtil.GsonString(user.UserRoleList.get(role)));
		return user;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Drags a list with a finger: down from its top to refresh it, or up at its end to load its next page. */
	protected static void pull(ListView lv, boolean down) {
		if (!down) {
			// Scrolls to the last row and lets the layout settle, so the drag starts at the end of
			// the list.
			lv.setSelection(lv.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		// Drags 400px, starting 10px inside the top edge (down) or the bottom edge (up).
		float x = lv.getWidth() / 2f, from = down ? 10 : lv.getHeight() - 10, to = down ? from + 400 : from - 400;
		// The events are 100ms apart and go straight to the list, without any touch slop handling
		// by a parent.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Runs the main looper until the condition holds (AsyncTasks post their results there). */
	protected static void waitFor(BooleanSupplier condition) {
		// A 15s wall-clock limit. The sleep lets background threads finish their work between
		// idles.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for the screen");
			}
			// Runs whatever the background work has posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
