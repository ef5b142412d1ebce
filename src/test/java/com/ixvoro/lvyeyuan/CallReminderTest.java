/*
 * Tests the incoming-call overlay and the screen that reports and requests overlay permission,
 * using Robolectric. The first test logs in and caches the staff directory under TBTXL. It then
 * starts AAAService and sends phone-state broadcasts through ring, counting the windows the shadow
 * window manager holds through overlays. The second test denies overlay permission, then follows
 * the intent the settings button starts.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** 电话悬浮窗提醒: AAAService (started after login) shows a calling colleague; its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class CallReminderTest extends AppTestBase {

	/**
	 * Sends a phone state change that carries the caller's number. It then idles the main looper
	 * so the receiver has run before the test counts windows.
	 */
	private void ring(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> overlays() {
		// The shadow window manager records the views added to it, so the size of this list is the
		// number of overlay windows showing now.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	@Test
	public void aCallingColleagueIsShownUntilTheCallEnds() {
		login("zhangsan", "Zs#2024abc", 0);
		// the directory as the home page keeps it (TBTXL)
		MessageRequest req = new MessageRequest("Staff/Staff.asmx/GetTxlList");
		req.add("SearchName", "");
		req.add("UserId", "1001");
		// The service looks callers up in this cached reply, so it is stored before the service is
		// created. The empty SearchName asks for the whole directory.
		CommonMethod_Share.setToShare(app, "TBTXL", MyHttpReq.GetReturnMsg(req, app).message);
		// Overlay permission is granted before the service starts; the second test covers the
		// denied case.
		ShadowSettings.setCanDrawOverlays(true);
		Robolectric.buildService(AAAService.class).create();

		// A number that is not in the cached directory shows no window.
		ring(TelephonyManager.EXTRA_STATE_RINGING, "13900000009");
		assertEquals(0, overlays().size());
		// The +86 form of 李四's directory number 13800000002 still matches. The window shows the
		// name and the department path.
		ring(TelephonyManager.EXTRA_STATE_RINGING, "+8613800000002");
		assertEquals(1, overlays().size());
		View window = overlays().get(0);
		assertEquals("李四", ((TextView) window.findViewById(R.id.tv_mytitle)).getText().toString());
		assertEquals("总公司_营销中心_销售二部", ((TextView) window.findViewById(R.id.tv_content)).getText().toString());
		// The idle state carries no number, and it removes the window.
		ring(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(0, overlays().size());
	}

	@Test
	public void settingsShowTheOverlayPermissionAndOpenItsSystemPage() {
		ShadowSettings.setCanDrawOverlays(false);
		XfcQxSetActivity screen = Robolectric.buildActivity(XfcQxSetActivity.class).setup().get();
		assertEquals("显示悬浮窗：未开启", ((TextView) screen.findViewById(R.id.tv_xfc_state)).getText().toString());
		screen.findViewById(R.id.btn_xfc_set).performClick();
		// The button starts the system overlay-permission page for this package rather than
		// changing anything itself.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
		assertEquals("package:com.ixvoro.lvyeyuan", next.getDataString());
	}
}
