/*
 * Tests the YxActivity marketing hub's tile routing, which depends on how many outlets the
 * logged-in user staffs. With two outlets, the first tile opens the SMS list over all of them and
 * the other tiles go through the outlet picker. With one outlet, tiles open that outlet's screens
 * directly, carrying its ID and counts. With no outlet, a toast refuses.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 芸保营销 (YxActivity): its tiles open the farmer-side screens of the user's outlet or the outlet picker. */
@RunWith(RobolectricTestRunner.class)
public class MarketingHubTest extends MeetingTestBase {

	/** The hub with the user's outlets loaded. */
	private YxActivity hub() {
		YxActivity yx = open(YxActivity.class, new Intent(app, YxActivity.class));
		// The loading dialog closing signals that the user's outlets have been fetched.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return yx;
	}

	private static void tile(YxActivity yx, int i) {
		GridView gv = yx.findViewById(R.id.gv_yx);
		// Passes a freshly built item view for position i rather than null.
		gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
	}

	@Test
	public void tilesOpenTheOutletsScreensOrThePicker() {
		login("zhangsan", "Zs#2024abc", 0);
		YxActivity yx = hub();
		GridView gv = yx.findViewById(R.id.gv_yx);
		assertEquals("群发短信", text(gv.getAdapter().getView(0, null, gv), R.id.tv_gv));

		// two outlets: 群发短信 over both, the others through the picker
		tile(yx, 0);
		Intent msg = shadowOf(yx).getNextStartedActivity();
		assertEquals(MsgListActivity.class.getName(), msg.getComponent().getClassName());
		// No wdID is passed, so the list is not restricted to one outlet.
		assertNull(msg.getStringExtra("wdID"));
		MsgListActivity list = open(MsgListActivity.class, msg);
		final ListView sms = list.findViewById(R.id.lv_msglist);
		waitFor(() -> rows(sms) == 1);
		tile(yx, 2);
		Intent pick = shadowOf(yx).getNextStartedActivity();
		assertEquals(YxXzWdActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("会议统计", pick.getStringExtra("tag"));

		// one outlet: straight to its screens
		server.store().update("outlets", o -> Store.str(o, "FItemID").equals("5002"), o -> o.add("StaffUserIDs", new JsonArray()));
		yx = hub();
		tile(yx, 0);
		// With a single outlet, the SMS tile starts its screen for a result with request code
		// 1001, passing the outlet and tag.
		Intent one = started(yx, 1001);
		assertEquals("5001", one.getStringExtra("wdID"));
		assertEquals("群发短信", one.getStringExtra("tag"));
		tile(yx, 4);
		Intent farmers = shadowOf(yx).getNextStartedActivity();
		assertEquals(DnhDaActivity.class.getName(), farmers.getComponent().getClassName());
		assertEquals("5001", farmers.getStringExtra("wdID"));
		assertEquals("2", farmers.getStringExtra("lssRs"));
		assertEquals("3", farmers.getStringExtra("hyRs"));
		// These are the same figures Main shows for 城关: 3 farmers, 300 mu, 2 retailers.
		assertEquals("300", farmers.getStringExtra("ms"));

		// none
		login("wangwu", "Ww#2024abc", 0);
		tile(hub(), 1);
		// This user staffs no outlet, so any tile is refused with a toast.
		assertEquals("请在网点管理中先添加网点！", ShadowToast.getTextOfLatestToast());
	}
}
