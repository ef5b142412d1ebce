/*
 * Shows a retailer's farmer records, either decoded from a JSON string passed in the launching
 * intent or fetched from the server one page at a time. onCreate reads the extras and sets up the
 * custom title bar, then runs initVariable, initView and initData in that order, because initData
 * and the background task write to the dialog and adapter that the first two create.
 * Pull-to-refresh resets the shared page counter to 1 and replaces the rows. Load-more raises the
 * counter and appends rows, and the counter is stepped back on failure, cancel or an empty page.
 * Tapping a row opens the detail screen, and the add button opens a form whose OK result reloads
 * the data.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerFarmerList;
import com.ixvoro.lvyeyuan.message.T_FarmerRecords;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class DnhListActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener{
	private RefreshSwipeMenuListView rslv;
	private LoadingDialog progressDialog;
	Gson gson;
	/**
	 * When this is null or empty, initData fetches from the server; otherwise it is parsed as a
	 * JSON array of T_FarmerRecords and no request is made.
	 */
	private String dnhlist = "";//大农户列表
	private View wnr;
	/**
	 * Sent as RetailerID with every list request and forwarded to the add screen.
	 */
	private String lssID = "";//零售商id
	private Button btn_left;//返回按钮
	private Button btn_right;//共xxx人按钮
	private TextView tv_add;//新增按钮
	private String tag = "";//来源标记（搜索/新增）
	
	
	private AAComAdapter<T_FarmerRecords> dnhDaAdapter;
	private List<T_FarmerRecords> dnhDaList1 = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, or Android throws;
		// setFeatureInt below then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dnh_list);
		
		Intent intent = getIntent();
		dnhlist = intent.getStringExtra("dnhlist");
		lssID = intent.getStringExtra("lssID");//零售商id
		tag = intent.getStringExtra("tag");
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		tvTitle.setText("大农户档案");
		btn_left.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		// Order matters: initVariable creates progressDialog, which the task shows, and initView
		// creates dnhDaAdapter, which initData fills.
		initVariable();
		initView();
		initData();
	}
	
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	private void initView() {
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_dnhda);
		wnr = findViewById(R.id.view_dnhda);
		tv_add = (TextView) findViewById(R.id.tv_frag2_add);
		// Any other tag, or none, leaves the add button at its layout default.
		if(!TextUtils.isEmpty(tag)){
			if("搜索".equals(tag)){
				tv_add.setVisibility(View.GONE);
			}else if("新增".equals(tag)){
				tv_add.setVisibility(View.VISIBLE);
			}
		}
		tv_add.setOnClickListener(onClick);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		rslv.setEmptyView(wnr);
		dnhDaAdapter = new AAComAdapter<T_FarmerRecords>(this,R.layout.hytxl_list_item, dnhDaList1, false) {
            @Override
            public void convert(AAViewHolder holder, final T_FarmerRecords farmer) {
                TextView tvName = holder.getTV(R.id.tv_hytxl_item_name);
    			TextPaint tp = tvName.getPaint();
    			TextView tvRemark = holder.getTV(R.id.tv_hytxl_item_remark);
    			tp.setFakeBoldText(true);
    			
    			tvName.setText(farmer.RealName);
    			// Only the displayed number is masked; the dial action below uses the full Mobile
    			// value.
    			holder.setText(R.id.tv_hytxl_item_phone, CommonClass.hidePhoneNumber(farmer.Mobile));
    			holder.setText(R.id.tv_hytxl_item_cz, farmer.Village);
    			holder.setText(R.id.tv_hytxl_item_ms, farmer.Mu+"亩");
    			holder.setText(R.id.tv_hytxl_item_bs, farmer.BuyCountAll+"包");
    			// A null or empty remark hides the remark line; otherwise it is shown with the
    			// text.
    			if(TextUtils.isEmpty(farmer.Remark)){
    				tvRemark.setVisibility(View.GONE);
    			}else{
        			tvRemark.setVisibility(View.VISIBLE);
        			tvRemark.setText(farmer.Remark);
    			}
    			
    			LinearLayout llDdh = holder.getLine(R.id.ll_hytxl_item_ddh);//点打电话整行
    			llDdh.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
			        	Uri uri = Uri.parse("tel:"+farmer.Mobile);  
			    		Intent intent = new Intent(Intent.ACTION_DIAL,uri);  
			    		startActivity(intent);
					}});
            }
        };
        rslv.setAdapter(dnhDaAdapter);  
        rslv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one above adapter indices, so position 1 opens item 0;
				// position 0 and anything past the last item are ignored.
				if (position - 1 < 0 || position - 1 >= dnhDaAdapter.getCount()) {
					return;
				}
				Intent intent = new Intent(DnhListActivity.this, DnhXqActivity.class);
				intent.putExtra("farmerID", 	  dnhDaAdapter.getItem(position-1).FarmerID);
				startActivity(intent);
			}
		});
        
	}
	
	
	private void initData() {
		List<T_FarmerRecords> farmers = new ArrayList<T_FarmerRecords>();
		// On a reload from onActivityResult, the JSON branch re-parses the same intent string, and
		// the count comes from the list size rather than from the server's RowCount.
		if(TextUtils.isEmpty(dnhlist)){
			page = 1;
			initGetFarmerList();
		}else{
			farmers = GsonUtil.GsonToList(dnhlist, T_FarmerRecords.class);
			dnhDaAdapter.resetData(farmers);
			btn_right.setText("共"+farmers.size()+"人");
		}
	}

	/**
	 * Holds the most recently started task; the dialog's cancel listener cancels whatever task
	 * this field refers to.
	 */
	GetFarmerList getFarmerList;
	/**
	 * 1-based page number sent with each request. Load-more increments it before the request and
	 * takes it back when a page comes back empty or the request fails.
	 */
	private int page = 1;
	private void initGetFarmerList() {
		// Pages hold up to 200 records, and an empty Keyword is sent with each request.
		MessageRequest msgReq = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerListNew");
		msgReq.add("limit", String.valueOf(200));//200
		msgReq.add("page", String.valueOf(page));
		msgReq.add("Keyword", "");
		msgReq.add("RetailerID", lssID);
		msgReq.add("AppType", "OA");
		msgReq.add("UserId", CommonMethod_Share.getUserId(this));

		getFarmerList = new GetFarmerList();
		getFarmerList.execute(msgReq);
	}
	/**
	 * Runs the list request off the main thread and turns the response into list updates and
	 * page-counter corrections on the main thread.
	 */
	class GetFarmerList extends AsyncTask<MessageRequest,Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msgRes = null;
			try{
				// Any exception becomes null, which onPostExecute reports as a timeout.
				msgRes=MyHttpReq.GetReturnMsg(params[0], DnhListActivity.this);
			}catch(Exception e){
				msgRes = null;
			}
			return msgRes;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Undoes a load-more increment when the dialog cancels the request; the counter is
			// never taken below 1.
			if(page > 1){
				page --;
			}
		}
		
		@Override
		protected void onPostExecute(MessageResponse msgRes) {
			super.onPostExecute(msgRes);
			try{
				progressDialog.dismiss();
				// Ends the list's refresh or load indicator before the result is checked, so it
				// stops on every outcome.
				rslv.complete();
				if(msgRes ==null) { 
					ShowDialog.showAlert(DnhListActivity.this, "访问超时，请重试！");
					if(page > 1){
						page --;
					}
				}else if(msgRes.success.equals("true")){
					RetailerFarmerList thData = GsonUtil.GsonToBean(msgRes.message, RetailerFarmerList.class);
					// Page 1 replaces all rows and shows the server's total RowCount; later pages
					// append. For example, if page 3 comes back empty, page drops to 2, so the
					// next load-more asks for page 3 again.
					if(page == 1){
						btn_right.setText("共"+thData.RowCount+"人");
						dnhDaAdapter.resetData(thData.lstFarmer);
					}else{
						dnhDaAdapter.addData(thData.lstFarmer);
						if(thData.lstFarmer.size() == 0){
							if(page > 1){
								page --;
							}
							ShowDialog.showToast(ActivityBase.myActivity, "无更多内容");	
						}
					}
				}else{
					// A reply that does not report success shows its message and rolls back the
					// page increment.
					ShowDialog.showToast(DnhListActivity.this, msgRes.message);
					if(page > 1){
						page --;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// Cancelling the dialog cancels the task, so AsyncTask calls onCancelled instead
				// of onPostExecute.
				progressDialog.setOnCancelListener(new OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						getFarmerList.cancel(true);
					}
				});
				progressDialog.setMsg("获取大农户列表中...");
				progressDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		initGetFarmerList();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; onPostExecute or onCancelled takes it back if no new
		// rows arrive.
		page ++;
		initGetFarmerList();
	}
	
	OnClickListener onClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The listener is shared, so the clicked view is matched by identity.
			if(v == tv_add){
				//新增大农户
				Intent intent = new Intent(DnhListActivity.this, AddDnhdaActivity.class );
				intent.putExtra("lssID", lssID);
				// The request code 1002 is what onActivityResult matches to reload the list.
				startActivityForResult(intent, 1002);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1002 triggers a reload; other results leave the list
		// unchanged.
		if( resultCode == RESULT_OK ){
			switch(requestCode){
			case 1002:
				initData();
				break;
			}
		}
	}

}
