/*
 * Small untitled dialog built in code rather than from a layout, holding a text line and a close
 * button. show schedules the dialog's own dismissal after the given duration.
 */
package com.ixvoro.lvyeyuan;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 语音播放框：调用方开始播放后显示语音时长（秒），播完自动关闭，也可点“关闭”
 */
public class PlayDialog extends Dialog {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final double seconds;

	public PlayDialog(Context context, double seconds) {
		super(context);
		this.seconds = seconds;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(30, 30, 30, 30);
		TextView tv = new TextView(context);
		tv.setText("正在播放语音（" + seconds + "秒）");
		Button close = new Button(context);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(tv);
		root.addView(close);
		setContentView(root);
	}

	@Override
	public void show() {
		super.show();
		// The delay is the seconds value converted to milliseconds and truncated, e.g. 2.75 s
		// becomes 2750 ms. The isShowing check avoids a second dismiss when the user has already
		// pressed close.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, (long) (seconds * 1000));
	}
}
