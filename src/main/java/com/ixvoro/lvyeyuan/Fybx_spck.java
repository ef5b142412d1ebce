/*
 * Fetches one list of expense claim forms from the server and lets the user open each entry's
 * detail screen. onCreate reads the "type", "tpid" and "fmlsit" extras, sets up the views, and
 * starts an MTsdaks task. That task shows a cancelable loading dialog, posts a GetUseList request,
 * then parses the JSON reply. It builds travel or business entries depending on "type" and binds
 * them to the ListView. The item click handler reads from the same explist1/explist2 fields that
 * the task fills.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Fybx_ccrzAdapter;
import com.ixvoro.lvyeyuan.adapter.Fybx_ywfyAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.ExpensesBusinessInfo;
import com.ixvoro.lvyeyuan.message.ExpensesTravelInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

//费用报销-已使用报销单列表（type 1：出差日志，其他：业务费用）
public class Fybx_spck extends ActivityBase implements OnClickListener{

	private ListView main_list;
	private String type;
	private String tpid,fmlsit;
	MTsdaks mTsdaks;
	
	private Gson gson;
	private LoadingDialog progressDialog;
	private LinearLayout lin_time;
	UserInfo uInfo;

	boolean one = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fybx);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView textView = (TextView) findViewById(R.id.tv_title_show);

		// The caller must supply the "type" extra, because equals is called on it directly. It
		// picks the title, the JSON element type and the detail screen to open.
		type = getIntent().getStringExtra("type");
		tpid = getIntent().getStringExtra("tpid");
		fmlsit = getIntent().getStringExtra("fmlsit");
		
		if(type.equals("1")){
			textView.setText("出差日志报销单");
		}else if(type.equals("2")){
			textView.setText("业务费用报销单");
		}

		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		initData();
	}

	/**
	 * The adapters exist before any data arrives, so onPostExecute only has to reset their data
	 * and attach them.
	 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		travelAdapter = new Fybx_ccrzAdapter(Fybx_spck.this);
		businessAdapter = new Fybx_ywfyAdapter(Fybx_spck.this);
	}

	private void initView() {
		lin_time = (LinearLayout) findViewById(R.id.lin_time);
		// The shared fybx layout's time row is hidden on this screen.
		lin_time.setVisibility(View.GONE);

		main_list = (ListView) findViewById(R.id.main_list);
	}
	private void initListener() {
		main_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes explist1 or explist2, which onPostExecute replaces with the
				// parsed list. Any exception from get or toJson is caught below, so a bad index
				// only prints a stack trace.
				if (type.equals("1")) {
					try {
						Intent intent = new Intent(Fybx_spck.this, Fybx_ccrz_xq.class);
						intent.putExtra("pd", "已使用");
						// The whole entry goes to the detail screen as JSON in "detail". The
						// travel case also sends TravelDate as "cctime".
						intent.putExtra("detail", gson.toJson(explist1.get(position)));
						intent.putExtra("cctime",explist1.get(position).TravelDate);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(type.equals("2")){
					try {
						Intent intent = new Intent(Fybx_spck.this, Fybx_ywfy_xq.class);
						intent.putExtra("pd", "已使用");
						intent.putExtra("detail", gson.toJson(explist2.get(position)));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initData() {
		uInfo = gson.fromJson(CommonMethod_Share.getLogin_Resp(this),UserInfo.class);
		MessageRequest req = new MessageRequest("expenses/expenses.asmx/GetUseList");

		// Both parameters come unchanged from the intent extras, so a missing extra adds a null
		// value.
		req.add("Number",tpid);
		req.add("FormList",fmlsit);
		
		mTsdaks = new MTsdaks();
		// execute runs onPreExecute on the UI thread first, so the loading dialog is already
		// showing before the request is sent.
		mTsdaks.execute(req);

	}
	
	List<ExpensesTravelInfo> explist1 = new ArrayList<ExpensesTravelInfo>();
	List<ExpensesBusinessInfo> explist2 = new ArrayList<ExpensesBusinessInfo>();
	Fybx_ccrzAdapter travelAdapter;
	Fybx_ywfyAdapter businessAdapter;
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * Loads the list off the UI thread. The result goes to the UI thread in onPostExecute, which
	 * dismisses the dialog and fills the list.
	 */
	class MTsdaks extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Fybx_spck.this);
			} catch (Exception ex) {
				// Every failure, whether network, parsing or anything else, becomes null here, and
				// onPostExecute reports all of them as a timeout.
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
					ShowDialog.showAlert(Fybx_spck.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					
					// RESULT_OK is set whenever the server reports success, even if the list turns
					// out to be empty.
					setResult(RESULT_OK);
					
					// 返回"[]"表示空列表
					if(result.message.length()==2){
						
						ShowDialog.showToast(Fybx_spck.this,"无未使用报销单!");
						
					}else{
						
						if (type.equals("1")) {
							// The anonymous TypeToken subclass keeps the generic
							// List<ExpensesTravelInfo> type, so Gson builds typed elements instead
							// of maps.
							explist1 = gson.fromJson(result.message,new TypeToken<List<ExpensesTravelInfo>>() {}.getType());
							travelAdapter.resetData(explist1);
							main_list.setAdapter(travelAdapter);
						} else {
							// Every type other than "1" is parsed as business entries.
							explist2 = gson.fromJson(result.message,new TypeToken<List<ExpensesBusinessInfo>>() {}.getType());
							businessAdapter.resetData(explist2);
							main_list.setAdapter(businessAdapter);
						}
						
					}
				} else {
					ShowDialog.showAlert(Fybx_spck.this, result.message);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task with interruption. AsyncTask then
						// calls onCancelled instead of onPostExecute, so the list is left
						// unchanged.
						mTsdaks.cancel(true);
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
