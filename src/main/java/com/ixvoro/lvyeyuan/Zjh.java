/*
 * Runs an Android screen for filling in a morning plan. It reads a PlanInfo JSON and a
 * product-list JSON from the launching Intent, then shows month and day targets, one numeric row
 * per day task that needs a target, and one row per planned key product. Flags "0" and "1" in the
 * plan hide sections or make fields read-only. The add button fetches the user's products in a
 * background task and opens a selection dialog, whose picks come back through the "GjcpEntity"
 * preference. Saving copies edited text back into the same PlanInfo object, serializes it and
 * posts it. Both background tasks share one loading dialog.
 */
package com.ixvoro.lvyeyuan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.dialog.Tjcycp_Dialog;
import com.ixvoro.lvyeyuan.message.CycpInfo;
import com.ixvoro.lvyeyuan.message.GjcpEntity;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PlanDayProduct;
import com.ixvoro.lvyeyuan.message.PlanDayTask;
import com.ixvoro.lvyeyuan.message.PlanInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also serves as the click listener for its add and save buttons; onClick tells them
 * apart by identity.
 */
public class Zjh extends ActivityBase implements OnClickListener {

	// 定义变量
	private List<EdTVholder> edlist = new ArrayList<EdTVholder>();

	/**
	 * View holders for each product row built, both loaded and added; deleting a row removes its
	 * view and plan entry but not its holder here.
	 */
	private List<EdTVholderList> edTVholderLists = new ArrayList<EdTVholderList>();
	Gson gson;
	LoadingDialog progressDialog;

	/**
	 * Hint text naming the products from the "CpInfo" extra, joined by "、"; it is built in
	 * initData and passed to the selection dialog.
	 */
	String strcycp;

	Button btn_submit;
	/**
	 * The plan parsed from the Intent; delete buttons, added products and submit all edit this one
	 * object in place, and it is serialized whole when saving.
	 */
	PlanInfo pdi;

	// 初始化view
	private LinearLayout line_bottom;
	private LinearLayout line_top;
	private EditText et_ymb;
	private EditText et_ywc;
	private TextView tv_wcl;
	private TextView tv_title;
	private LayoutInflater inflat; // 用于创建视图
	private EditText et_jrmb;
	private LinearLayout line_middle;
	private Button btn_add;
	private EditText et_gzrza1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView, and setFeatureInt for the
		// custom title only after it, hence this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.zjh_head);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		// 设置标题
		TextView tv_title_show = (TextView) findViewById(R.id.tv_title_show);
		tv_title_show.setText("早计划");

		// 初始化
		initVariable();
		// 设置右侧button
		btn_submit = CommonMethod_1.initButtonTitle(this);
		btn_submit.setText("保存");
		// 初始化view
		initView();
		// Runs after initButtonTitle and initView, because it needs both btn_submit and btn_add to
		// be assigned.
		initListener();

