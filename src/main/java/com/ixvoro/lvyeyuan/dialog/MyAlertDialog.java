/*
 * An alert dialog built from setters: a title, a message, an optional red message and up to three
 * buttons, each with text and a click listener. The setters only store values. onCreate runs on
 * the first show and copies them into the my_alert_dialog views, so values set after that never
 * reach the screen. A null title, button text or red message hides the matching view, and for the
 * cancel and middle buttons it also hides the paired image.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;

public class MyAlertDialog extends Dialog {

	private TextView tv_title,tv_alert,tv_alertred;
	private Button btn_ok, btn_cancle,btn_midle;
	private ImageView iv_midle,iv_cancle;
	private LinearLayout lin_title;
	private String title;
	private String message;
	private String messagered;
	private String poText,neText,midText;
	private android.view.View.OnClickListener poLis, neLis,midLis;

	public  MyAlertDialog(Context context) {
		super(context);
	}

	/**
	 * This is an overload of Dialog.setTitle for String arguments; it stores the text for the
	 * lin_title row rather than the window title, which onCreate removes.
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

	public void setPositiveButton(String text,View.OnClickListener listener) {
		this.poText = text;
		this.poLis = listener;
	}

	public void setNegativeButton(String text,View.OnClickListener listener) {
		this.neText = text;
		this.neLis = listener;
	}
	public void setMidleButton(String text,View.OnClickListener listener) {
		this.midText = text;
		this.midLis = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.loc_background); 
		setContentView(R.layout.my_alert_dialog);
		// Touches outside the dialog do not close it; only the button listeners, or the default
		// back-key cancel, do.
		setCanceledOnTouchOutside(false);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_midle = (Button) findViewById(R.id.btn_midle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_alert = (TextView) findViewById(R.id.tv_alert);
		tv_alertred = (TextView) findViewById(R.id.tv_alertred);
		iv_midle = (ImageView) findViewById(R.id.iv_midle);
		iv_cancle = (ImageView) findViewById(R.id.iv_cancle);
		lin_title = (LinearLayout) findViewById(R.id.lin_title);
		tv_alert.setText(message);
		// Lets a message longer than the text view scroll inside it.
		tv_alert.setMovementMethod(ScrollingMovementMethod.getInstance()); //设置滚动条	
		
			// The positive button is always visible, whatever its text; a null poLis leaves it
			// with no click handler.
			btn_ok.setText(poText);
			btn_ok.setOnClickListener(poLis);
			
			// The cancel button and its image are hidden or shown together.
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
			// Only a null red message hides the red line; any other value is written into it.
			if (messagered == null) {
				tv_alertred.setVisibility(View.GONE);
			} else {
				tv_alertred.setText(messagered);
			}
			
			
		
	}

}
