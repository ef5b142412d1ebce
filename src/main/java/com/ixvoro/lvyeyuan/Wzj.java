/*
 * Shows a plan passed in as JSON, lets the user edit month and day completion, per-product and
 * per-task completion and a work log, and posts the plan back. initData builds three row groups
 * from the plan: editable product rows in line_middle tracked by edlistcp, editable task rows in
 * line_bottom tracked by edlist, and product summary rows in line_bottom1. submit copies each
 * editor back into pdi by list index before serializing it. The add button fetches the user's
 * products, shows a picker dialog, and on dismiss appends the products stored in shared
 * preferences to pdi as summary rows only.
 */
package com.ixvoro.lvyeyuan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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

public class Wzj extends ActivityBase implements
		OnClickListener {

	private TextView tv_title;
	private Button btn_add;
	private TextView tv_ymb;
	private EditText et_ywc;
	private EditText et_jrwc;
	private EditText et_gzrz;
	private TextView tv_wcl;
	private TextView tv_jrwcl;
	private TextView tv_jrmb;
	private LinearLayout line_middle;
	private LinearLayout line_top;
	private LinearLayout line_bottom;
	private LinearLayout line_bottom1;

	/**
	 * Editors for PlanDayTaskList in list order; submit writes editor i into task i, so both must
	 * keep the same length and order.
	 */
	private List<EdTVholder> edlist = new ArrayList<Wzj.EdTVholder>();
	/**
	 * Editors for the products present at load time, each at the same index as its PlanDayProduct;
	 * every removal must take the entry out of both lists, or submit writes a completion into the
	 * wrong product.
	 */
	private List<EdTVholder> edlistcp = new ArrayList<Wzj.EdTVholder>();
	private List<EdTVholderList> edTVholderLists = new ArrayList<Wzj.EdTVholderList>();
	private LayoutInflater inflat;
	MTallcycp mTallcycp;
	MTsubmit mTsubmit;
	Button btn_submit;
	Gson gson;
	LoadingDialog progressDialog;
	/**
	 * Plan parsed from the PlanInfo extra; delete handlers and the picker change its lists, and
	 * submit serializes it whole.
	 */
	PlanInfo pdi;
	/**
	 * Comma-joined product names from the CpInfo extra, handed to the picker dialog; stays null
	 * when that extra cannot be parsed.
	 */
	private String strcycp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt then installs
		// the custom title layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wzj_head);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv = (TextView) findViewById(R.id.tv_title_show);
		tv.setText("晚总结");
		// initVariable runs first because initData needs gson and inflat; btn_submit is created
		// before initListener so its listener can be attached.
		initVariable();
		btn_submit = CommonMethod_1.initButtonTitle(Wzj.this);
		btn_submit.setText("保存");
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(Wzj.this);
		this.inflat = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initView() {
		line_bottom = (LinearLayout) findViewById(R.id.line_bottom);
		line_bottom1 = (LinearLayout) findViewById(R.id.line_bottom1);
		line_middle = (LinearLayout) findViewById(R.id.line_middle);
		line_top = (LinearLayout) findViewById(R.id.line_top);
		tv_ymb = (TextView) findViewById(R.id.tv_ymb);
		et_ywc = (EditText) findViewById(R.id.et_ywc);
		et_jrwc = (EditText) findViewById(R.id.et_jrwc);
		et_gzrz = (EditText) findViewById(R.id.et_gzrz);
		tv_wcl = (TextView) findViewById(R.id.tv_wcl);
		tv_jrwcl = (TextView) findViewById(R.id.tv_jrwcl);
		tv_jrmb = (TextView) findViewById(R.id.tv_jrmb);
		btn_add = (Button) findViewById(R.id.btn_add);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	private void initListener() {
		btn_add.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		// Clears any earlier product selection so it cannot be appended to this plan.
		CommonMethod_Share.setToShare(Wzj.this,
				"GjcpEntity", "");

		// The PlanInfo extra is required: MonthPlan, DayPlan and their nested values are read
		// below without null checks.
		pdi = gson.fromJson(
				getIntent().getStringExtra("PlanInfo"),
				PlanInfo.class);
		if (pdi.CcjTarget != null && !pdi.CcjTarget.equals("")) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(pdi.CcjTarget);
		}
		// Flags are strings; only an exact "0" hides and an exact "1" locks, so any other value
		// leaves the view shown and editable.
		if (pdi.MonthPlan.IsShow.equals("0")) {
			line_top.setVisibility(View.GONE);
		}
		if (pdi.MonthPlan.Completion.IsShow.equals("0")) {
			et_ywc.setVisibility(View.GONE);
			tv_wcl.setVisibility(View.GONE);
		}
		if (pdi.MonthPlan.Completion.IsReadonly.equals("1")) {
			et_ywc.setEnabled(false);
		}
		tv_ymb.setText(pdi.MonthPlan.Target.Value);
		et_ywc.setText(pdi.MonthPlan.Completion.Value);

		et_jrwc.setText(pdi.DayPlan.Completion.Value);
		tv_wcl.setText("完成率" + pdi.MonthPlan.Percent.Value);
		tv_jrwcl.setText("完成率" + pdi.DayPlan.Percent.Value);
		tv_jrmb.setText(pdi.DayPlan.Target.Value);
		et_gzrz.setText(pdi.DayPlan.WorkLog);
		try {
			StringBuffer sb = new StringBuffer();
			Type listType = new TypeToken<List<CycpInfo>>() {
			}.getType();
			List<CycpInfo> ciList = gson.fromJson(
					getIntent().getStringExtra("CpInfo"), listType);
			// The last name gets no trailing comma, so names A and B yield "A,B".
			for (int i = 0; i < ciList.size(); i++) {
				CycpInfo info = ciList.get(i);
				if (i == ciList.size() - 1) {
					sb.append(info.FName);
				} else {
					sb.append(info.FName + ",");
				}
			}
			strcycp = "提示：关键产品是" + sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (final PlanDayProduct pdp : pdi.DayPlan.PlanDayProductList) {
			final View v = inflat.inflate(R.layout.wzj_row_show2, null);
			final EdTVholder ehold = new EdTVholder();
			ehold.ed = (EditText) v.findViewById(R.id.et_value);
			ehold.tv = (TextView) v.findViewById(R.id.tv_show2);
			ehold.btn_delpro = (Button) v.findViewById(R.id.btn_delpro);
			TextView tv = (TextView) v.findViewById(R.id.tv_show1);
			tv.setText(pdp.ProductName);
			ehold.tv.setText("目标：" + pdp.Target + "件 完成：");
			// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, so a
			// negative completion cannot be typed.
			ehold.ed.setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
			ehold.ed.setKeyListener(new DigitsKeyListener(false, true));
			ehold.ed.setMinLines(1);
			ehold.ed.setMaxLines(1);
			ehold.ed.setText(pdp.Completion);
			// Only products whose target is exactly "0" can be deleted here; the handler removes
			// the product, its editor and its view together to keep indexes aligned.
			if (pdp.Target.equals("0")) {
				ehold.btn_delpro.setVisibility(View.VISIBLE);
				ehold.btn_delpro.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						pdi.DayPlan.PlanDayProductList.remove(pdp);
						edlistcp.remove(ehold);
						line_middle.removeView(v);
					}
				});
			}
			edlistcp.add(ehold);
			line_middle.addView(v);
		}
		// Task rows get no delete button and edlist is never shrunk, so it stays one to one with
		// PlanDayTaskList.
		for (final PlanDayTask pdt : pdi.DayPlan.PlanDayTaskList) {
			final View v = inflat.inflate(R.layout.wzj_row_show3, null);
			EdTVholder ehold = new EdTVholder();
			ehold.ed = (EditText) v.findViewById(R.id.et_value);
			ehold.tv = (TextView) v.findViewById(R.id.tv_show);
			ehold.tv.setText(pdt.TaskName + " 目标：" + pdt.Target + " 完成：");
			ehold.ed.setInputType(EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
			ehold.ed.setKeyListener(new DigitsKeyListener(false, true));
			ehold.ed.setMinLines(1);
			ehold.ed.setMaxLines(1);
			ehold.ed.setText(pdt.Completion);
			edlist.add(ehold);
			line_bottom.addView(v);
		}
		// Runs after both loops so the editors just built exist to be disabled.
		if (pdi.DayPlan.IsReadonly.equals("1")) {
			et_ywc.setEnabled(false);
			et_jrwc.setEnabled(false);
			et_gzrz.setEnabled(false);
			for (EdTVholder e : edlist) {
				e.ed.setEnabled(false);
			}
			for (EdTVholder e : edlistcp) {
				e.ed.setEnabled(false);
			}
			btn_add.setEnabled(false);
		}
		// A second pass over the same list builds the summary rows after the editable ones, so row
		// i here and child i of line_middle start out matching product i.
		for (final PlanDayProduct pdp : pdi.DayPlan.PlanDayProductList) {
			final View v = inflat.inflate(R.layout.wzj_row_show1, null);
			EdTVholderList holder1 = new EdTVholderList();
			holder1.tv_cp = (TextView) v.findViewById(R.id.tv_cp);
			holder1.tv_cp.setText(pdp.ProductName);
			holder1.tv_sl = (TextView) v.findViewById(R.id.tv_sl);
			holder1.tv_sl.setText(pdp.Completion);
			holder1.tv_dw = (TextView) v.findViewById(R.id.tv_dw);
			holder1.tv_dw.setText("件");
			holder1.btn_del = (Button) v.findViewById(R.id.btn_del);
			holder1.btn_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					line_bottom1.removeView(v);
					// The same PlanDayProduct object also backs the editable row at its index in
					// line_middle and edlistcp (unless that row's own delete already took it).
					int i = pdi.DayPlan.PlanDayProductList.indexOf(pdp);
					// The lookup must run before pdp leaves the list on the line below; afterwards
					// indexOf would return -1.
					if (i >= 0) {
						edlistcp.remove(i);
						line_middle.removeViewAt(i);
					}
					pdi.DayPlan.PlanDayProductList.remove(pdp);
				}
			});
			edTVholderLists.add(holder1);
			line_bottom1.addView(v);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == btn_add) {
			getCycpData();
		}
		if (view == btn_submit) {
			// A read-only plan is never sent; the user only gets a toast.
			if (pdi.DayPlan.IsReadonly.equals("1")) {
				ShowDialog.showToast(Wzj.this, "上报5分钟后不可编辑");
			} else {
				submit();
			}
		}
	}

	private void submit() {
		mTsubmit = new MTsubmit();
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(
				Wzj.this, "Login_Resp"),
				UserInfo.class);
		MessageRequest req = new MessageRequest(
				"Plan/PlanInfo.asmx/SavePlanInfo");
		req.add("userid", CommonMethod_Share.getUserId(Wzj.this));
		req.add("accountid", userInfo.AccountID);
		req.add("fdepartmentid", userInfo.FDepartmentID);

		// Editor values reach pdi only here, just before serialization; until then edits live only
		// in the views.
		pdi.MonthPlan.Completion.Value = CommonMethod_1.getStrFrEdit(et_ywc);
		pdi.DayPlan.Completion.Value = CommonMethod_1.getStrFrEdit(et_jrwc);
		// Writes by position: editor i goes into product i. Products added from the picker sit
		// after the load-time products, beyond edlistcp's size, so they keep the count chosen in
		// the dialog.
		for (int i = 0; i < edlistcp.size(); i++) {
			EdTVholder eh = edlistcp.get(i);
			pdi.DayPlan.PlanDayProductList.get(i).Completion = CommonMethod_1
					.getStrFrEdit(eh.ed);
		}
		for (int i = 0; i < edlist.size(); i++) {
			EdTVholder eh = edlist.get(i);
			pdi.DayPlan.PlanDayTaskList.get(i).Completion = CommonMethod_1
					.getStrFrEdit(eh.ed);
		}
		pdi.DayPlan.WorkLog = CommonMethod_1.getStrFrEdit(et_gzrz);
		// The whole plan, including lists changed by deletes and the picker, is sent as one JSON
		// string parameter.
		req.add("jsonplaninfo", gson.toJson(pdi));
		mTsubmit.execute(req);
	}

	private void getCycpData() {
		mTallcycp = new MTallcycp();
		UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(
				Wzj.this, "Login_Resp"),
				UserInfo.class);
		MessageRequest req = new MessageRequest(
				"Product/Product.asmx/UserProductList");
		req.add("userid", CommonMethod_Share.getUserId(Wzj.this));
		req.add("accountid", userInfo.AccountID);
		// Asks for page 1 with a limit of 100, the only page this screen requests.
		req.add("limit", "100");
		req.add("page", "1");
		mTallcycp.execute(req);
	}

	/**
	 * Fetches the user's products off the UI thread; on success it shows the picker and wires what
	 * happens when the picker closes.
	 */
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@SuppressWarnings("deprecation")
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse mrp = null;
			try {
				// Any exception from the request becomes null, which onPostExecute reports as a
				// timeout.
				mrp = MyHttpReq.GetReturnMsg(params[0],
						Wzj.this);
			} catch (Exception ex) {
				return null;
			}
			return mrp;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			// The whole body is guarded, so a parse failure or missing field only prints a stack
			// trace once the progress dialog is dismissed.
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Wzj.this,
							"访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						Type listType = new TypeToken<List<CycpInfo>>() {
						}.getType();
						List<CycpInfo> ciList = gson.fromJson(result.message,
								listType);
						if (ciList.size() > 0) {

							Tjcycp_Dialog mD = new Tjcycp_Dialog(
									Wzj.this, ciList, strcycp);
							mD.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// Starts empty so an unset preference adds nothing.
									List<GjcpEntity> ges = new ArrayList<GjcpEntity>();
									String str = CommonMethod_Share.getFrShare(
											Wzj.this,
											"GjcpEntity");
									// An empty string, as set just before the dialog opened, means
									// nothing was stored while it was shown.
									if (!str.equals("")) {
										Type listType2 = new TypeToken<List<GjcpEntity>>() {
										}.getType();
										ges = gson.fromJson(str, listType2);
									}
									for (GjcpEntity ge : ges) {
										// Each pick becomes a new product whose completion is the
										// dialog's count; it gets a summary row but no editable
										// row or edlistcp entry.
										final PlanDayProduct pdp = new PlanDayProduct();
										pdp.Completion = ge.count;
										pdp.ProductID = ge.result.FItemID;
										pdp.ProductName = ge.result.FName;
										pdp.ProductFullName = ge.result.FFullName;
										pdp.ProductFullNumber = ge.result.FFullNumber;
										pdp.ProductNumber = ge.result.FNumber;
										try {
											pdi.DayPlan.PlanDayProductList
													.add(pdp);
											final View v = inflat.inflate(
													R.layout.wzj_row_show1, null);
											EdTVholderList holder1 = new EdTVholderList();
											holder1.tv_cp = (TextView) v
													.findViewById(R.id.tv_cp);
											holder1.tv_cp
													.setText(pdp.ProductName);
											holder1.tv_sl = (TextView) v
													.findViewById(R.id.tv_sl);
											holder1.tv_sl.setText(pdp.Completion);
											holder1.tv_dw = (TextView) v
													.findViewById(R.id.tv_dw);
											holder1.tv_dw.setText("件");
											holder1.btn_del = (Button) v
													.findViewById(R.id.btn_del);
											holder1.btn_del
													.setOnClickListener(new View.OnClickListener() {
														// These products have no editable row, so deleting
														// touches only the summary view and the list.
														@Override
														public void onClick(
																View view) {
															line_bottom1
																	.removeView(v);
															pdi.DayPlan.PlanDayProductList
																	.remove(pdp);
														}
													});
											edTVholderLists.add(holder1);
											line_bottom1.addView(v);
										}
										catch(Exception ex){
											ex.printStackTrace();
										}
									}
								}
							});
							// Reset before showing so the dismiss listener sees only what is
							// written while this dialog is open.
							CommonMethod_Share.setToShare(
									Wzj.this,
									"GjcpEntity",
									"");
							mD.show();
						} else {
							ShowDialog.showAlert(Wzj.this,
									"无常用产品，请添加常用产品");
						}
					} else {
						ShowDialog.showAlert(Wzj.this,
								result.message);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// progressDialog is shared with MTsubmit, so each task sets its own cancel
				// listener before showing it.
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel(true) may interrupt the background request, and AsyncTask then
						// calls onCancelled instead of onPostExecute.
						mTallcycp.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Posts the serialized plan; on success a confirmation dialog closes this screen once
	 * acknowledged.
	 */
	class MTsubmit extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@SuppressWarnings("deprecation")
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse mrp = null;
			try {
				mrp = MyHttpReq
						.GetReturnMsg(params[0], Wzj.this);
			} catch (Exception ex) {
				return null;
			}
			return mrp;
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
					ShowDialog.showAlert(Wzj.this,
							"访问超时！请重试！");
				} else {
					// success is a string flag; any value other than "true" shows the server's
					// message instead.
					if (result.success.equals("true")) {
						final MyAlertDialog md = new MyAlertDialog(
								Wzj.this);
						md.setMessage("上传成功");
						md.setPositiveButton("确 定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								md.dismiss();
								// The screen closes only after the user confirms, so the result
								// stays visible until then.
								finish();
							}
						});
						md.show();
					} else {
						ShowDialog.showAlert(Wzj.this,
								result.message);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mTsubmit.cancel(true);
					}
				});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * One editable row; btn_delpro is set only for product rows and stays null for task rows.
	 */
	class EdTVholder {
		public EditText ed;
		public TextView tv;
		public Button btn_delpro;
	}

	/**
	 * Views of one summary row: product name, completion count, unit label and delete button.
	 */
	class EdTVholderList {
		public TextView tv_cp;
		public TextView tv_sl;
		public TextView tv_dw;
		public Button btn_del;
	}
}
