/*
 * Base activity for the app's screens: each instance stores itself in the static myActivity on
 * create and resume and registers with ScreenManager, so the static helpers can start screens from
 * whichever screen is current. startIntentForResult keeps one callback in a static field, and
 * onActivityResult delivers it on the activity that receives the reply with request code 9527.
 * requestPermission drops the permissions already granted, explains the rest in a dialog and then
 * requests them. Subclasses override permissionSuccess to continue once all are granted.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.util.ScreenManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：记录当前界面、带回调的界面跳转、运行时权限申请和输入框检查
 */
public class ActivityBase extends Activity {

	/** 当前（最后创建或恢复的）界面 */
	public static Activity myActivity;

	/**
	 * Replies with this code are routed to resultCallback, so subclasses need other codes for
	 * their own launches.
	 */
	private static final int CALLBACK_REQUEST_CODE = 9527;
	/**
	 * Holds only one pending callback: a second callback launch made before the first returns
	 * replaces it.
	 */
	private static ActivityResultCallback resultCallback;

	public interface ActivityResultCallback {
		void onSuccess(Intent data);

		void onError();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivity = this;
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume, so that after the user returns to a screen the static helpers act
		// on it rather than on the screen just finished.
		myActivity = this;
	}

	@Override
	protected void onDestroy() {
		ScreenManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	/** 关闭当前界面（标题栏返回按钮） */
	public static void goback(View v) {
		if (myActivity != null) {
			myActivity.finish();
		}
	}

	public static void startActivityForResult(Class<?> cls, Bundle bundle, boolean finishCurrent) {
		startActivityForResult(cls, bundle, finishCurrent, null);
	}

	public static void startActivityForResult(Class<?> cls, Bundle bundle, boolean finishCurrent,
			ActivityResultCallback callback) {
		// Needs myActivity to be set, i.e. some ActivityBase has already been created.
		Intent intent = new Intent(myActivity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// With finishCurrent the target starts without a result, and any callback passed in is
		// ignored.
		if (finishCurrent) {
			myActivity.startActivity(intent);
			myActivity.finish();
		} else {
			startIntentForResult(intent, callback);
		}
	}

	public static void startIntentForResult(Intent intent, ActivityResultCallback callback) {
		resultCallback = callback;
		myActivity.startActivityForResult(intent, CALLBACK_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALLBACK_REQUEST_CODE && resultCallback != null) {
			// The field is cleared before the callback runs, so a new launch made inside the
			// callback keeps its own callback.
			ActivityResultCallback callback = resultCallback;
			resultCallback = null;
			// Any code other than RESULT_OK, including RESULT_CANCELED from pressing back, goes to
			// onError.
			if (resultCode == RESULT_OK) {
				callback.onSuccess(data);
			} else {
				callback.onError();
			}
		}
	}

	/**
	 * 申请运行时权限，permToExplanation 为权限名称与用途说明；全部授予后回调 permissionSuccess
	 */
	public void requestPermission(String[] perms, LinkedHashMap<String, String> permToExplanation,
			final int requestCode) {
		final List<String> need = new ArrayList<String>();
		for (String perm : perms) {
			if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				need.add(perm);
			}
		}
		// When every permission is already granted, no dialog is shown and permissionSuccess runs
		// at once.
		if (need.isEmpty()) {
			permissionSuccess(requestCode);
			return;
		}
		StringBuilder msg = new StringBuilder("软件需要以下权限：\n");
		if (permToExplanation != null) {
			for (Map.Entry<String, String> entry : permToExplanation.entrySet()) {
				msg.append(entry.getKey()).append("：").append(entry.getValue()).append("\n");
			}
		}
		// The dialog cannot be cancelled, so closing it always leads to the system permission
		// request.
		new AlertDialog.Builder(this).setTitle("权限申请").setMessage(msg.toString()).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(need.toArray(new String[need.size()]), requestCode);
					}
				}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One denied permission shows a toast and skips permissionSuccess. An empty result array
		// runs no loop and counts as success.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				ShowDialog.showToast(this, "权限未授予，部分功能无法使用");
				return;
			}
		}
		permissionSuccess(requestCode);
	}

	/** 权限全部授予后的回调 */
	public void permissionSuccess(int requestCode) {
	}

	/** 控件的文字（去掉首尾空格） */
	public String getViewText(View view) {
		// The view must be a TextView, which includes EditText.
		return ((TextView) view).getText().toString().trim();
	}

	/** 有输入框为空时提示（message 为空则提示输入框的 hint）并返回 true */
	public boolean isViewEmptyToastHint(EditText... views) {
		for (EditText view : views) {
			// Null fields are skipped. The first empty field shows its hint as the toast and takes
			// focus, so each hint must read as a prompt.
			if (view != null && TextUtils.isEmpty(getViewText(view))) {
				ShowDialog.showToast(this, String.valueOf(view.getHint()));
				view.requestFocus();
				return true;
			}
		}
		return false;
	}
}
