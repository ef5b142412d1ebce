/*
 * Screen that looks up a code the user types or scans, keeps a local search history and shows the
 * server's answer for that code. Each edit to the input filters the stored history through
 * DBHelper and updates a match-count label. The search button and a scan result both go through
 * setCode, which stores the code, checks it with CommonClass and then runs ReseachWlm against the
 * GetLXInfo endpoint. The task's onPostExecute parses the JSON reply into the info text, its
 * background colour and a sub-item list. The result area (sv_lxcx) and the placeholder (wnr) are
 * toggled in opposite directions throughout, and progressDialog and reseachWlm are shared so that
 * cancelling the dialog stops the current lookup.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Lxcx_wlm_Adapter;
import com.ixvoro.lvyeyuan.db.DBHelper;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.Lxcx_wlm_info_bean;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyEditText;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.mining.app.zxing.view.MipcaActivityCapture;

public class LxcxActivity extends ActivityBase {
	private TextView title;
	private Button btn_left;
	private Button btn_right;

	private TextView tv_code;
	private ZdyEditText et_srwlm;
	private Button btn_cx;

	private TextView tv_qcssls;// 清除搜索记录

	private TextView tv_ssls;// 搜索历史
	private ZdyListView zlv;
	private ZdyListView zlv_wlm_info;
	private ScrollView sv_ssls;// 搜索历史区
	private ScrollView sv_lxcx;// 物流码信息区
	/**
	 * Number of history entries matching the current text, refreshed on each edit and when the
	 * field is tapped; zero hides the clear-history link.
	 */
	private long dbCount = 0;
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute; cancelling it cancels the running
	 * lookup.
	 */
	private LoadingDialog progressDialog;
	Gson gson;
	private TextView tv_wlm;
	private Lxcx_wlm_Adapter lxcx_wlm_adapter;
	private View wnr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, so the
		// custom title views can be found only from this point on.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_lxcx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);

		title.setText("物流码检测");
		btn_right.setText("");
		btn_left.setOnClickListener(onClick);
		initVariable();
		initView();
	}

	private void initVariable() {

		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {

		tv_code = (TextView) findViewById(R.id.tv_code);
		et_srwlm = (ZdyEditText) findViewById(R.id.et_lxcx);
		btn_cx = (Button) findViewById(R.id.btn_lxcx);
		tv_qcssls = (TextView) findViewById(R.id.tv_lxcx_clear);
		tv_ssls = (TextView) findViewById(R.id.tv_lxcx_ssls);
		zlv = (ZdyListView) findViewById(R.id.lv_lxcx_ssls);
		sv_ssls = (ScrollView) findViewById(R.id.sv_lxcx);
		sv_lxcx = (ScrollView) findViewById(R.id.sv_lxcx_wlm);
		tv_wlm = (TextView) findViewById(R.id.tv_lxcx_wlm);
		zlv_wlm_info = (ZdyListView) findViewById(R.id.lv_lxcx_info);
		wnr = findViewById(R.id.inc_wnr);
		// Start with no result shown, only the placeholder.
		sv_lxcx.setVisibility(View.GONE);
		wnr.setVisibility(View.VISIBLE);

		Drawable drawableLeft = getResources().getDrawable(R.drawable.saoyisao);
		// setCompoundDrawables uses the drawable's own bounds, so without these 110x110 px bounds
		// the scan icon would have no size; it is placed in the right slot, which is why
		// onDrawableRightClick opens the scanner.
		drawableLeft.setBounds(0, 0, 110, 110);

		et_srwlm.setCompoundDrawables(null, null, drawableLeft, null);

		lxcx_wlm_adapter = new Lxcx_wlm_Adapter(LxcxActivity.this);

		et_srwlm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every keystroke and re-filters the history by the whole current text.
				String text = et_srwlm.getText().toString();
				BaseAdapter adapter = DBHelper.queryData(
						text, LxcxActivity.this);
				zlv.setAdapter(adapter);
				sv_ssls.setVisibility(View.GONE);
				sv_lxcx.setVisibility(View.GONE);
				wnr.setVisibility(View.VISIBLE);
				wnr.setVisibility(View.GONE);
				// Empty or whitespace-only input shows the placeholder and skips the count query.
				if (s.toString().trim().length() == 0) {
					sv_ssls.setVisibility(View.GONE);
					sv_lxcx.setVisibility(View.GONE);
					wnr.setVisibility(View.VISIBLE);
				} else {
					// For example, with 3 stored matches the label reads "3个相似搜索结果" and the clear
					// link is shown; with 0 matches the link is hidden.
					dbCount = DBHelper.getCount(text, LxcxActivity.this);
					String ssls = "" + dbCount + "个相似搜索结果";
					sv_ssls.setVisibility(View.GONE);
					if (dbCount == 0) {
						tv_qcssls.setVisibility(View.GONE);
					} else {
						tv_qcssls.setVisibility(View.VISIBLE);
					}
					tv_ssls.setText(ssls);
				}
			}

		});

		et_srwlm
				.setOnDrawableClickListener(new com.ixvoro.lvyeyuan.view.ZdyEditText.OnDrawableListener() {
					@Override
					public void onDrawableRightClick(View target) {
						Intent intent = new Intent();
						intent.setClass(LxcxActivity.this,
								MipcaActivityCapture.class);
						// Request code 101 is the one onActivityResult checks for.
						startActivityForResult(intent, 101);
					}

					@Override
					public void onDrawableLeftClick(View target) {

					}
				});

		zlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {
				// History rows are expected to hold their text in android.R.id.text1; setting it
				// into the field triggers afterTextChanged again.
				TextView tv = (TextView) view
						.findViewById(android.R.id.text1);
				String text = tv.getText().toString();
				et_srwlm.setText(text);
			}

		});

		tv_qcssls.setOnClickListener(onClick);
		btn_cx.setOnClickListener(onClick);
		et_srwlm.setOnClickListener(onClick);
		tv_code.setOnClickListener(onClick);
	}

	/**
	 * @param qrCode
	 *            扫码或者手输的码
	 * */
	private void setCode(String qrCode) {
		// Both the button and a scan result arrive here; null or empty input only shows a toast.
		if (!TextUtils.isEmpty(qrCode)) {
			//界面上的输入框有文本信息时插入缓存
			BaseAdapter adapter = DBHelper.queryData(qrCode,
					LxcxActivity.this);
			// The list is refreshed before insertData, so it reflects the entries stored before
			// this code was added.
			zlv.setAdapter(adapter);
			DBHelper.insertData(qrCode, LxcxActivity.this);
			
			sv_ssls.setVisibility(View.GONE);
			sv_lxcx.setVisibility(View.VISIBLE);

			// When the check returns false, the result area is hidden again and no request is
			// sent.
			if (!CommonClass.getQRCodeMatches(myActivity, qrCode, true)) {
				sv_lxcx.setVisibility(View.GONE);
			} else {
				initResearch(qrCode);
			}
		} else {
			ShowDialog.showToast(LxcxActivity.this, "查询内容不能为空！");
		}

	}

	/**
	 * A new task is created on every call because an AsyncTask instance can run only once; it is
	 * kept in reseachWlm so the dialog's cancel listener can reach it.
	 */
	protected void initResearch(String m) {
		MessageRequest request = new MessageRequest(
				"WLGZ/WLGZ.asmx/GetLXInfo");
		request.add("WLM", m);
		request.add("UserId", CommonMethod_Share.getUserId(LxcxActivity.this));
		reseachWlm = new ReseachWlm();
		reseachWlm.execute(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the scanner is handled, and the scanned code is read from
		// the "result" extra without upper-casing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				setCode(data.getExtras().getString("result"));
			}

		}
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		// One listener serves every view; the separate if blocks pick the action by comparing view
		// identity.
		@Override
		public void onClick(View v) {

			if (tv_code == v) {
				Intent intent = new Intent();
				intent.setClass(LxcxActivity.this, MipcaActivityCapture.class);
				startActivityForResult(intent, 101);
			}

			if (v == tv_qcssls) {
				sv_ssls.setVisibility(View.GONE);
				// Deletes all stored history, then re-queries with an empty filter to refresh the
				// list.
				DBHelper.deleteData(LxcxActivity.this);
				BaseAdapter adapter = DBHelper.queryData("",
						LxcxActivity.this);
				zlv.setAdapter(adapter);
			}
			if (v == btn_cx) {
				// Typed input is upper-cased, so it is both stored and sent in upper case.
				String wlmString = et_srwlm.getText().toString().toUpperCase();
				
				//物流码检测时，用户点击搜索获取码信息时，插入缓存
				setCode(wlmString);
				
				
			}

			if (v == et_srwlm) {
				// Tapping the field lists the whole history, whatever text it holds.
				BaseAdapter adapter = DBHelper.queryAllData(LxcxActivity.this);
				zlv.setAdapter(adapter);
				sv_lxcx.setVisibility(View.GONE);
				dbCount = DBHelper.getCount("", LxcxActivity.this);
				if (dbCount == 0) {
					sv_ssls.setVisibility(View.GONE);
				} else {
					sv_ssls.setVisibility(View.GONE);
				}
			}

			if (v == btn_left) {
				finish();
			}
		}
	};
	ReseachWlm reseachWlm;

	/**
	 * Sends the request off the main thread; the dialog and all view updates happen in
	 * onPreExecute and onPostExecute on the main thread.
	 */
	class ReseachWlm extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				// Any failure yields null, which onPostExecute reports as a timeout alert.
				return MyHttpReq.GetReturnMsg(arg0[0], LxcxActivity.this);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(LxcxActivity.this, "访问超时，请重试！");
					return;
				}

				// success is compared as the string "true"; on success message holds the bean's
				// JSON, otherwise it holds error text shown to the user.
				if (result.success.equals("true")) {
					ShowDialog.showToast(LxcxActivity.this, "查询成功");
					Lxcx_wlm_info_bean lxcx_wlm_info_bean = gson.fromJson(
							result.message, Lxcx_wlm_info_bean.class);
					// For example, WLM "X1" of type "A" gives the first line "物流码：X1（A类）",
					// followed by product, location and status lines.
					tv_wlm.setText(String.format("物流码：%1$s（%2$s类）"
							+ "\n产品名称：%3$s" + "\n当前位置：%4$s" + "\n当前状态：%5$s",
							lxcx_wlm_info_bean.WLM, lxcx_wlm_info_bean.WLMType,
							lxcx_wlm_info_bean.ProductName,
							lxcx_wlm_info_bean.WLMTarget,
							lxcx_wlm_info_bean.WLMTypeInfo));
					
					// 物流码显示颜色
					if ("A".equals(lxcx_wlm_info_bean.WLMType)) {
						// A is green, B yellow and C red; any other type keeps whatever background
						// an earlier lookup set.
						tv_wlm.setBackgroundColor(getResources().getColor(R.color.green));
					} else if ("B".equals(lxcx_wlm_info_bean.WLMType)) {
						tv_wlm.setBackgroundColor(getResources().getColor(R.color.yellow));
					} else if ("C".equals(lxcx_wlm_info_bean.WLMType)) {
						tv_wlm.setBackgroundColor(Color.RED);
					}

					// The bean's lstSub entries fill the detail list below the info text.
					lxcx_wlm_adapter.resetData(lxcx_wlm_info_bean.lstSub);
					zlv_wlm_info.setAdapter(lxcx_wlm_adapter);

					if (lxcx_wlm_info_bean != null) {
						sv_lxcx.setVisibility(View.VISIBLE);
						wnr.setVisibility(View.GONE);
					}
				} else {
					sv_lxcx.setVisibility(View.GONE);
					wnr.setVisibility(View.VISIBLE);
					ShowDialog.showToast(LxcxActivity.this, result.message);
				}
			} catch (Exception e) {
				// The dialog is dismissed before parsing, so a failure here only prints the stack
				// trace and leaves the views as they were.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// Cancelling the dialog calls cancel(true), which interrupts the request and makes
				// onCancelled run instead of onPostExecute.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								reseachWlm.cancel(true);
							}
						});
				progressDialog.setMsg("正在查询...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
