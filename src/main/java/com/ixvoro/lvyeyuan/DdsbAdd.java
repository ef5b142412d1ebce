/*
 * Screen for creating a new order, or for editing one passed in under the "dyckd" extra. It loads
 * the user's products and customers from the server into two spinners. The user adds product lines
 * through a pop-up dialog and removes them after a confirmation, then the whole order is posted as
 * JSON to the save endpoint. The order being built lives in orderInfo, whose ProductList stays
 * index-aligned with lsviews and with the rows in container; adding and deleting change all three
 * together. Each network call runs in an AsyncTask that shows a LoadingDialog and treats a null
 * response as a timeout.
 */
package com.ixvoro.lvyeyuan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CycpInfo;
import com.ixvoro.lvyeyuan.message.CykhInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.OrderInfo;
import com.ixvoro.lvyeyuan.message.OrderProductInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//订单上报新建
public class DdsbAdd extends ActivityBase implements View.OnClickListener {
	/**
	 * Title-bar button relabelled as save; its clicks reach the default branch of onClick, which
	 * calls setSaveValus.
	 */
	Button btn_add;  //新建  保存
	private Spinner spine_kehu, spine_cp;
	private TextView tv_riqi;//日期
	private EditText edt_num, edt_zps, edt_bz, edt_beizhu;//数量，赠品数,备注,备注
	/**
	 * Built once in initData and reused for every product line; its input fields are cleared after
	 * each add rather than recreated.
	 */
	private Dialog dialog;//弹出添加订单的话框
	private LinearLayout container;//添加的订单内容放到 container中
	private Button btn_tjbjx, btn_tjbfh, btn_xq;//dialog 中的按钮
	private Button btn_tjcp; //添加产品的按钮
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 自定义标题栏
		setContentView(R.layout.ddsb_add);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title); // 定义标题
		// 设置标题显示内容
		TextView title = (TextView) findViewById(R.id.tv_title_show);
		// A non-null extra puts the screen into edit mode: the title changes here, and initData
		// later copies the order's ID and product lines into orderInfo.
		printckinfo = (OrderInfo) getIntent().getSerializableExtra("dyckd");
		if (printckinfo == null) {
			title.setText("新建订单");
		} else {
			title.setText("修改订单");
		}
		// 给标题的返回键添加事件 设置背景键为默认圆片
		CommonMethod_1.initTitle(this);
		// 给标题的右方按钮设置事件和设置背景
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("保存");
		btn_add.setVisibility(View.VISIBLE);
		// The order matters: initData fills container, tv_riqi and edt_beizhu, which initView
		// looks up, and clicks on btn_add need initListener.
		initVariable();
		initView();
		initListener();
		initData();

	}

	// 查找控件

	private void initView() {
		spine_kehu = (Spinner) findViewById(R.id.ddsb_add_spine_xzkh);
		btn_tjcp = (Button) findViewById(R.id.ddsb_add_btn_tjcp);
		container = (LinearLayout) findViewById(R.id.ddsb_add_container);
		// 现在的时间
		tv_riqi = (TextView) findViewById(R.id.ddsb_add_tv_kdsj); // 添加订单时间
		edt_beizhu = (EditText) findViewById(R.id.ddsb_add_ed_bz); // 订单备注
	}

	private void initListener() {
		btn_add.setOnClickListener(this);
		btn_tjcp.setOnClickListener(this);

	}

	/**
	 * In edit mode, fills the existing rows first, then builds the add-product dialog, and then
	 * starts the product and customer list requests.
	 */
	private void initData() {
		if (printckinfo != null) {
			add();
		}
		LayoutInflater minflater = getLayoutInflater();
		View dialog1 = minflater.inflate(R.layout.ddsb_add_tjcp, null);
		dialog = new Dialog(DdsbAdd.this, R.style.mydialog);
		dialog.setContentView(dialog1);
		//dialog 布局赋值
		setParams(dialog, dialog1);
		spine_cp = (Spinner) dialog1.findViewById(R.id.ddsb_add_tjcp_spine_cpname);
		edt_num = (EditText) dialog1.findViewById(R.id.ddsb_add_tjcp_edt_cpnum);
		edt_zps = (EditText) dialog1.findViewById(R.id.ddsb_add_tjcp_tv_zps);
		edt_bz = (EditText) dialog1.findViewById(R.id.ddsb_add_tjcp_edt_beizu);
		btn_tjbjx = (Button) dialog1.findViewById(R.id.ddsb_add_tjcp_btn_tjbjx);
		btn_tjbfh = (Button) dialog1.findViewById(R.id.ddsb_add_tjcp_btn_tjbfh);
		//dialog按钮
		btn_xq = (Button) dialog1.findViewById(R.id.ddsb_add_tjcp_btn_qx);
		btn_tjbjx.setOnClickListener(onclk);
		btn_tjbfh.setOnClickListener(onclk);
		btn_xq.setOnClickListener(onclk);
		//加载产品信息
		MTallcycp mTploclist = new MTallcycp();
		// 得到share中保存的登录信息
		String recu = CommonMethod_Share.getFrShare(DdsbAdd.this,
				"Login_Resp");
		// The saved login JSON is parsed here, and its AccountID goes with both list requests
		// below.
		UserInfo user = gson.fromJson(recu, UserInfo.class);
		MessageRequest mrq = new MessageRequest(
				"Product/Product.asmx/UserProductList"); //     查询产品信息的链接地址
		mrq.add("userid", CommonMethod_Share.getUserId(this));
		mrq.add("accountid", user.AccountID);
		// Both tasks run at the same time, and each shows its own loading dialog until its
		// response arrives.
		mTploclist.execute(mrq);

		// 用户下面的客户
		MTallcykh mTcklist = new MTallcykh();
		MessageRequest mrq1 = new MessageRequest(
				"Customer/Customer.asmx/UserCustomerList");
		mrq1.add("userid", CommonMethod_Share.getUserId(this));
		mrq1.add("accountid", user.AccountID);
		mTcklist.execute(mrq1);
	}

	/**
	 * Handles the three dialog buttons: add-and-return closes the dialog and then adds the line,
	 * add-and-continue adds the line and leaves the dialog open for the next product, and cancel
	 * only closes it.
	 */
	View.OnClickListener onclk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 按钮的点击事件
			switch (v.getId()) {
				case R.id.ddsb_add_tjcp_btn_tjbfh: {
					dialog.dismiss();
					setContainer();
				}
				break;

				case R.id.ddsb_add_tjcp_btn_qx: {

					dialog.dismiss();
				}
				break;

				case R.id.ddsb_add_tjcp_btn_tjbjx: {
					setContainer();
				}
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Only the add-product button has its own case; any other view using this listener, here
		// btn_add, triggers the save.
		switch (v.getId()) {
			case R.id.ddsb_add_btn_tjcp: {
				dialog.show();
			}
			break;

			default: {
				//btn_add 添加订单
				setSaveValus();
			}
			break;

		}

	}

	// 往container中添加item
	private void setContainer() {
		// Turns the dialog inputs into one OrderProductInfo, refuses duplicates, then appends it
		// to orderInfo and adds a matching row view with a delete handler.
		String recu = CommonMethod_Share.getFrShare(DdsbAdd.this,
				"Login_Resp");
		UserInfo uInfo = gson.fromJson(recu, UserInfo.class);
		// tempCycp is set only by the product spinner's listener, so it stays null until the
		// product list has loaded and an item is selected.
		if (tempCycp == null) {
			ShowDialog.showToast(this, "请选择产品");
			return;
		}
		OrderProductInfo orderProductInfo = new OrderProductInfo();
		orderProductInfo.Count = edt_num.getText().toString();
		orderProductInfo.ProductName = tempCycp.FName;
		orderProductInfo.ProductFItemID = tempCycp.FItemID;
		orderProductInfo.ProductNumber = tempCycp.FNumber;
		orderProductInfo.SendCount = edt_zps.getText().toString();
		orderProductInfo.Remark = edt_bz.getText().toString();

		// Duplicates are matched by ProductName; adding the same product a second time shows the
		// toast and adds nothing, and the typed values stay in the fields because the method
		// returns before clearing them.
		for (int i = 0; i < orderInfo.ProductList.size(); i++) {
			if (orderInfo.ProductList.get(i).ProductName.equals(orderProductInfo.ProductName)) {
				ShowDialog.showToast(this, "该产品已经添加过");
				return;
			}

		}
		//添加一条产品信息
		orderInfo.ProductList.add(orderProductInfo);

		// 添加单条产品显示信息
		LayoutInflater mLayinfalter = getLayoutInflater();
		View ContainerView = mLayinfalter.inflate(R.layout.ddsb_add_item, null);
		TextView tv_cp = (TextView) ContainerView
				.findViewById(R.id.ddsb_add_itme_tv_cp);
		TextView tv_sl = (TextView) ContainerView
				.findViewById(R.id.ddsb_add_itme_tv_sl);
		TextView tv_dj = (TextView) ContainerView
				.findViewById(R.id.ddsb_add_itme_tv_dj);
		TextView tv_xj = (TextView) ContainerView
				.findViewById(R.id.ddsb_add_itme_tv_xj);
		Button btndel = (Button) ContainerView.findViewById(R.id.ddsb_add_itme_btn_del);
		tv_cp.setText(tempCycp.FName);
		tv_sl.setText(edt_num.getText().toString());
		// The row's last two value columns show the gift count and the line remark typed in the
		// dialog.
		tv_dj.setText(edt_zps.getText().toString());
		tv_xj.setText(edt_bz.getText().toString());

		// The handler keeps this row's view, so a later delete can find the row's current index in
		// lsviews.
		btndel.setOnClickListener(new DelonClk(ContainerView));
		lsviews.add(ContainerView);

		container.addView(ContainerView);

		// Only the text inputs are cleared; the spinner keeps its selection, so tempCycp still
		// points to the product just added.
		edt_num.setText("");

		edt_bz.setText("");

		edt_zps.setText("");
		// The date label is refreshed from ca, which holds the time the activity was created, not
		// the time of this click.
		tv_riqi.setText("日期：" + sdf.format(ca.getTime()));

	}

	// 保存修改订单
	private void setSaveValus() {
		// An order is sent only with at least one product line and a chosen customer.
		if (orderInfo.ProductList==null || orderInfo.ProductList.size()==0){
			ShowDialog.showToast(this, "请添加产品信息");
			return;
		}
		if (cykh == null) {
			ShowDialog.showToast(this, "请选择客户");
			return;
		}

		//客户名称
		// 得到share中保存的登录信息
		String recu = CommonMethod_Share.getFrShare(DdsbAdd.this, "Login_Resp");
		UserInfo uInfo = gson.fromJson(recu, UserInfo.class);
		// AddDate is always replaced with ca formatted as yyyy-MM-dd, so in edit mode the saved
		// date becomes the day this screen was opened.
		orderInfo.AddDate = sdf.format(ca.getTime());
		orderInfo.CustomerName = cykh.FName;
		orderInfo.CustomerFItemID = cykh.FItemID;
		orderInfo.Remark = edt_beizhu.getText().toString();  //订单备注
		orderInfo.UserID = CommonMethod_Share.getUserId(this);  // 用户ID

		DyddReq mdyReq = new DyddReq();
		// Create and edit use the same endpoint; in edit mode orderInfo also carries the ID copied
		// in add().
		MessageRequest msgReq = new MessageRequest("K3/Order.asmx/SaveOrder");  // 新建和修改订单的链接地址
		msgReq.add("userid", CommonMethod_Share.getUserId(this));
		msgReq.add("accountid", uInfo.AccountID);  //帐套ID
		msgReq.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);  //用户角色ID
		msgReq.add("jsonInfo", gson.toJson(orderInfo));  // 一条订单信息
		mdyReq.execute(msgReq);

	}

	/**
	 * Posts the order. A response whose success is "true" shows a toast and closes the screen;
	 * otherwise the server message is shown, and any exception in the request becomes null,
	 * reported as a timeout.
	 */
	class DyddReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... req) {
			try {
				return MyHttpReq.GetReturnMsg(req[0], DdsbAdd.this);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(DdsbAdd.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// cancel(true) stops the request when the loading dialog is
								// cancelled; AsyncTask then calls onCancelled instead of
								// onPostExecute.
								cancel(true);
							}
						});
				progressDialog.setMsg("正在提交数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(final MessageResponse msg) {
			try {
				progressDialog.dismiss();
				if (msg == null) {
					ShowDialog.showAlert(DdsbAdd.this, "访问超时！请重试！");
				} else {
					// success arrives as a string, so it is compared with the text "true".
					if (msg.success.equals("true")) {
						ShowDialog.showToast(DdsbAdd.this, "保存成功");
						DdsbAdd.this.finish();
					} else {
						ShowDialog.showAlert(DdsbAdd.this, msg.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/********* 以下是订单明细的原产品添加信息 ***********************/

	private OrderInfo printckinfo;//接收到过来的一条上报订单

	/**
	 * Built up over the life of the screen and serialized whole with gson when saving.
	 */
	private OrderInfo orderInfo = new OrderInfo();  // 一条订单

	// 此处是修改信息列表
	private void add() {
		// Copies the ID so the save updates this order, then appends each line to orderInfo and
		// lsviews in the same order, keeping their indexes aligned.
		orderInfo.ID = printckinfo.ID;
		List<OrderProductInfo> productList = printckinfo.ProductList;
		for (final OrderProductInfo orderProductInfo : productList) {
			orderInfo.ProductList.add(orderProductInfo);
			LayoutInflater minfalter = getLayoutInflater();
			View ContainerView = minfalter.inflate(R.layout.ddsb_add_item,
					null);
			TextView tv_cp = (TextView) ContainerView
					.findViewById(R.id.ddsb_add_itme_tv_cp);
			TextView tv_sl = (TextView) ContainerView
					.findViewById(R.id.ddsb_add_itme_tv_sl);
			TextView tv_dj = (TextView) ContainerView
					.findViewById(R.id.ddsb_add_itme_tv_dj);
			TextView tv_xj = (TextView) ContainerView
					.findViewById(R.id.ddsb_add_itme_tv_xj);
			Button btndel = (Button) ContainerView
					.findViewById(R.id.ddsb_add_itme_btn_del);

			tv_cp.setText(orderProductInfo.ProductName);
			tv_sl.setText(orderProductInfo.Count);
			tv_dj.setText(orderProductInfo.SendCount);
			tv_xj.setText(orderProductInfo.Remark);
			btndel.setOnClickListener(new DelonClk(ContainerView));
			lsviews.add(ContainerView);
			container.addView(ContainerView);
		}
		// The label shows the order's original date, but setSaveValus still writes the date taken
		// from ca.
		tv_riqi.setText("日期：" + printckinfo.AddDate);
		edt_beizhu.setText(printckinfo.Remark);
		Log.i("tag", "riqi =" + printckinfo.AddDate + printckinfo.Remark);
	}

	/**
	 * Captured once when the activity object is built; every date shown or saved on this screen
	 * comes from it.
	 */
	Calendar ca = Calendar.getInstance();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Row views, in the same order as orderInfo.ProductList; a delete uses a row's position here
	 * to remove the product at the same index.
	 */
	private List<View> lsviews = new ArrayList<View>();

	private void initVariable() {

	}
	/**
	 * Delete handler bound to one row view; it asks for confirmation before removing that row and
	 * its product line.
	 */
	class DelonClk implements View.OnClickListener {
		private View Layview;

		public DelonClk(View view) {
			Layview = view;
		}

		@Override
		public void onClick(View v) {

			// Finds the row's current index by reference comparison, since earlier deletes shift
			// the positions of later rows.
			int pp = 0;
			for (int i = 0; i < lsviews.size(); i++) {
				if (Layview == lsviews.get(i)) {
					pp = i;
				}
			}

			// 这个条目删除条目所在的真实位置

			final MyAlertDialog dialog = new MyAlertDialog(DdsbAdd.this);
			dialog.setTitle("删除");
			dialog.setMessage("确定要删除  "+orderInfo.ProductList.get(pp).ProductName+"?");
			// The index is copied into a final local so the confirm button's inner class can use
			// it.
			final int pp2 = pp;
			dialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the same index from lsviews and ProductList; for rows A, B, C,
					// deleting B gives index 1 and leaves A and C in both lists.
					lsviews.remove(pp2);

					container.removeView(Layview);
					orderInfo.ProductList.remove(pp2);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}

				}
			});

			dialog.show();
		}

	}

	/********** 以下是订单明细的新加产品添加信息 ***********************/

	private CycpInfo tempCycp = null;

	/**
	 * Centres the dialog and sets its width to five sixths of the activity's visible frame, e.g.
	 * 1080 px gives 1080 * 5 / 6 = 900 px. It works on the dialog field, which initData assigns
	 * before calling.
	 */
	private void setParams(Dialog d, View dialog1) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect outRect = new Rect();
		getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		dialog.getWindow().getAttributes();

		// 自定义dialog宽度
		Window window = dialog.getWindow();

		WindowManager.LayoutParams wl = window.getAttributes();

		window.setGravity(Gravity.CENTER);

		wl.width = outRect.width() * 5 / 6;

		window.setAttributes(wl);

	}

	// 加载客户
	private CykhInfo cykh = null;

	/**
	 * Loads the user's customers, shows their FName values in spine_kehu, and in edit mode
	 * preselects the customer whose FItemID matches the order, falling back to index 0.
	 */
	class MTallcykh extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... req) {
			try {
				return MyHttpReq.GetReturnMsg(req[0], DdsbAdd.this);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(DdsbAdd.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(final MessageResponse msg) {
			try {
				progressDialog.dismiss();
				if (msg == null) {
					ShowDialog.showAlert(DdsbAdd.this, "访问超时！请重试！");
				} else {
					if (msg.success.equals("true")) {

						Type type = new TypeToken<List<CykhInfo>>() {
						}.getType();
						// On success, message holds the customer list as a JSON array.
						final List<CykhInfo> list = gson.fromJson(msg.message,
								type);
						String[] createrlist = new String[list.size()]; // 客户名称列表
						for (int i = 0; i < list.size(); i++) {
							createrlist[i] = list.get(i).FName;
						}
						ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
								DdsbAdd.this, R.layout.spine_item_tv,
								createrlist);
						spine_kehu.setAdapter(mAdapter);
						// 设置默认选择的选项，
						int selcity = 0;
						if (printckinfo != null) {
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).FItemID.equals(printckinfo.CustomerFItemID)) {
									selcity = i;
									break;
								}
							}
							spine_kehu.setSelection(selcity);
						}
						// 为下拉项目添加选择事件
						spine_kehu
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Array and list share indexes, so the spinner position
										// maps straight to the chosen customer.
										cykh = list.get(position);
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});

					} else {
						ShowDialog.showAlert(DdsbAdd.this, msg.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the user's products into the dialog's spinner; unlike the customer list, it preselects
	 * nothing.
	 */
	class MTallcycp extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... req) {
			try {
				return MyHttpReq.GetReturnMsg(req[0], DdsbAdd.this);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(DdsbAdd.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(final MessageResponse msg) {
			try {
				progressDialog.dismiss();
				if (msg == null) {
					ShowDialog.showAlert(DdsbAdd.this, "访问超时！请重试！");
				} else {
					if (msg.success.equals("true")) {

						Type type = new TypeToken<List<CycpInfo>>() {
						}.getType();
						final List<CycpInfo> list = gson.fromJson(msg.message,
								type);
						String[] createrlist = new String[list.size()];
						for (int i = 0; i < list.size(); i++) {
							createrlist[i] = list.get(i).FName;
						}
						ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
								DdsbAdd.this, R.layout.spine_item_tv,
								createrlist);
						spine_cp.setAdapter(mAdapter);
						spine_cp
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The selected product is kept in tempCycp until
										// setContainer reads it for the next line.
										tempCycp = list.get(position);
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});

					} else {
						ShowDialog.showAlert(DdsbAdd.this, msg.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
