/*
 * Robolectric tests of the retailer map screen. A logged-in user opens LssMapActivity, a location
 * fix is delivered, and the tests wait until the map holds one marker per nearby retailer. Each
 * marker's extra info carries a RetailerInfo under "lssInfo", which retailers() and markerOf()
 * read to tell markers apart by ID. The first test clicks a marker and checks its pop-up texts,
 * its dial and navigate buttons, and that a map click closes it. The second moves the map far away
 * and back, and expects the markers to disappear and then return.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.ixvoro.lvyeyuan.message.RetailerInfo;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 零售商地图: the retailers near the map's centre as markers; call and navigate. */
@RunWith(RobolectricTestRunner.class)
public class RetailerMapTest extends OutletTestBase {

	/**
	 * Collects every marker's retailer ID into a TreeSet, so the result is sorted and duplicate
	 * IDs collapse; its toString gives a stable text such as "[6001, 6002, 6003]".
	 */
	private static Set<String> retailers(BaiduMap map) {
		Set<String> ids = new TreeSet<String>();
		for (Marker m : map.getMarkers()) {
			// Every marker is expected to carry a RetailerInfo under "lssInfo"; the cast and field
			// read rely on that.
			ids.add(((RetailerInfo) m.getExtraInfo().getSerializable("lssInfo")).ID);
		}
		return ids;
	}

	/**
	 * Returns the first marker whose retailer ID equals id, or null when no marker matches.
	 */
	private static Marker markerOf(BaiduMap map, String id) {
		for (Marker m : map.getMarkers()) {
			if (((RetailerInfo) m.getExtraInfo().getSerializable("lssInfo")).ID.equals(id)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * setup() creates and resumes the screen before the fix is delivered, so the screen exists
	 * when the location arrives.
	 */
	private LssMapActivity openMapAt(double lat, double lng) {
		login("zhangsan", "Zs#2024abc", 0);
		LssMapActivity screen = Robolectric.buildActivity(LssMapActivity.class).setup().get();
		LocationClient.deliverLocation(fix(lat, lng, "城关镇"));
		return screen;
	}

	@Test
	public void nearbyRetailersAreMarkedAndCanBeCalledOrFound() {
		LssMapActivity screen = openMapAt(34.7466, 113.6253);
		final MapView mapView = screen.findViewById(R.id.bmapview);
		final BaiduMap map = mapView.getMap();
		// the retailers of my outlets (城关, 东关); 西城's is not mine
		waitFor(() -> map.getMarkers().size() == 3);
		assertEquals("[6001, 6002, 6003]", retailers(map).toString());
		Marker dh = markerOf(map, "6001");
		// The retailer's marker sits exactly at the delivered fix, within 1e-9 degrees.
		assertEquals(34.7466, dh.getPosition().latitude, 1e-9);
		assertEquals(113.6253, dh.getPosition().longitude, 1e-9);

		assertTrue(map.performMarkerClick(dh));
		assertEquals("大海农资店", text(mapView, R.id.tv_lssmap_toast_dp));
		assertEquals("13900000001", text(mapView, R.id.tv_lssmap_toast_phone));
		// The info line joins the contact name and the main products with two tabs.
		assertEquals("刘大海\t\t主营产品：芸乐收,宝剑", text(mapView, R.id.tv_lssmap_toast_lssinfo));

		mapView.findViewById(R.id.rl_lssmap_toast_phone).performClick();
		// getNextStartedActivity consumes the intent, so the later call sees the navigation intent
		// and not this dial intent.
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13900000001"), dial.getData());

		// no map app on the phone: the address opens in the browser
		mapView.findViewById(R.id.ll_lssmap_toast_dh).performClick();
		Intent navi = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		assertEquals("城关镇人民路12号", navi.getData().getQueryParameter("address"));

		// A click on empty map closes the pop-up, which takes its shop text view out of the view
		// tree.
		map.performMapClick(new LatLng(34.70, 113.60));
		assertNull(mapView.findViewById(R.id.tv_lssmap_toast_dp));
	}

	@Test
	public void movingTheMapAwayLeavesNoRetailers() {
		LssMapActivity screen = openMapAt(34.7321, 113.7012);
		final MapView mapView = screen.findViewById(R.id.bmapview);
		final BaiduMap map = mapView.getMap();
		waitFor(() -> map.getMarkers().size() == 3);

		// the user takes hold of the map and moves it to Beijing, far beyond the 50 km searched
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Beijing lies far outside the searched radius around the first fix, so the reload must
		// leave the map empty.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.9087, 116.3975)));
		waitFor(() -> map.getMarkers().isEmpty());

		// Moving back brings back the same three markers, which shows that the markers follow the
		// map centre and not only the first fix.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(34.7466, 113.6253)));
		waitFor(() -> map.getMarkers().size() == 3);
	}
}
