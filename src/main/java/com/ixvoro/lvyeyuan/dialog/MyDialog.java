/*
 * An alert dialog that holds a title, a message, an optional red message and up to three buttons,
 * and applies them when it is created. The setters store values that onCreate copies into the
 * my_alert_dialog views on the first show, so later changes are not displayed. A null title,
 * button text or red message hides the matching view, and for the cancel and middle buttons it
 * also hides the paired divider view. show() then sets a window animation and a background for the
 * displayed window.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;

public class MyDialog extends Dialog {
	private TextView tv_title, tv_alert, tv_alertred;
	private Button btn_ok, btn_cancle, btn_midle;
	private View iv_midle, iv_cancle;
	private LinearLayout lin_title;
	private String title;
	private String message;
	private String messagered;
	private String poText, neText, midText;
	private android.view.View.OnClickListener poLis, neLis, midLis;

	public MyDialog(Context context) {
		super(context);
	}

	/**
	 * A String argument selects this overload instead of Dialog.setTitle(CharSequence), so the
	 * text goes into lin_title rather than the removed window title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageRed(String message) {
		this.messagered = message;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		this.poText = text;
		this.poLis = listener;
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		this.neText = text;
		this.neLis = listener;
	}

	public void setMidleButton(String text, View.OnClickListener listener) {
		this.midText = text;
		this.midLis = listener;
	}

	@Override
	public void show() {
		// The first show runs onCreate, which sets loc_background; the lines below then replace it
		// with the touming color and set dialogWindowAnim, so the color is the background that
		// stays.
		super.show();
		//设置窗口动画和背景
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(R.color.touming);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog does not close on outside touches, so a button listener is the intended way
		// out.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
		setContentView(R.layout.my_alert_dialog);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_midle = (Button) findViewById(R.id.btn_midle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_alert = (TextView) findViewById(R.id.tv_alert);
		tv_alertred = (TextView) findViewById(R.id.tv_alertred);
		iv_midle = (View) findViewById(R.id.iv_midle);
		iv_cancle = findViewById(R.id.iv_cancle);
		lin_title = (LinearLayout) findViewById(R.id.lin_title);
		tv_alert.setText(message);

		// The positive button is always shown, even when poText is null.
		btn_ok.setText(poText);
		btn_ok.setOnClickListener(poLis);

		// The cancel button and its divider are toggled together so that no divider is left
		// standing alone.
		if (neText == null) {
			btn_cancle.setVisibility(View.GONE);
			iv_cancle.setVisibility(View.GONE);
		} else {
			btn_cancle.setVisibility(View.VISIBLE);
			btn_cancle.setText(neText);
			btn_cancle.setOnClickListener(neLis);
			iv_cancle.setVisibility(View.VISIBLE);
		}
		if (midText == null) {
			btn_midle.setVisibility(View.GONE);
			iv_midle.setVisibility(View.GONE);
		} else {
			btn_midle.setVisibility(View.VISIBLE);
			iv_midle.setVisibility(View.VISIBLE);
			btn_midle.setText(midText);
			btn_midle.setOnClickListener(midLis);
		}
		if (title == null) {
			lin_title.setVisibility(View.GONE);
		} else {
			lin_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		// Only a null red message hides the red line; otherwise its text is set.
		if (messagered == null) {
			tv_alertred.setVisibility(View.GONE);
		} else {
			tv_alertred.setText(messagered);
		}

	}
}
