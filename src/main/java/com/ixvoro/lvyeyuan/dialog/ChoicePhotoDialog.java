package com.ixvoro.lvyeyuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixvoro.lvyeyuan.R;

/**
 * 选择照片来源：相册（setPositiveButton）或拍照（setNegativeButton）；按钮的监听由调用方关闭对话框
 */
public class ChoicePhotoDialog extends Dialog {

	private View.OnClickListener albumListener, cameraListener;

	public ChoicePhotoDialog(Context context) {
		super(context);
	}

	/** 从相册选择 */
	public void setPositiveButton(View.OnClickListener listener) {
		albumListener = listener;
	}

	/** 拍照 */
	public void setNegativeButton(View.OnClickListener listener) {
		cameraListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choice_photo);
		Button btn_album = (Button) findViewById(R.id.btn_choice_album);
		Button btn_camera = (Button) findViewById(R.id.btn_choice_camera);
		btn_album.setOnClickListener(albumListener);
		btn_camera.setOnClickListener(cameraListener);
		findViewById(R.id.btn_choice_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
