/*
 * Untitled dialog built in code whose single button switches between starting a recording and
 * closing. Recording state lives in recorder, which is non-null only while a recording runs.
 */
package com.ixvoro.lvyeyuan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;

/**
 * 录音框：“开始录音”把语音录到 path，“停止录音”结束并关闭；关闭时仍在录则一并停止
 */
public class RecordDialog extends Dialog {

	private final Context context;
	private final String path;
	private MediaRecorder recorder;
	private TextView tv;
	private Button btn;

	public RecordDialog(Context context, String path) {
		super(context);
		this.context = context;
		this.path = path;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(30, 30, 30, 30);
		tv = new TextView(context);
		tv.setText("点击开始录音");
		btn = new Button(context);
		btn.setText("开始录音");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// recorder also serves as the state flag: null means idle, so the same button
				// starts a recording once and closes the dialog afterwards.
				if (recorder == null) {
					start();
				} else {
					dismiss();
				}
			}
		});
		root.addView(tv);
		root.addView(btn);
		setContentView(root);
	}

	private void start() {
		// The context must be an Activity here, because the permission request goes through a
		// cast; the user has to tap again after granting.
		if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			((Activity) context).requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			ShowDialog.showToast(context, "请允许录音权限后重试");
			return;
		}
		try {
			// MediaRecorder is configured in the order it requires: source, then format, then
			// encoder and file, before prepare and start. Any failure resets recorder to null, so
			// the button stays in start mode.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			tv.setText("正在录音...");
			btn.setText("停止录音");
		} catch (Exception e) {
			e.printStackTrace();
			recorder = null;
			ShowDialog.showToast(context, "录音失败");
		}
	}

	@Override
	public void dismiss() {
		if (recorder != null) {
			// stop can throw, for instance when almost nothing was recorded; the exception is
			// caught so that release still runs and the dialog still closes.
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		super.dismiss();
	}
}
