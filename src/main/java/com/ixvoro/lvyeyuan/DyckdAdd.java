/*
 * Lets the user build an outbound order and submit it. On start, two background tasks fetch the
 * product list and the customer and payment-method lists, and each wires its picker once its data
 * arrives. A dialog collects one product line at a time: two text watchers keep amount, unit
 * price, quantity and free quantity consistent, and setContainer appends each line to
 * printInfo.ProductList and its row view to lsviews at the same index. Saving checks the
 * selections, fills printInfo's header fields and posts it as JSON through DyddReq. After a
 * successful save the user may print over Bluetooth, which locks the form and turns the title
 * button into a reprint action.
 */
package com.ixvoro.lvyeyuan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.Choicecp_Dialog;
import com.ixvoro.lvyeyuan.dialog.Choicekh_Dialog;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CycpInfo;
import com.ixvoro.lvyeyuan.message.DicInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PrintCkdDicList;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;
import com.ixvoro.lvyeyuan.message.PrintCkdProductInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.BluetoothService;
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

/**
 * The activity is the click listener only for the title save button and the add-product button;
 * onClick treats every id other than the add-product button as save.
 */
public class DyckdAdd extends ActivityBase implements OnClickListener{


	private LinearLayout container;
	private Button spine_kehu;
	private Spinner dyckd_add_spine_jsfs;
	private Dialog dialog;
	private Button spine_cp;
	private EditText edt_num;

	private Button btn_xq;
	private Button  btn_tjbjx;
	private Button btn_tjbfh;
	private EditText edt_price;
	private TextView tv_hj;
	private TextView tv_ss;
	private TextView tv_riqi;
	private EditText edt_beizhu;
	
	/**
	 * Last quantity and unit price parsed by twatcher; only that watcher reads them.
	 */
	Float num;
	Float f;
	
	DyddReq saveReq;
	private Gson gson=new Gson();
	/**
	 * Captured once when the activity is created, so the date label and AddDate both show creation
	 * time, not save time.
	 */
	Calendar ca=Calendar.getInstance();
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private EditText edt_je;
	private EditText et_zpsl;
	/**
	 * Free quantity parsed by twatcher; twatcher_je uses its own local of the same name instead.
	 */
	Float zp_num;
	private EditText edt_shishou;//添加的时候，实收金额跟统计数据相等
	
