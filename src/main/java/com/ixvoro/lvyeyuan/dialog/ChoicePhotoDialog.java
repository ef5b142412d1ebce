/*
 * Two-button photo source dialog. It stores the listeners first and attaches them to btn_album and
 * btn_camera when onCreate runs.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixvoro.lvyeyuan.R;

/**
 * 选择照片来源：setPositiveButton 为从相册选择，setNegativeButton 为拍照；由调用方关闭对话框
 */
public class ChoicePhotoDialog extends Dialog {

	private View.OnClickListener albumLis, cameraLis;

	public ChoicePhotoDialog(Context context) {
		super(context);
	}

	/** 从相册选择 */
	public void setPositiveButton(View.OnClickListener listener) {
		this.albumLis = listener;
	}

	/** 拍照 */
	public void setNegativeButton(View.OnClickListener listener) {
		this.cameraLis = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choice_photo_dialog);
		// The listeners are read only here, so they must be set before the dialog is first shown;
		// a null listener leaves its button doing nothing.
		findViewById(R.id.btn_album).setOnClickListener(albumLis);
		findViewById(R.id.btn_camera).setOnClickListener(cameraLis);
	}
}
