/*
 * Shows whether the overlay permission is granted, and each of its two buttons opens a system
 * settings page.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;

/**
 * 电话悬浮窗提醒设置：来电时 AAAService 要显示悬浮窗（同事来电提醒），需要"显示悬浮窗"和"锁屏显示"两项权限，
 * 这里显示悬浮窗权限是否已开启，并打开系统设置界面去开启。
 */
public class XfcQxSetActivity extends ActivityBase implements View.OnClickListener {

	private TextView tv_xfc_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_xfc_qx_set);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("电话悬浮窗提醒设置");
		CommonMethod_1.initTitle(this);
		tv_xfc_state = (TextView) findViewById(R.id.tv_xfc_state);
		findViewById(R.id.btn_xfc_set).setOnClickListener(this);
		findViewById(R.id.btn_sp_set).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从系统设置回来时刷新
		tv_xfc_state.setText(CommonClass.checkAlertWindowsPermission(this) ? "显示悬浮窗：已开启" : "显示悬浮窗：未开启");
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		Intent intent;
		// Only the overlay button on Android 6.0 (API 23) or later opens the overlay-permission
		// page. The other button, and both buttons on older versions, open the app's details page.
		// In every case the uri names this package, so settings opens on this app.
		if (v.getId() == R.id.btn_xfc_set && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
		} else {
			// 锁屏显示在应用详情的权限里设置
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
		}
		startActivity(intent);
	}
}
