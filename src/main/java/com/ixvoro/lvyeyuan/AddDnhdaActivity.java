/*
 * Creates a farmer record for the retailer given in the "lssID" intent extra. When the phone field
 * reaches 11 characters, a top-5 lookup runs through GetFarmerList; a match is shown in a dialog
 * and its name, village and acreage are copied into the form. The confirm button validates the
 * fields in order, asks for confirmation when the acreage is over 10000 or not a whole number, and
 * then sends AddFarmer through AddDnh. Both tasks share one progressDialog, whose cancel listener
 * targets the task held in addDnh or getFarmerList. After a successful add, the village is saved
 * under "DNH_CZ" and is pre-filled again on the next open or on "continue adding".
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerRecords;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddDnhdaActivity extends ActivityBase {

	private EditText et_phone, et_name, et_cz, et_ms, et_remark;
	private Button btn_sure;
	private TextView title, tv_right;

	private LoadingDialog progressDialog;

	Gson gson;
	/**
	 * Retailer id from the intent, sent as RetailerID in both the lookup and the add request.
	 */
	private String lssID = "";
	/**
	 * Set to "1" by the phone watcher just before each lookup, so every lookup is a phone search.
	 */
	private String SearchType = "";// 1：通过手机号搜索
	/**
	 * Results of the latest successful lookup; only the first element is shown or copied into the
	 * form.
	 */
	private List<T_FarmerRecords> seaFarmerPhoneList = new ArrayList<T_FarmerRecords>();
	/**
	 * The remark field's text, read at each submit.
	 */
	private String remark = "";

	/**
	 * Kept so the progress dialog's cancel listener can cancel the add that is running; replaced
	 * on each submit.
	 */
	AddDnh addDnh;
	/**
	 * Kept so the cancel listener set in GetFarmerList.onPreExecute can cancel the lookup;
	 * replaced on each lookup.
	 */
	GetFarmerList getFarmerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_dnhda);
		lssID = getIntent().getStringExtra("lssID");
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		TextView titleView = (TextView) this.findViewById(R.id.tv_title_show);
		Button back = (Button) this.findViewById(R.id.btn_title_back);
		Button exit = (Button) this.findViewById(R.id.btn_title_exit);
		titleView.setText("添加大农户档案");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddDnhdaActivity.this.finish();
			}
		});

		exit.setVisibility(View.GONE);

		initVariable();
		initView();

	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);

	}

	private void initView() {
		btn_sure = (Button) findViewById(R.id.btn_add_sure);
		et_phone = (EditText) findViewById(R.id.et_add_phone);
		et_name = (EditText) findViewById(R.id.et_add_name);
		et_cz = (EditText) findViewById(R.id.et_add_cz);
		et_ms = (EditText) findViewById(R.id.et_add_ms);
		et_remark = (EditText) findViewById(R.id.et_add_remark);
		// Pre-fills the village with the last one saved after a successful add.
		et_cz.setText(CommonMethod_Share.getFrShare(this, "DNH_CZ"));
		btn_sure.setOnClickListener(onClick);

		// Returning false lets the EditText still handle the touch for focus and cursor. This
		// listener runs for every touch event, so any touch empties the field.
		et_cz.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				et_cz.setText("");
				et_cz.setHint("村庄");
				return false;
			}
		});

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit that leaves exactly 11 characters. For example, typing the
				// 11th digit triggers one lookup, while deleting back to 10 triggers none.
				if (!TextUtils.isEmpty(CommonClass.getEditText(et_phone))
						&& CommonClass.getEditText(et_phone).length() == 11) {
					SearchType = "1";
					initSearchFarmerList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}

	private void initData() {
		// Called only from the click handler after validation, either directly or from the acreage
		// confirmation dialog.
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/AddFarmer");
		req.add("AppType", "OA");
		req.add("RetailerID", lssID);
		req.add("AccountID", CommonMethod_Share.getAccountId(this));
		req.add("UserID", CommonMethod_Share.getUserId(this));
		req.add("FarmerMobile", CommonClass.getEditText(et_phone));
		req.add("FarmerRealName", CommonClass.getEditText(et_name));
		req.add("FarmerVillage", CommonClass.getEditText(et_cz));
		if (!TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
			req.add("FarmerMu", CommonClass.getEditText(et_ms));
		} else {
			req.add("FarmerMu", String.valueOf(0));
		}
		// remark is read from its field at click time, so the value sent is the text present at
		// submit.
		req.add("Remark", remark);
		addDnh = new AddDnh();
		addDnh.execute(req);

	}

	// 判断大农户档案是否已经存在
	private void initSearchFarmerList() {
		// The current phone text is sent as the keyword, matching SearchType "1".
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerListTop5");
		req.add("SearchType", SearchType);
		req.add("RetailerID", lssID);
		req.add("Keyword", CommonClass.getEditText(et_phone));

		req.add("AppType", "OA");
		req.add("UserId", CommonMethod_Share.getUserId(this));
		getFarmerList = new GetFarmerList();
		getFarmerList.execute(req);
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The checks run in order: phone not empty, phone format via isMobileNO, name,
			// village, acreage. The first one that fails shows a toast and stops the submit.
			if (v == btn_sure) {
				if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(AddDnhdaActivity.this, "请输入手机号！");
				} else if (!CommonClass.isMobileNO(CommonClass
						.getEditText(et_phone))) {
					ShowDialog.showToast(AddDnhdaActivity.this, "请输入正确格式的手机号！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					ShowDialog.showToast(AddDnhdaActivity.this, "请输入姓名！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))) {
					ShowDialog.showToast(AddDnhdaActivity.this, "请输入村庄！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
					ShowDialog.showToast(AddDnhdaActivity.this, "请输入亩数！");
				} else {
					remark = CommonClass.getEditText(et_remark);
					// Integer.valueOf throws on input such as "12.5" or "abc". The 10001 fallback
					// then sends that input into the over-10000 confirmation. For example, "20000"
					// also shows the dialog, while "500" submits directly.
					int farmerMu;
					try {
						farmerMu = Integer.valueOf(CommonClass
								.getEditText(et_ms));
					} catch (Exception e) {
						e.printStackTrace();
						farmerMu = 10001;
					}

					if (farmerMu > 10000) {
						// The "确定" button submits anyway. The "亩数错误" button clears the acreage
						// field so it can be entered again.
						new AlertDialog.Builder(AddDnhdaActivity.this)
								.setMessage("请核对新增农户的亩数")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												initData();
											}
										})
								.setPositiveButton("亩数错误",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												et_ms.setText("");
												et_ms.setHint("种地亩数");
											}
										}).create().show();

					} else {
						initData();
					}

				}
			}

		}
	};

	/**
	 * Sends the add request off the UI thread and reports the outcome on it.
	 */
	class AddDnh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout alert.
				return MyHttpReq.GetReturnMsg(params[0], AddDnhdaActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(AddDnhdaActivity.this, "访问超时，请重试！");
				} else {
					// success is compared as the string "true". Otherwise the server's message is
					// shown as a toast.
					if (result.success.equals("true")) {

						// The village is stored only after a successful add, so a failed attempt
						// does not change the pre-filled value.
						CommonMethod_Share.setToShare(AddDnhdaActivity.this,
								"DNH_CZ",
								CommonClass.getEditText(et_cz));
						final MyAlertDialog md = new MyAlertDialog(
								AddDnhdaActivity.this);
						md.setMessage("添加成功");
						md.setPositiveButton("完成", new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// RESULT_OK tells the calling screen that at least one record was
								// added before it closes.
								AddDnhdaActivity.this.setResult(RESULT_OK);
								ActivityBase.goback(null);
								md.dismiss();
							}
						});
						md.setNegativeButton("继续添加", new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// "Continue adding" clears the phone, name and acreage fields and
								// restores the saved village. The remark field is left as it was.
								et_phone.setText("");
								et_name.setText("");
								et_cz.setText(CommonMethod_Share.getFrShare(
										AddDnhdaActivity.this, "DNH_CZ"));
								et_ms.setText("");
								md.dismiss();
							}
						});
						md.show();
					} else {
						ShowDialog.showToast(AddDnhdaActivity.this,
								result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// With cancel(true), AsyncTask runs onCancelled instead of onPostExecute.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								addDnh.cancel(true);
							}
						});
				progressDialog.setMsg("正在添加...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Looks up existing farmers by phone so duplicates are shown before an add.
	 */
	class GetFarmerList extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], AddDnhdaActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(AddDnhdaActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						// Clearing first keeps only the latest lookup's results.
						seaFarmerPhoneList.clear();
						seaFarmerPhoneList.addAll(GsonUtil.GsonToList(
								result.message, T_FarmerRecords.class));

						if (seaFarmerPhoneList.size() > 0) {// 手机号已存在，显示已存在的对应的农户档案基本信息
							final MyAlertDialog md = new MyAlertDialog(
									AddDnhdaActivity.this);
							md.setMessage("该农户档案已存在！\n手机号："
									+ seaFarmerPhoneList.get(0).Mobile
									+ "\n姓名："
									+ seaFarmerPhoneList.get(0).RealName
									+ "\n村庄："
									+ seaFarmerPhoneList.get(0).Village
									+ "\n亩数："
									+ seaFarmerPhoneList.get(0).Mu + "亩");
							md.setPositiveButton("确定", new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									// Confirming the duplicate clears the phone and acreage so
									// another farmer can be entered.
									et_phone.setText("");
									et_ms.setText("");
									md.dismiss();
								}
							});
							md.show();
						}

						// Copies the first record's name, village and acreage into the form.
						et_name.setText(seaFarmerPhoneList.get(0).RealName);
						et_cz.setText(seaFarmerPhoneList.get(0).Village);
						et_ms.setText(String.valueOf(seaFarmerPhoneList.get(0).Mu));
					} else {
						ShowDialog.showToast(AddDnhdaActivity.this,
								result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								getFarmerList.cancel(true);
							}
						});
				// Points the shared dialog's message and its cancel target at this lookup.
				progressDialog.setMsg("获取农户列表中...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
