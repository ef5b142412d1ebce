/*
 * Shows a list of statistics records that arrive as JSON in the "Dqtjjg" intent extra, sorted by
 * numeric Amount, and lets the user open details for one record. onCreate sets up the title bar
 * with a sort button, then runs initVariable, initView, initListener and initData in that order,
 * because the later steps use the button, adapter and list view created by the earlier ones. The
 * sort button parses the same extra again and switches between the two comparators. Tapping a row
 * sends a per-customer request through QueryDetailTask. Its result either raises an alert or
 * starts Dqckd_xiangqing with the response text.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Ckdtj_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.Dqtjjginfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Dqckdtj_list extends ActivityBase implements View.OnClickListener {
	private ListView tjjg;
	/**
	 * Starts at 0, so the first click takes the else branch in onClick and switches to ascending
	 * order. After that it alternates between 1 (ascending) and 2 (descending).
	 */
	int sortOrder;
	/**
	 * Holds the records in the order they are displayed. uploadData indexes it with
	 * selectedPosition, so it must stay in step with what the adapter shows.
	 */
	List<Dqtjjginfo> list;
	private Ckdtj_Adapter dataAdapter;
	QueryDetailTask queryDetailTask;
	private LoadingDialog progressDialog;
	private int selectedPosition;
	private Gson gson;
	private Button btn_commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dqckdtj_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView titleView = (TextView) findViewById(R.id.tv_title_show);
		titleView.setText("大区出库单统计结果");
		
		CommonMethod_1.initTitle(this);
		btn_commit=CommonMethod_1.initButtonTitle(this);
		btn_commit.setText("排序：↓");
		btn_commit.setVisibility(View.VISIBLE);
		
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		dataAdapter = new Ckdtj_Adapter(this);
	}

	private void initView() {
		tjjg = (ListView) findViewById(R.id.dqckdtj_listview);
	}

	private void initListener() {
		btn_commit.setOnClickListener(this);
		tjjg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int selected, long arg3) {
				// Stored before the check so that uploadData can read the row index.
				selectedPosition = selected;
				// When the "zhi" extra equals "1", rows cannot be opened. The extra must be
				// present, or calling toString here throws.
				if(getIntent().getStringExtra("zhi").toString().equals("1")){
					return;
				}
				uploadData();
			}
		});
	}

	private void initData() {
		Type listType = new TypeToken<List<Dqtjjginfo>>() {
		}.getType();
		list = gson
				.fromJson(getIntent().getStringExtra("Dqtjjg"), listType);
		// The initial order is descending, which matches the "↓" label set in onCreate.
		Collections.sort(list, new NodeIDComparator2());
		dataAdapter.resetData(list);
		tjjg.setAdapter(dataAdapter);
	}
	/**
	 * Sorts by Amount in descending order: returning -1 when the first amount is larger puts it
	 * first, so amounts "5", "12", "3" sort to 12, 5, 3. Amount is parsed with Double.parseDouble,
	 * so a null or non-numeric value throws and stops the sort.
	 */
	public static class NodeIDComparator2 implements Comparator {  
        public int compare(Object object1, Object object2) {// 实现接口中的方法  
            Dqtjjginfo p1 = (Dqtjjginfo) object1; // 强制转换  
            Dqtjjginfo p2 = (Dqtjjginfo) object2;  
            double one =Double.parseDouble(p1.Amount);
            double two =Double.parseDouble(p2.Amount);
            return one > two ?-1 : (one==two?0:1); // 比较  
        }  
    }  
	/**
	 * Ascending counterpart of NodeIDComparator2: amounts "5", "12", "3" sort to 3, 5, 12.
	 */
	public static class NodeIDComparator1 implements Comparator {  
        public int compare(Object object1, Object object2) {// 实现接口中的方法  
            Dqtjjginfo p1 = (Dqtjjginfo) object1; // 强制转换  
            Dqtjjginfo p2 = (Dqtjjginfo) object2;  
            double one =Double.parseDouble(p1.Amount);
            double two =Double.parseDouble(p2.Amount);
        	
            return one < two ?-1 : (one==two?0:1); // 比较  
        }  
    }  
	@Override
	public void onClick(View v) {
		if(v==btn_commit){
			if(sortOrder==1){
				sortOrder=2;
				btn_commit.setText("排序：↓");
				// Each toggle parses the original JSON again instead of re-sorting the current
				// list, so both orders start from the same source data.
				Type listType = new TypeToken<List<Dqtjjginfo>>() {
				}.getType();
				list = gson
						.fromJson(getIntent().getStringExtra("Dqtjjg"), listType);
				Collections.sort(list, new NodeIDComparator2());
				dataAdapter.resetData(list);
				tjjg.setAdapter(dataAdapter);
			}else{
				sortOrder=1;
				btn_commit.setText("排序：↑");
				Type listType = new TypeToken<List<Dqtjjginfo>>() {
				}.getType();
				list = gson
						.fromJson(getIntent().getStringExtra("Dqtjjg"), listType);
				Collections.sort(list, new NodeIDComparator1());
				dataAdapter.resetData(list);
				tjjg.setAdapter(dataAdapter);
			}
			
		}
		
	}
	/**
	 * Builds the detail query from three sources: the logged-in user stored under "Login_Resp",
	 * the user and date range passed in this activity's extras, and the ID of the tapped record.
	 */
	private void uploadData() {
		UserInfo USER = gson.fromJson(
				CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest ask = new MessageRequest("K3/CkSk.asmx/GetCkStatByCustomerProduct");
		ask.add("accountid",USER.AccountID);
		ask.add("userid",getIntent().getStringExtra("userid")); 
		ask.add("roleid",CommonMethod_Share.getUserRole(myActivity).RoleID);
		ask.add("startdate",getIntent().getStringExtra("startdate"));
		ask.add("enddate",getIntent().getStringExtra("enddate"));
		// list must be the same sorted list the adapter shows, or the request carries another
		// row's customer ID.
		ask.add("customerid",list.get(selectedPosition).ID);
		queryDetailTask = new QueryDetailTask();
		queryDetailTask.execute(ask);
 		
	}

	class QueryDetailTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		protected MessageResponse doInBackground(MessageRequest... requests) {
			try {
				return MyHttpReq.GetReturnMsg(requests[0],
						Dqckdtj_list.this);
			} catch (Exception e) {
				// Any exception, not only a timeout, comes back as null, and onPostExecute reports
				// it with the timeout alert.
				return null;
			}
		}
		
		
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Dqckdtj_list.this, "访问超时！请重试！");
					return;
				}
				if (result.success.equals("true")) {
					// A success message of exactly two characters is treated as an empty result:
					// it shows the no-results alert and no details screen opens.
					if(result.message.length()==2){
						ShowDialog.showAlert(Dqckdtj_list.this, "查询无结果");
					}else{
						Intent intent = new Intent(Dqckdtj_list.this,
								Dqckd_xiangqing.class);
						// The raw response text is passed on unchanged for the next activity to
						// use.
						intent.putExtra("Dqxq",result.message);
						startActivity(intent);
						}
				} else {
					ShowDialog.showAlert(Dqckdtj_list.this, result.message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		
		protected void onPreExecute() {
			try {
				// Cancelling the loading dialog cancels the task. AsyncTask then calls onCancelled
				// instead of onPostExecute, so no alert or navigation follows.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								queryDetailTask.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