		// 初始化基础数据
		initData();
	}

	// 初始化变量
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this); // 进度框
		inflat = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获取布局填充器

	}

	// 初始化view
	private void initView() {
		line_bottom = (LinearLayout) findViewById(R.id.line_bottom);
		line_middle = (LinearLayout) findViewById(R.id.line_middle);
		et_gzrza1 = (EditText) findViewById(R.id.et_gzrza1);

		line_top = (LinearLayout) findViewById(R.id.line_top);
		et_ymb = (EditText) findViewById(R.id.et_ymb);
		et_ywc = (EditText) findViewById(R.id.et_ywc);
		tv_wcl = (TextView) findViewById(R.id.tv_wcl);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_jrmb = (EditText) findViewById(R.id.et_jrmb);
		btn_add = (Button) findViewById(R.id.btn_add);
	}

	// 初始化监听
	private void initListener() {
		btn_add.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

	}

	// 设置基础数据
	private void initData() {

		// Resets the preference that the product dialog's dismiss handler reads for picked
		// products.
		CommonMethod_Share.setToShare(this, "GjcpEntity", "");
		// The Intent must carry a "PlanInfo" JSON with MonthPlan and DayPlan filled in, since the
		// code below reads them without null checks.
		pdi = gson.fromJson(getIntent().getStringExtra("PlanInfo"),
				PlanInfo.class);

		if (pdi.CcjTarget != null && !pdi.CcjTarget.equals("")) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(pdi.CcjTarget);
		}

		// Flags are strings: IsShow "0" hides a section, and IsReadonly "1" disables a field.
		if (pdi.MonthPlan.IsShow.equals("0")) {
			line_top.setVisibility(View.GONE);

		}
		if (pdi.MonthPlan.Target.IsReadonly.equals("1")) {
			et_ymb.setEnabled(false);
		}
		if (pdi.MonthPlan.Completion.IsShow.equals("0")) {
			et_ywc.setVisibility(View.GONE);
			tv_wcl.setVisibility(View.GONE);

		}
		if (pdi.MonthPlan.Completion.IsReadonly.equals("1")) {
			et_ywc.setEnabled(false);
		}

		et_ymb.setText(pdi.MonthPlan.Target.Value);
		et_ywc.setText(pdi.MonthPlan.Completion.Value);
		// The label is prefixed to the raw value, so a Percent.Value of "80" shows as "完成率80".
		tv_wcl.setText("完成率" + pdi.MonthPlan.Percent.Value);

		et_jrmb.setText(pdi.DayPlan.Target.Value);
		et_gzrza1.setText(pdi.DayPlan.WorkA1);

		// If "CpInfo" is missing or malformed, the exception is printed and strcycp stays null.
		try {

			StringBuffer stringBuffer = new StringBuffer();
			Type type = new TypeToken<List<CycpInfo>>() {
			}.getType();
			List<CycpInfo> cycpInfos = gson.fromJson(
					getIntent().getStringExtra("CpInfo"), type);
			for (int i = 0; i < cycpInfos.size(); i++) {
				CycpInfo cycpInfo = cycpInfos.get(i);
				// The last name gets no separator, so the names A, B, C produce "A、B、C".
				if (i == cycpInfos.size() - 1) {

					stringBuffer.append(cycpInfo.FName);
				} else {
					stringBuffer.append(cycpInfo.FName + "、");
				}
			}
			strcycp = "提示：关键产品是" + stringBuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (PlanDayTask planDayTask : pdi.DayPlan.PlanDayTaskList) {

			// Only tasks with IsNeedTarget "1" get a row; the label holds TaskName, which submit
			// later uses to match the row back to its task.
			if (planDayTask.IsNeedTarget.equals("1")) {
				View convertView = inflat.inflate(R.layout.zjh_row_show2, null);
				EdTVholder edTVholder = new EdTVholder();
				edTVholder.ed = (EditText) convertView
						.findViewById(R.id.et_value);
				edTVholder.tv = (TextView) convertView
						.findViewById(R.id.tv_show);
				edTVholder.tv.setText(planDayTask.TaskName);

				edTVholder.ed.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
				// DigitsKeyListener(false, true) allows digits and a decimal point but no sign, so
				// a value like "12.5" can be typed but "-3" cannot.
				edTVholder.ed.setKeyListener(new DigitsKeyListener(false, true));
				edTVholder.ed.setMinLines(1);
				edTVholder.ed.setMaxLines(1);

				edTVholder.ed.setText(planDayTask.Target);

				edlist.add(edTVholder);
				line_bottom.addView(convertView);
			}
		}

		// Must run before the product loop below, because isenable set here decides whether those
		// rows and later-added rows show a delete button.
		if (pdi.DayPlan.IsReadonly.equals("1")) {
			et_ymb.setEnabled(false);
			et_ywc.setEnabled(false);
			et_jrmb.setEnabled(false);
			for (EdTVholder edTVholder : edlist) {
				edTVholder.ed.setEnabled(false);

			}
			btn_add.setVisibility(View.INVISIBLE);
			isenable = false;
		}

		// Each row's delete listener captures its own view and model object, so one tap removes
		// the row from the screen and the product from the plan.
		for (final PlanDayProduct planDayProduct : pdi.DayPlan.PlanDayProductList) {
			final View convertView = inflat.inflate(R.layout.zjh_row_show1,
					null);
			EdTVholderList edTVholderList = new EdTVholderList();

			edTVholderList.tv_cp = (TextView) convertView
					.findViewById(R.id.tv_cp);
			edTVholderList.tv_cp.setText(planDayProduct.ProductName);

			edTVholderList.tv_sl = (TextView) convertView
					.findViewById(R.id.tv_sl);
			// The quantity is shown as plain text; a product's count can only change by deleting
			// the row and adding the product again.
			edTVholderList.tv_sl.setText(planDayProduct.Target);

			edTVholderList.tv_dw = (TextView) convertView
					.findViewById(R.id.tv_dw);
			edTVholderList.tv_dw.setText("件");

			edTVholderList.btn_del = (Button) convertView
					.findViewById(R.id.btn_del);

			edTVholderList.btn_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line_middle.removeView(convertView);
					pdi.DayPlan.PlanDayProductList.remove(planDayProduct);
				}
			});

			if (!isenable) {
				edTVholderList.btn_del.setVisibility(View.INVISIBLE);
			}

			edTVholderLists.add(edTVholderList);
			line_middle.addView(convertView);
		}
	}

	/**
	 * Starts true and is set false only by initData for a read-only day plan; it controls
	 * delete-button visibility on product rows.
	 */
	boolean isenable = true;

	// 添加关键产品或保存计划
	@Override
	public void onClick(View v) {
		if (v == btn_add) {
			getCycpData();
		}

		if (v == btn_submit) {

			// Read-only plans are never submitted; the user gets a toast instead.
			if (pdi.DayPlan.IsReadonly.equals("1")) {
				ShowDialog.showToast(this, "上报5分钟后不可编辑");
			} else {
				submit();
			}
		}

	}

	
	// 上传服务器
	MTsubmit mTsubmit;

	private void submit() {
		mTsubmit = new MTsubmit();

		// Reads the account and department from the login response JSON stored under "Login_Resp".
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(this,
				"Login_Resp"), UserInfo.class);
		MessageRequest messageRequest = new MessageRequest(
				"Plan/PlanInfo.asmx/SavePlanInfo");
		messageRequest.add("userid", CommonMethod_Share.getUserId(this));
		messageRequest.add("accountid", userInfo.AccountID);
		messageRequest.add("fdepartmentid", userInfo.FDepartmentID);

		// Copies the edited texts back into the plan before it is serialized.
		pdi.MonthPlan.Target.Value = CommonMethod_1.getStrFrEdit(et_ymb);
		pdi.MonthPlan.Completion.Value = CommonMethod_1.getStrFrEdit(et_ywc);
		pdi.MonthPlan.Target.Value = CommonMethod_1.getStrFrEdit(et_ymb);

		pdi.DayPlan.Target.Value = CommonMethod_1.getStrFrEdit(et_jrmb);
		pdi.DayPlan.WorkA1 = CommonMethod_1.getStrFrEdit(et_gzrza1);

		// Matches each task row to its tasks by comparing the label text with TaskName. Every task
		// with that name gets the row's value, so if two tasks share a name, the later row's value
		// is what remains.
		for (int i = 0; i < edlist.size(); i++) {
			EdTVholder edTVholder = edlist.get(i);
			for (int j = 0; j < pdi.DayPlan.PlanDayTaskList.size(); j++) {
				if (pdi.DayPlan.PlanDayTaskList.get(j).TaskName
						.equals(edTVholder.tv.getText().toString())) {
					pdi.DayPlan.PlanDayTaskList.get(j).Target = CommonMethod_1
							.getStrFrEdit(edTVholder.ed);
				}
			}
		}
		// The whole plan goes out as one JSON parameter, including product-list changes made by
		// add and delete.
		messageRequest.add("jsonplaninfo", gson.toJson(pdi));

		// A new task object is created on each call because an AsyncTask can be executed only
		// once; onPreExecute runs on the UI thread, doInBackground off it, and then onPostExecute.
		mTsubmit.execute(messageRequest);

	}

	/**
	 * Posts the save request and reports the outcome; a confirmed success closes the screen.
	 */
	class MTsubmit extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Any exception becomes null, which onPostExecute reports as a timeout.
			try {

				MessageResponse messageResponse = MyHttpReq.GetReturnMsg(
						params[0], Zjh.this);
				return messageResponse;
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
			try {

				progressDialog.dismiss();
				if (result == null) {

					ShowDialog.showAlert(Zjh.this, "访问超时！请重试！");
				} else {

					// 更新成功
					if (result.success.equals("true")) {
						// Only confirming this dialog finishes the activity, so the user sees the
						// success message first.
						final MyAlertDialog md = new MyAlertDialog(Zjh.this);
						md.setMessage("上传成功");
						md.setPositiveButton("确 定", new OnClickListener() {
							@Override
							public void onClick(View v) {

								md.dismiss();
								finish();

							}
						});
						md.show();

					} else {

						ShowDialog.showAlert(Zjh.this, result.message);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {

				// Cancelling the loading dialog cancels the task held in mTsubmit; after cancel,
				// AsyncTask calls onCancelled instead of onPostExecute.
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mTsubmit.cancel(true);

					}

				});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 添加该次计划要完成关键产品
	MTallcycp mTallcycp;

	/**
	 * Requests the first page of up to 100 of the user's products for the selection dialog.
	 */
	private void getCycpData() {
		mTallcycp = new MTallcycp();

		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(this,
				"Login_Resp"), UserInfo.class);
		MessageRequest messageRequest = new MessageRequest(
				"Product/Product.asmx/UserProductList");
		messageRequest.add("userid", CommonMethod_Share.getUserId(this));
		messageRequest.add("accountid", userInfo.AccountID);
		messageRequest.add("limit", "100");
		messageRequest.add("page", "1");

		mTallcycp.execute(messageRequest);

	}

	/**
	 * Fetches the product list, opens the selection dialog, and on dismiss turns the picked
	 * products into plan entries and rows.
	 */
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {

				MessageResponse messageResponse = MyHttpReq.GetReturnMsg(
						params[0], Zjh.this);
				return messageResponse;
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
			try {

				progressDialog.dismiss();
				if (result == null) {

					ShowDialog.showAlert(Zjh.this, "访问超时！请重试！");
				} else {

					// 更新成功
					if (result.success.equals("true")) {

						Type type = new TypeToken<List<CycpInfo>>() {
						}.getType();
						// On success, the product list JSON arrives in result.message rather than
						// in a separate field.
						List<CycpInfo> cycpInfos = gson.fromJson(
								result.message, type);

						// An empty list opens no dialog, so nothing visible happens.
						if (cycpInfos.size() > 0) {
							Tjcycp_Dialog tjcycp_Dialog = new Tjcycp_Dialog(
									Zjh.this, cycpInfos, strcycp);
							tjcycp_Dialog
									.setOnDismissListener(new OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											// An empty preference string means nothing was picked,
											// so the list stays empty and no rows are added.
											List<GjcpEntity> tempgjcpEntities = new ArrayList<GjcpEntity>();
											String jsoncp = CommonMethod_Share
													.getFrShare(Zjh.this,
															"GjcpEntity");
											if (!jsoncp.equals("")) {
												Type type = new TypeToken<List<GjcpEntity>>() {
												}.getType();
												tempgjcpEntities = gson.fromJson(
														jsoncp, type);
											}

											for (GjcpEntity gjcpEntity : tempgjcpEntities) {

												final PlanDayProduct planDayProduct = new PlanDayProduct();
												// The picked count becomes the product's target, and
												// the product's item fields are copied into the plan
												// entry.
												planDayProduct.Target = gjcpEntity.count;
												planDayProduct.ProductID = gjcpEntity.result.FItemID;
												planDayProduct.ProductName = gjcpEntity.result.FName;
												planDayProduct.ProductFullName = gjcpEntity.result.FFullName;
												planDayProduct.ProductFullNumber = gjcpEntity.result.FFullNumber;
												planDayProduct.ProductNumber = gjcpEntity.result.FNumber;
												// Each pick has its own try, so a failure on one
												// pick does not stop the rest from being added.
												try {
													// Added to the plan before its row is built, so
													// submit includes it even if building the row then
													// fails.
													pdi.DayPlan.PlanDayProductList
															.add(planDayProduct);

													final View convertView = inflat
															.inflate(
																	R.layout.zjh_row_show1,
																	null);
													EdTVholderList edTVholderList = new EdTVholderList();

													edTVholderList.tv_cp = (TextView) convertView
															.findViewById(R.id.tv_cp);
													edTVholderList.tv_cp
															.setText(planDayProduct.ProductName);

													edTVholderList.tv_sl = (TextView) convertView
															.findViewById(R.id.tv_sl);
													edTVholderList.tv_sl
															.setText(planDayProduct.Target);

													edTVholderList.tv_dw = (TextView) convertView
															.findViewById(R.id.tv_dw);
													edTVholderList.tv_dw
															.setText("件");

													edTVholderList.btn_del = (Button) convertView
															.findViewById(R.id.btn_del);
													edTVholderList.btn_del
															.setOnClickListener(new OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	line_middle
																			.removeView(convertView);
																	pdi.DayPlan.PlanDayProductList
																			.remove(planDayProduct);
																}
															});

													// Repeats the read-only rule from initData for rows
													// added later.
													if (!isenable) {
														edTVholderList.btn_del
																.setVisibility(View.INVISIBLE);
													}

													edTVholderLists
															.add(edTVholderList);
													line_middle
															.addView(convertView);

												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										}
									});

							// Cleared right before showing, so the dismiss handler sees only picks
							// made in this dialog session.
							CommonMethod_Share.setToShare(Zjh.this,
									"GjcpEntity", "");
							tjcycp_Dialog.show();
						}

					} else {

						ShowDialog.showAlert(Zjh.this, result.message);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {

				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mTallcycp.cancel(true);

					}

				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Pairs a task's numeric input with its label; submit uses the label text to find the task.
	 */
	class EdTVholder {
		public EditText ed;
		public TextView tv;
	}

	/**
	 * Views of one product row: name, quantity, unit and delete button.
	 */
	class EdTVholderList {
		public TextView tv_cp;
		public TextView tv_sl;
		public TextView tv_dw;
		public Button btn_del;

	}

}
