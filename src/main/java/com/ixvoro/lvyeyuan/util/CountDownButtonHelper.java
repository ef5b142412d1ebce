/*
 * The timer is built once in the constructor and only start runs it, so the finish listener can be
 * set at any time before the countdown ends.
 */
package com.ixvoro.lvyeyuan.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码按钮倒计时：计时中按钮不可点并显示 "文字(剩余秒数)"，结束后恢复文字和可点，并回调 finish
 */
public class CountDownButtonHelper {

	public interface OnFinishListener {
		void finish();
	}

	private final Button button;
	private final String text;
	private final CountDownTimer timer;
	private OnFinishListener listener;

	/**
	 * @param max      倒计时总秒数
	 * @param interval 刷新间隔秒数
	 */
	public CountDownButtonHelper(Button button, String text, int max, int interval) {
		this.button = button;
		this.text = text;
		// 多加一点时间，让第一次显示的是整秒数
		timer = new CountDownTimer(max * 1000L + 50, interval * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				CountDownButtonHelper.this.button.setText(CountDownButtonHelper.this.text + "("
						+ millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				// No cancel is exposed, so the button stays disabled until the full time has
				// passed.
				CountDownButtonHelper.this.button.setEnabled(true);
				CountDownButtonHelper.this.button.setText(CountDownButtonHelper.this.text);
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Disabling the button first means a second tap cannot restart the timer while it counts
		// down.
		button.setEnabled(false);
		timer.start();
	}
}