	/**
	 * Keeps the line amount equal to price × (quantity + free quantity) while the user edits those
	 * inputs.
	 */
	TextWatcher twatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// The focus guard means that when twatcher_je writes the price while the amount field
			// has focus, this watcher does nothing, so the two watchers never feed each other.
			if(et_zpsl.isFocused()||edt_num.isFocused()||edt_price.isFocused()){
				// The amount is cleared when quantity and free quantity are both empty, or when
				// price is empty.
				if("".equals(edt_num.getText().toString())&&"".equals(et_zpsl.getText().toString())){edt_je.setText("");return;}
				if("".equals(edt_price.getText().toString())){edt_je.setText("");return;}
				try{
					 num="".equals(edt_num.getText().toString())?0f:Float.parseFloat(edt_num.getText().toString());
					 // An empty quantity or free (gift) quantity counts as zero; any other input
					 // that does not parse clears the amount.
					 zp_num="".equals(et_zpsl.getText().toString())?0f:Float.parseFloat(et_zpsl.getText().toString());
					f=Float.parseFloat(edt_price.getText().toString());
					// Example: price 2.5, quantity 4, free 1 gives 2.5 × 5 = 12.5, shown as
					// "12.50".
					float price2=(f*(num+zp_num));
					edt_je.setText((String.format("%.2f", price2)));
				}catch(Exception e){edt_je.setText("");}
			}
		}
	};
	
	/**
	 * Reverse of twatcher: when the user types an amount, derives unit price = amount / (quantity
	 * + free quantity).
	 */
	TextWatcher twatcher_je=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// Runs only while the amount field has focus, so amounts written by twatcher do not
			// trigger it.
			if(!edt_je.isFocused())return;
			if("".equals(edt_je.getText().toString()))return;
			if("".equals(edt_num.getText().toString()))return;
			try{
				Float num_local=Float.parseFloat(edt_num.getText().toString());
				Float je_local=Float.parseFloat(edt_je.getText().toString());
				// An empty free-quantity field makes this parse throw, and the price is then left
				// unchanged.
				Float zp_num=Float.parseFloat(et_zpsl.getText().toString());
				// Example: amount 12.50, quantity 4, free 1 gives 12.50 / 5, shown as "2.50".
				Float price2=je_local/(num_local+zp_num);
				edt_price.setText((String.format("%.2f", price2)));
			}catch(Exception e){}
		}
	};
	private Button btn_tjcp;
	/**
	 * The order being built; setContainer and DelonClk add and remove its ProductList entries, and
	 * setSaveValus fills its header just before sending.
	 */
	private PrintCkdInfo printInfo=new PrintCkdInfo();
	/**
	 * Row views, kept at the same index as printInfo.ProductList so DelonClk can remove both
	 * entries with one index.
	 */
	private List<View> lsviews=new ArrayList<View>();
	/**
	 * Handles the add-line dialog's buttons. "Add and return" dismisses the dialog before
	 * setContainer runs, so the dialog closes even when validation fails. "Add and continue" keeps
	 * it open for the next line.
	 */
	View.OnClickListener onclk=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dyckd_add_tjcp_btn_tjbfh://添加后返回
				dialog.dismiss();
				setContainer();
				break;
			case R.id.dyckd_add_tjcp_btn_tjbjx://添加并继续
				setContainer();
				break;
			case R.id.dyckd_add_tjcp_btn_qx:
				dialog.dismiss();
				break;
			}
		}

	};
	/**
	 * Product picked in the product chooser; it stays set after a line is added, so the next line
	 * starts with the same product.
	 */
	private CycpInfo tempCycp=null;
	/**
	 * Customer and payment method chosen by the user; both stay null until chosen, and
	 * setSaveValus refuses to save while either is null.
	 */
	private DicInfo cykh=null;
	private DicInfo myjsfs=null;
	Button btn_add;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView and its layout set after it,
		// as Android requires for FEATURE_CUSTOM_TITLE.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dyckd_add);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		
		((TextView)findViewById(R.id.tv_title_show)).setText("新建出库单");
		CommonMethod_1.initTitle(this);
		// btn_add must exist before initListener registers this activity on it.
		btn_add=CommonMethod_1.initButtonTitle(this);
		btn_add.setText("保存");
		btn_add.setVisibility(View.VISIBLE);

		initVariable();
		initView();
		initListener();
		// initData comes after initView because the fetch tasks' results wire listeners onto
		// spine_kehu and the payment spinner.
		initData();
	}
	/**
	 * Looks up views in the main layout only; the add-line dialog's views are looked up in
	 * initData.
	 */
	private void initView() {

		spine_kehu=(Button) findViewById(R.id.dyckd_add_spine_xzkh);
		dyckd_add_spine_jsfs=(Spinner) findViewById(R.id.dyckd_add_spine_jsfs);
		btn_tjcp=(Button) findViewById(R.id.dyckd_add_btn_tjcp);
		container=(LinearLayout) findViewById(R.id.dyckd_add_container);
		tv_hj=(TextView) findViewById(R.id.dyckd_add_tv_hj);
		tv_ss=(TextView) findViewById(R.id.dyckd_add_tv_ss);
		tv_riqi=(TextView) findViewById(R.id.dyckd_add_tv_kdsj);
		edt_beizhu=(EditText) findViewById(R.id.dyckd_add_ed_bz);
		edt_shishou=(EditText) findViewById(R.id.dyckd_add_ed_ss);
	}
	
	private void initListener() {
		btn_add.setOnClickListener(this);
		btn_tjcp.setOnClickListener(this);
	}
	/**
	 * Builds the add-line dialog and attaches its watchers and buttons, then starts the product
	 * fetch and the customer/payment fetch. The two tasks run independently, and each shows its
	 * own loading dialog.
	 */
	private void initData() {
		 View view=getLayoutInflater().inflate(R.layout.dyckd_add_tjcp, null);
		dialog=new  Dialog(this, R.style.mydialog);
		dialog.setContentView(view);
		setParams(dialog);
		spine_cp=(Button) view.findViewById(R.id.dyckd_add_tjcp_spine_cpname);

		edt_num=(EditText) view.findViewById(R.id.dyckd_add_tjcp_edt_cpnum);
	
		edt_price=(EditText) view.findViewById(R.id.dyckd_add_tjcp_tv_price);

		et_zpsl =(EditText) view.findViewById(R.id.et_zpsl);
		// The free quantity defaults to "0" and is reset to it after each added line, so the price
		// back-calculation has a value to parse.
		et_zpsl.setText("0");
		edt_je=(EditText) view.findViewById(R.id.dyckd_add_tjcp_tv_xj);

		btn_tjbjx=(Button) view.findViewById(R.id.dyckd_add_tjcp_btn_tjbjx);
		btn_tjbfh=(Button) view.findViewById(R.id.dyckd_add_tjcp_btn_tjbfh);
		btn_xq=(Button) view.findViewById(R.id.dyckd_add_tjcp_btn_qx);
		
		edt_price.addTextChangedListener(twatcher);
		et_zpsl.addTextChangedListener(twatcher);
		edt_num.addTextChangedListener(twatcher);
		edt_je.addTextChangedListener(twatcher_je);
		btn_tjbjx.setOnClickListener(onclk);
		btn_tjbfh.setOnClickListener(onclk);
		btn_xq.setOnClickListener(onclk);
		
		//获取所有产品
		MTallcycp tallcycp=new MTallcycp();
		// The login result is stored as JSON under "Login_Resp"; its AccountID goes with every
		// request in this activity.
		UserInfo login_resp=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest request=new MessageRequest("Product/Product.asmx/UserProductList");
		request.add("userid", CommonMethod_Share.getUserId(this));
		request.add("accountid", login_resp.AccountID);
		tallcycp.execute(request);
		
		MTallcykh tallcykh=new MTallcykh();
		MessageRequest request2=new MessageRequest("K3/PrintCkd.asmx/GetDicList");
		request2.add("userid", CommonMethod_Share.getUserId(this));
		request2.add("accountid", login_resp.AccountID);
		tallcykh.execute(request2);
	}
	@Override
	public void onClick(View v) {
	// Only btn_add and btn_tjcp use this listener, so the default branch is the save action. Once
	// printing is chosen, btn_add gets its own listener and no longer reaches here.
	switch(v.getId()){
	case R.id.dyckd_add_btn_tjcp:
		dialog.show();
		break;
	default://保存
		setSaveValus();
		break;
	}
	}

	/**
	 * Checks in order: customer, payment method, at least one product line, non-empty received
	 * amount; the first failure shows a toast and stops. Amount is recomputed from the lines,
	 * while the received amount is taken from the field as typed, so the user may have edited it.
	 * Each valid tap starts a new DyddReq.
	 */
	private void setSaveValus() {
		if(cykh==null){
			ShowDialog.showToast(this, "请选择客户");
			return;
		}
		if(myjsfs==null){
			ShowDialog.showToast(this, "请选择结算方式");
			return;
		}
		if(printInfo.ProductList==null||printInfo.ProductList.size()==0){
			ShowDialog.showToast(this, "请添加产品信息");
			return;
		}
		if(edt_shishou.getText().toString().equals("")){
			ShowDialog.showToast(this, "请填写实收金额");
			return;
		}
		UserInfo login_resp=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		printInfo.Amount=getAllPrice();
		printInfo.RecivedAmount=edt_shishou.getText().toString();
		printInfo.AddDate=sdf.format(ca.getTime());
		printInfo.CustomerName=this.cykh.Name;
		printInfo.CustomerFItemID=this.cykh.Value;
		printInfo.PayTypeCode=this.myjsfs.Value;
		printInfo.PayTypeName=this.myjsfs.Name;
		printInfo.Remark=edt_beizhu.getText().toString();
		printInfo.UserID=CommonMethod_Share.getUserId(this);
		printInfo.AccountID=login_resp.AccountID;
		  saveReq=new DyddReq();
		MessageRequest request=new MessageRequest("K3/PrintCkd.asmx/SavePrintCkd");
		request.add("userid", CommonMethod_Share.getUserId(this));
		request.add("accountid", login_resp.AccountID);
		// The request also carries the user's role id and the whole order serialized by Gson as
		// jsonInfo.
		request.add("roleid", CommonMethod_Share.getUserRole(myActivity).RoleID);
		request.add("jsonInfo", gson.toJson(printInfo));
		saveReq.execute(request);
	}
	
	/** 设置对话框的宽度和位置 */
	@SuppressWarnings("deprecation")
	private void setParams(Dialog dia) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Rect rec = new Rect(); 

		getWindow().getDecorView().getWindowVisibleDisplayFrame(rec);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); 
		Window win=dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		// Width is five sixths of the activity's visible frame, e.g. 1080 px wide gives 900 px;
		// the height stays as the layout gives it.
		lp.width = (rec.width() * 5) / 6; 
		Log.i("tag", "dialog hei ="+lp.height);
		win.setAttributes(lp); 
	}

	
	
	/**
	 * Turns the dialog inputs into one order line. It requires a product, a quantity, and a price
	 * or an amount. It rejects a product already in the order, then adds the line and its row
	 * view, refreshes the totals and clears the inputs for the next line.
	 */
	private void setContainer() {
		if(tempCycp==null){
			ShowDialog.showToast(this, "请选择产品");
			return;
		}
		if(TextUtils.isEmpty(edt_num.getText().toString())){
			ShowDialog.showToast(this, "请填写数量");
			return;
		}
		if(TextUtils.isEmpty(edt_price.getText().toString())&&TextUtils.isEmpty(edt_je.getText().toString())){
			ShowDialog.showToast(this, "请填写产品单价或金额");
			return;
		}
		UserInfo login_resp=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		PrintCkdProductInfo pro=new PrintCkdProductInfo();
		// The line amount is taken from the amount field as shown, whether twatcher computed it or
		// the user typed it.
		pro.Amount=edt_je.getText().toString();
		// The received amount is quantity times price, without free units, so free goods are
		// charged in the amount but not in the received value.
		pro.RecivedAmount=String.format("%.2f", Float.parseFloat(edt_num.getText().toString())*Float.parseFloat(edt_price.getText().toString()));
		pro.Count=edt_num.getText().toString();
		pro.Price=edt_price.getText().toString();
		pro.SendCount=et_zpsl.getText().toString();
		pro.ProductName=tempCycp.FName;
		pro.AccountID=login_resp.AccountID;
		pro.ProductFItemID=tempCycp.FItemID;
		pro.ProductNumber=tempCycp.FNumber;
		pro.UserID=CommonMethod_Share.getUserId(this);
		
		// Duplicates are detected by product name; the check runs after the line is built but
		// before anything is added, so a rejected line changes no state.
		for(int j=0;j<printInfo.ProductList.size();j++){
			if(printInfo.ProductList.get(j).ProductName.equals(pro.ProductName)){
				ShowDialog.showToast(this, "该产品已经添加过");
				return;
			}
		}
		printInfo.ProductList.add(pro);
		
		View add_item_view=getLayoutInflater().inflate(R.layout.dyckd_add_item, null);
		TextView dyckd_add_itme_tv_cp=(TextView) add_item_view.findViewById(R.id.dyckd_add_itme_tv_cp);
		TextView dyckd_add_itme_tv_sl=(TextView) add_item_view.findViewById(R.id.dyckd_add_itme_tv_sl);
		TextView dyckd_add_itme_tv_dj=(TextView) add_item_view.findViewById(R.id.dyckd_add_itme_tv_dj);
		TextView dyckd_add_itme_tv_xj=(TextView) add_item_view.findViewById(R.id.dyckd_add_itme_tv_xj);
		TextView dyckd_add_itme_tv_zpsl=(TextView) add_item_view.findViewById(R.id.tv_zpsl);
		Button dyckd_add_itme_btn_del=(Button) add_item_view.findViewById(R.id.dyckd_add_itme_btn_del);
		
		dyckd_add_itme_tv_cp.setText(tempCycp.FName);
		dyckd_add_itme_tv_sl.setText(edt_num.getText().toString());
		dyckd_add_itme_tv_dj.setText(edt_price.getText().toString());
		dyckd_add_itme_tv_xj.setText(edt_je.getText().toString());
		dyckd_add_itme_tv_zpsl.setText(et_zpsl.getText().toString());
		
		// Each row's delete handler holds its own view and finds its index when clicked.
		dyckd_add_itme_btn_del.setOnClickListener(new DelonClk(add_item_view));
		lsviews.add(add_item_view);
		container.addView(add_item_view);
		tv_hj.setText("合计金额："+getAllPrice());
		tv_ss.setText("实收金额：");
		// Overwrites the received-amount field with the sum of the lines' received values, so a
		// value the user typed is replaced each time a line is added.
		edt_shishou.setText(getRecived());
		tv_riqi.setText("日期："+sdf.format(ca.getTime()));
		// Quantity, price and free quantity are reset; the chosen product is kept.
		edt_num.setText("");
		edt_price.setText("");
		et_zpsl.setText("0");
		
	}
	/**
	 * Sums the lines' Amount strings, skipping empty ones, and returns the float's plain
	 * String.valueOf form, e.g. "12.50" and "3.00" give "15.5", not "15.50".
	 */
	private String getAllPrice() {
		float allPrice=0;
		for(int i=0;i<printInfo.ProductList.size();i++){
			String price=printInfo.ProductList.get(i).Amount;
			if(price.equals(""))continue;
			float mp=Float.parseFloat(price);
			allPrice+=mp;
		}
		return String.valueOf(allPrice);
	}
	/**
	 * Same summation over each line's RecivedAmount; its result seeds the editable received-amount
	 * field.
	 */
	private String getRecived() {
		float allPrice=0;
		for(int i=0;i<printInfo.ProductList.size();i++){
			String price=printInfo.ProductList.get(i).RecivedAmount;
			if(price.equals(""))continue;
			float mp=Float.parseFloat(price);
			allPrice+=mp;
		}
		return String.valueOf(allPrice);
	}
	/**
	 * Delete action for one row. The index is found by reference in lsviews at click time because
	 * earlier deletions shift the positions of later rows.
	 */
	class DelonClk implements OnClickListener{
		
		
		private View Layview;

		public DelonClk(View view) {
			Layview=view;
		}

		@Override
		public void onClick(View v) {
			int pp=0;
			for(int j=0;j<lsviews.size();j++){
				if(Layview==lsviews.get(j))pp=j;
			}
			final int p=pp;
			final MyAlertDialog dialog = new MyAlertDialog(DyckdAdd.this);
			dialog.setTitle("删除");
			// The confirmation names the product at that index, which matches the row because both
			// lists share indices.
			dialog.setMessage("确定要删除  " + printInfo.ProductList.get(pp).ProductName + "?");
			dialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							container.removeView(Layview);
							lsviews.remove(p);
							// Removing from both lists at the same index keeps them aligned.
							printInfo.ProductList.remove(p);
							// Totals and the received-amount field are recomputed from the
							// remaining lines after removal.
							tv_hj.setText("合计金额："+getAllPrice());
							edt_shishou.setText(getRecived());
							if (dialog.isShowing())
								dialog.dismiss();
						}
					});

			dialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog.isShowing())
								dialog.dismiss();
						}
					});
			dialog.show();
		}
		
	}
	
	/**
	 * Fetches the customer and payment-method lists and wires the customer chooser and payment
	 * spinner. Any exception during the request becomes a null result, which onPostExecute reports
	 * as a timeout.
	 */
	class MTallcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		
		private LoadingDialog progressDialog;
		
		@Override
		protected MessageResponse doInBackground(MessageRequest... request) {
			try {
				MessageRequest req=(MessageRequest)request[0];
				MessageResponse resp = MyHttpReq.GetReturnMsg(req, DyckdAdd.this);
				return resp;
			} catch (Exception ex) {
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
					ShowDialog.showAlert(DyckdAdd.this, "访问超时！请重试！");
					return;
				}
				// The response's success flag is the string "true"; any other value shows the
				// server message.
				if (!result.success.equals("true")) {
					ShowDialog.showAlert(DyckdAdd.this, result.message);
					return;
				}
				
				// On success, the message field holds a JSON object with both lists.
				PrintCkdDicList cusList=gson.fromJson(result.message, PrintCkdDicList.class);
				final List<DicInfo> JsfsList=cusList.JsfsList;
				final List<DicInfo> CusList=cusList.CusList;

				
				String[] arr_kh=new String[CusList.size()];
				for(int i=0;i<CusList.size();i++)
					arr_kh[i]=CusList.get(i).Name;
				
				String[] jsfs_arr=new String[JsfsList.size()];
				for(int i=0;i<JsfsList.size();i++)
					jsfs_arr[i]=JsfsList.get(i).Name;
				
				// The payment spinner lists method names in the same order as JsfsList, so a
				// spinner position indexes JsfsList directly.
				SpinnerAdapter adp = new ArrayAdapter<String>(DyckdAdd.this,R.layout.spine_item_tv, jsfs_arr);
				
				// The shared key Tj_kh is cleared before the customer chooser opens and read when
				// it is dismissed. Empty means nothing was picked; otherwise it holds a DicInfo as
				// JSON, which becomes cykh. Clearing it again keeps the choice from being reused
				// on the next opening.
				spine_kehu.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonMethod_Share.setToShare(DyckdAdd.this, "Tj_kh", "");
						Choicekh_Dialog dialog1=new Choicekh_Dialog(DyckdAdd.this, CusList);
						dialog1.show();
						dialog1.setOnDismissListener(new OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								try{
									String SM_yuangong=CommonMethod_Share.getFrShare(DyckdAdd.this, "Tj_kh");
									if(SM_yuangong.equals(""))return;
									DicInfo cykh= gson.fromJson(SM_yuangong, DicInfo.class);
									DyckdAdd.this.cykh=cykh;
									spine_kehu.setText(cykh.Name);
									CommonMethod_Share.setToShare(DyckdAdd.this, "Tj_kh", "");
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
							
						});
					
										
					}
				});
				dyckd_add_spine_jsfs.setAdapter(adp);
				// A Spinner reports its initial selection too, so with a non-empty list myjsfs is
				// normally set to the first method without user action.
				dyckd_add_spine_jsfs.setOnItemSelectedListener(new OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						myjsfs=JsfsList.get(pos);
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			// Cancelling the loading dialog cancels the task.
			progressDialog = new LoadingDialog(DyckdAdd.this);
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								MTallcykh.this.cancel(true);
								
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	//获取产品
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		
		LoadingDialog progressDialog;
		@Override
		protected MessageResponse doInBackground(MessageRequest... request) {
			try {
				MessageRequest req=(MessageRequest)request[0];
				MessageResponse resp = MyHttpReq.GetReturnMsg(req, DyckdAdd.this);
				return resp;
			} catch (Exception ex) {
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
					ShowDialog.showAlert(DyckdAdd.this, "访问超时！请重试！");
					return;
				}
				if (!result.success.equals("true")) {
					ShowDialog.showAlert(DyckdAdd.this, result.message);
					return;
				}
				Type t = new TypeToken<List<CycpInfo>>() {}.getType();
				final List<CycpInfo> list = gson.fromJson(result.message, t);
				String[] arr2=new String[list.size()];
				for(int i=0;i<list.size();i++)
					arr2[i]=list.get(i).FName;
				SpinnerAdapter adp2 = new ArrayAdapter<String>(DyckdAdd.this,R.layout.spine_item_tv, arr2);
				// The same shared-key pattern as the customer chooser, using Tj_Gjcp; a pick sets
				// tempCycp and the button label.
				spine_cp.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommonMethod_Share.setToShare(DyckdAdd.this, "Tj_Gjcp", "");
						Choicecp_Dialog dialog=new Choicecp_Dialog(DyckdAdd.this, list);
						dialog.show();
						dialog.setOnDismissListener(new OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								try{
									String Tj_Gjcp=CommonMethod_Share.getFrShare(DyckdAdd.this, "Tj_Gjcp");
									if(Tj_Gjcp.equals(""))return;
									CycpInfo tj_gjcp= gson.fromJson(Tj_Gjcp, CycpInfo.class);
									tempCycp=tj_gjcp;
									spine_cp.setText(tj_gjcp.FName);
									CommonMethod_Share.setToShare(DyckdAdd.this, "Tj_Gjcp", "");
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
							
						});
					
										
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(DyckdAdd.this);
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								MTallcycp.this.cancel(true);
								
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
 * Posts the order. On success it asks whether to print: "no" closes the activity, and "yes" locks
 * the form and prints.
 */
class DyddReq extends AsyncTask<MessageRequest, Integer, MessageResponse>{
	private LoadingDialog progressDialog;
	@Override
	protected MessageResponse doInBackground(MessageRequest ... request) {
		try {
			MessageRequest req=(MessageRequest)request[0];
			MessageResponse resp = MyHttpReq.GetReturnMsg(req, DyckdAdd.this);
			return resp;
		} catch (Exception ex) {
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
				ShowDialog.showAlert(DyckdAdd.this, "访问超时！请重试！");
				return;
			}
			if (!result.success.equals("true")) {
				ShowDialog.showAlert(DyckdAdd.this, result.message);
				return;
			}
			
			ShowDialog.showToast(DyckdAdd.this, "保存成功");
				final MyAlertDialog dialog=new MyAlertDialog(DyckdAdd.this);
				dialog.setMessage("是否打印");
				dialog.setPositiveButton("是", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// After a save, btn_add is rebound to reprinting, so the same order cannot
						// be submitted again from it.
						btn_add.setText("重新打印");
						btn_add.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								pringNow();
							
							}

							
						});
						// Hides every row's delete button and disables the customer, payment,
						// add-product and remark controls, so the printed receipt matches the
						// saved order.
						for(View mv:lsviews){
							Button dyckd_add_itme_btn_del=(Button) mv.findViewById(R.id.dyckd_add_itme_btn_del);
							dyckd_add_itme_btn_del.setVisibility(View.INVISIBLE);
						}
						spine_kehu.setEnabled(false);
						dyckd_add_spine_jsfs.setEnabled(false);
						btn_tjcp.setVisibility(View.INVISIBLE);
						edt_beizhu.setEnabled(false);
						pringNow();
						dialog.dismiss();
					}
					
					//打印
					private void pringNow() {
						try {
							bluetoothService = BluetoothService.getBluetoothService(getApplicationContext());
							bluetoothService.openBluetooth(DyckdAdd.this);
							/*查询是否连接蓝牙设备，未连接则连接上;
								有数据要发送则发送数据至蓝牙设备;*/
							UserInfo login_resp = gson.fromJson(CommonMethod_Share.getFrShare(DyckdAdd.this, "Login_Resp"), UserInfo.class);
							bluetoothService.sendData = CommonMethod_1.getPrint(printInfo, login_resp.FName);
							if(!bluetoothService.isOpen()){
								ShowDialog.showAlert(DyckdAdd.this, "请打开蓝牙设备");
								return;
							}
							if(bluetoothService.successBluetoothDevice == null){
								bluetoothService.searchDevices(progressDialog, DyckdAdd.this);
								
							}else{
								bluetoothService.print(progressDialog, DyckdAdd.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Declining to print ends the activity, since the order is already saved.
				dialog.setNegativeButton("否", new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	@Override
	protected void onPreExecute() {
		
		try {
			// Unlike the fetch tasks, the dialog is created inside the try block.
			progressDialog = new LoadingDialog(DyckdAdd.this);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							DyddReq.this.cancel(true);
							
						}
					});
			progressDialog.setMsg("正在提交数据...");
			progressDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
}
	
	 /**
	  * Set on the first print and reused on reprint.
	  */
	 BluetoothService bluetoothService;
	
	

	
	/**
	 * Empty; onCreate calls it before the view setup.
	 */
	private void initVariable() {}


}
