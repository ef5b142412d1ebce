/*
 * Runs as a foreground service that listens for phone-state broadcasts and, when an incoming
 * number matches a contact in the list stored under TBTXL in shared preferences, shows an overlay
 * window with that contact's name and department. The receiver registered in onCreate calls
 * showCaller on ringing and hideCaller on idle. Both methods share the callView field, which holds
 * the overlay currently attached to the window manager. onDestroy unregisters the receiver before
 * removing any leftover overlay.
 */
package com.ixvoro.lvyeyuan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.contacts.SortModle;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;

/**
 * 登录后启动的前台服务（电话悬浮窗提醒）：来电号码是通讯录里的同事（首页同步的 TBTXL）时，
 * 用悬浮窗显示他的姓名和部门，通话结束时关闭。悬浮窗权限在 XfcQxSetActivity 中开启。
 */
public class AAAService extends Service {

	/**
	 * Channel id for the foreground notification, used only on Android O and later.
	 */
	private static final String CHANNEL = "aaa_service";
	private WindowManager wm;
	private View callView;

	/**
	 * Only RINGING and IDLE are handled, so an answered call (OFFHOOK) leaves the overlay on
	 * screen until the call ends or the user taps OK.
	 */
	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				showCaller(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				hideCaller();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Notification.Builder nb = new Notification.Builder(this).setSmallIcon(R.drawable.logo)
				.setContentTitle(getString(R.string.app_name)).setContentText("来电提醒已开启");
		// From O on a notification needs a channel, so the channel is created and attached before
		// startForeground builds the notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL, "来电提醒", NotificationManager.IMPORTANCE_LOW));
			nb.setChannelId(CHANNEL);
		}
		// Id 1 is the notification id; startForeground keeps the service running with a visible
		// notification.
		startForeground(1, nb.build());
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed, and onCreate then
		// registers the receiver again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(callReceiver);
		hideCaller();
		super.onDestroy();
	}

	private void showCaller(String number) {
		String txl = CommonMethod_Share.getFrShare(this, "TBTXL");
		// Shows nothing when the number is missing, no contact list has been stored, or overlay
		// permission is absent.
		if (TextUtils.isEmpty(number) || TextUtils.isEmpty(txl) || !CommonClass.checkAlertWindowsPermission(this)) {
			return;
		}
		for (SortModle m : GsonUtil.GsonToList(txl, SortModle.class)) {
			// Matching uses endsWith, so a longer incoming number with a prefix still matches the
			// stored one, e.g. stored 1234 matches incoming 991234. Contacts with empty phones are
			// skipped, and the first match wins.
			if (!TextUtils.isEmpty(m.FMobilePhone) && number.endsWith(m.FMobilePhone)) {
				// Any earlier overlay is removed first, so at most one view is attached at a time.
				hideCaller();
				callView = LayoutInflater.from(this).inflate(R.layout.notification_win_dialog, null);
				((TextView) callView.findViewById(R.id.tv_title)).setText("同事来电");
				((TextView) callView.findViewById(R.id.tv_mytitle)).setText(m.FName);
				((TextView) callView.findViewById(R.id.tv_content)).setText(m.FDepartmentFullName);
				callView.findViewById(R.id.btn_cancle).setVisibility(View.GONE);
				callView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideCaller();
					}
				});
				// TYPE_APPLICATION_OVERLAY is required for overlays from O on, and older versions
				// use TYPE_PHONE. FLAG_NOT_FOCUSABLE lets input outside the window reach the phone
				// app, and FLAG_SHOW_WHEN_LOCKED shows it over the lock screen.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
								: WindowManager.LayoutParams.TYPE_PHONE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
						PixelFormat.TRANSLUCENT);
				wm.addView(callView, lp);
				return;
			}
		}
	}

	private void hideCaller() {
		// Does nothing when no overlay is shown, so it can run on every IDLE broadcast and in
		// onDestroy. Clearing callView keeps the same view from being removed twice.
		if (callView != null) {
			wm.removeView(callView);
			callView = null;
		}
	}
}
