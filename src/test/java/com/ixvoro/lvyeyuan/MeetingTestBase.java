package com.ixvoro.lvyeyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/** Screens, pickers and hand-backs of the farmer meeting and farmer record jobs. */
public abstract class MeetingTestBase extends RetailerJobTestBase {

	/** Hands what the child screen set back to the screen that started it. */
	protected static void handBack(Activity parent, Intent started, Activity child) {
		// The child's result code and intent reach the parent as though the child had finished
		// normally; started must be the intent the parent launched it with.
		ShadowActivity c = shadowOf(child);
		shadowOf(parent).receiveResult(started, c.getResultCode(), c.getResultIntent());
	}

	/** Waits for the screen to start the class (the screens started before it are passed over). */
	protected static Intent startedNext(Activity a, Class<?> cls) {
		// An array, so the lambda can set it.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each pass drains the started screens until one matches. The ones passed over are
			// consumed, so later getNextStartedActivity calls will not see them. waitFor repeats
			// the pass while none has matched.
			for (Intent i = shadowOf(a).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(a).getNextStartedActivity()) {
				found[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the outlet in the picker (YxXzWdActivity) and hands back what it starts. */
	protected static Intent pickOutlet(YxXzWdActivity picker, String outlet) {
		final ListView lv = picker.findViewById(R.id.lv_yxxzwd);
		waitFor(() -> rowOf(lv, R.id.tv_yxxzwd_item_name, outlet) >= 0);
		tapRow(lv, rowOf(lv, R.id.tv_yxxzwd_item_name, outlet));
		// The picker starts the chosen outlet's screen with request code 1001.
		return started(picker, 1001);
	}

	/** Taps the row of the latest drop-down (outlet or retailer filter) showing the text. */
	protected static void dropDown(Activity a, String text) {
		// Only the most recent popup is searched.
		ListView lv = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popwin_view);
		tapRow(lv, rowOf(lv, R.id.tv_pop_item_wd, text));
	}

	/** The header view i of a list (0 is the refresh list's own). */
	protected static View header(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Fills 新增参会人员 and confirms; waits until it is done. */
	protected static void attendee(AddNewChryActivity form, String phone, String name, String mu, String count) {
		type(form, R.id.et_addry_phone, phone);
		type(form, R.id.et_addry_name, name);
		type(form, R.id.et_addry_cz, "河西村");
		type(form, R.id.et_addry_ms, mu);
		type(form, R.id.et_addry_gml, count);
		click(form, R.id.btn_addry_sure);
		waitFor(form::isFinishing);
	}

	/** A meeting as the screens store it (MeetingType "2" 农民会, "1" 势能大会). */
	protected static String meeting(String type, String outlet, String retailer, String name, String time, String... more) {
		// Outlet 5001 is named 城关网点, and any other outlet 东关网点. RetailerName is copied from the
		// stored retailer's ShopName.
		String[] f = {"AccountID", "1", "WangDianID", outlet, "WangDianName", outlet.equals("5001") ? "城关网点" : "东关网点",
				"RetailerID", retailer, "RetailerName", Store.str(server.store().find("retailers", "ID", retailer), "ShopName"),
				"MeetingName", name, "MeetingAddr", "城关镇", "MeetingTime", time, "AddTime", time, "State", "1", "MeetingType", type};
		// The extra key-value pairs go after the defaults, as in meeting(..., "State", "0").
		String[] all = new String[f.length + more.length];
		System.arraycopy(f, 0, all, 0, f.length);
		System.arraycopy(more, 0, all, f.length, more.length);
		return Store.str(stored("meetings", "ID", all), "ID");
	}

	/** A purchase of a meeting's attendee (the seeded farmer), as AddFarmerBuyRecords_ByMeeting stores it. */
	protected static JsonObject bought(String meetingId, String type, String retailer, String farmer, String count, String unit, String bags) {
		return stored("purchases", "ID", "AccountID", "1", "UserID", "1001", "RetailerID", retailer, "FarmerID", farmer, "MeetingID", meetingId,
				"MeetingType", type, "BuyCount", count, "ProductUnit", unit, "ConvertBagCount", bags, "AddTime", "2024-03-10 10:00:00");
	}

	/** A big meeting (势能大会) of outlet 5001 with its retailers, as AddFarmerBigMeeting stores it. */
	protected static String bigMeeting(String starter, String state, String time, String... retailers) {
		JsonObject m = new JsonObject();
		for (String[] kv : new String[][]{{"AccountID", "1"}, {"WangDianID", "5001"}, {"WangDianName", "城关网点"}, {"MeetingName", "秋季势能大会"},
				{"MeetingAddr", "城关镇"}, {"MeetingTime", time}, {"AddTime", time}, {"State", state}, {"MeetingType", "1"}, {"AddUserId", starter}}) {
			m.addProperty(kv[0], kv[1]);
		}
		// RetailerIDs is a JSON array of strings, and no retailer has confirmed yet.
		m.add("RetailerIDs", new Gson().toJsonTree(retailers));
		m.add("ConfirmedRetailerIDs", new JsonArray());
		// The ID the store assigned is returned, for purchases and intents to refer to.
		return Store.str(server.store().insert("meetings", m), "ID");
	}
}
