/*
 * Lets the user pick a point on a Baidu map and returns it to the caller. On start a location
 * request centres the map on the device and places the marker there, and it fills the address
 * field if that is still empty. Each map tap moves the single marker through setPoint, which also
 * records xzLatLng. The confirm button returns the address text and the coordinates as strings
 * with RESULT_OK.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.util.CommonClass;

/**
 * 选择位置：定位到当前位置，点地图改选位置，地址可修改；确定后返回 xzLocation（地址）、xzLatitude、xzLongitude
 */
public class LocationDemo extends ActivityBase {

	private MapView mMapView;
	private BaiduMap bdMap;
	private LocationClient locClient;
	private EditText et_address;
	/**
	 * Null until a location fix arrives or the map is tapped, and initSure refuses to return while
	 * it is null.
	 */
	private LatLng xzLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_location_demo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("选择位置");
		Button btn_right = (Button) findViewById(R.id.btn_title_exit);
		btn_right.setText("确定");
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSure();
			}
		});

		et_address = (EditText) findViewById(R.id.et_xzwz_address);
		mMapView = (MapView) findViewById(R.id.bmapview_xzwz);
		bdMap = mMapView.getMap();
		bdMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				setPoint(latLng);
			}

			@Override
			public void onMapPoiClick(MapPoi mapPoi) {
			}
		});

		// 定位到当前位置
		locClient = new LocationClient(this);
		locClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Null fixes are ignored and the client keeps running until a usable fix arrives.
				if (location == null || bdMap == null) {
					return;
				}
				// Stops after the first usable fix, so later fixes cannot move the marker again.
				locClient.stop();
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				bdMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
				setPoint(latLng);
				// Filled only when the field is empty, so typed text is kept; map taps never
				// change the address.
				if (TextUtils.isEmpty(CommonClass.getEditText(et_address)) && !TextUtils.isEmpty(location.getAddrStr())) {
					et_address.setText(location.getAddrStr());
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		// Coordinates are requested in bd09ll, the map's own system, so they can be placed
		// directly and are returned in that system.
		option.setCoorType("bd09ll");
		locClient.setLocOption(option);
		locClient.start();
	}

	/** 选中的位置：地图上只留这一个标记 */
	private void setPoint(LatLng latLng) {
		xzLatLng = latLng;
		// clear removes every overlay, so the map never shows more than one marker.
		bdMap.clear();
		bdMap.addOverlay(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.lyy_location)).zIndex(12));
	}

	private void initSure() {
		if (xzLatLng == null) {
			ShowDialog.showToast(this, "请在地图上点选位置！");
			return;
		}
		Bundle bundle = new Bundle();
		// The address may be empty when neither the location fix nor the user supplied one.
		bundle.putString("xzLocation", CommonClass.getEditText(et_address));
		bundle.putString("xzLatitude", String.valueOf(xzLatLng.latitude));
		bundle.putString("xzLongitude", String.valueOf(xzLatLng.longitude));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must follow the activity lifecycle, so resume, pause and destroy are
		// forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped before the map is destroyed, so no callback reaches a
		// destroyed map.
		locClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
