/*
 * Lets the user pick one person, starting from their saved people list and optionally searching by
 * name or department, and returns that person's name and ID to the caller. onCreate runs a CmReq
 * task for the CommonPerson list. The search button runs a CMSerach task for SearchPerson, but
 * only once the box holds text. Both tasks replace wdListAdapter with a new adapter, so whichever
 * finishes last decides the rows shown and the checkedList that submit reads. Submit returns the
 * first checked person under staffsprname and staffsprid.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.KMandCM_StaffAdapter;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.StaffInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ChoseMan extends ActivityBase {
	private Gson gson;
	private ListView main_list;
	private EditText et_Contents;
	
	Button btn_wdwh_search;
	/**人员列表***/
	private KMandCM_StaffAdapter wdListAdapter;
	Button btn_Submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 设置为自定义样式
		setContentView(R.layout.activity_chose_man);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title); // 添加自定义标题栏
		
		TextView title = (TextView) findViewById(R.id.tv_title_show);
		title.setText("人员选择");
		CommonMethod_1.initTitle(this);
		// The title-bar button comes from CommonMethod_1 and is assigned before initListener,
		// which attaches the submit handler to it.
		btn_Submit= CommonMethod_1.initButtonTitle(this);
		btn_Submit.setText("确定");
		btn_Submit.setVisibility(View.VISIBLE);
		
		initVariable();
		initView();
		initListener();
		
		// The saved list loads on open; the search box is used only when the user presses search.
		initData();
	}
	
	/**
	 * 初始化变量
	 * 
	 * */
	private void initVariable() {
		gson = new Gson();
	}
	
	/**
	 * 初始化控件
	 * 
	 * */
	private void initView() {
		main_list = (ListView) findViewById(R.id.lv_wdwh_list);
		btn_wdwh_search = (Button) findViewById(R.id.btn_wdwh_search);
		et_Contents = (EditText) findViewById(R.id.et_contents);
	}
	
	/**
	 * 初始化监听
	 * 
	 * */
	private void initListener() {
		btn_Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChoseMan.this, Xjsp.class);
				
				// No row click listener is set on this screen, so checkedList is filled only
				// through the adapter; if nothing is picked, the user is prompted to pick.
				if (wdListAdapter == null || wdListAdapter.checkedList.isEmpty()) {
					ShowDialog.showAlert(ChoseMan.this, "请选择人员");
					return;
				}
				// Only element 0 of checkedList is returned, so with several people checked the
				// rest are dropped. The Xjsp target plays no part, since setResult only hands the
				// extras to the caller.
				intent.putExtra("staffsprname", wdListAdapter.checkedList.get(0).PersonName);
				intent.putExtra("staffsprid", wdListAdapter.checkedList.get(0).PersonID);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}); 

		/**
		 * 查询
		 * */
		btn_wdwh_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadData();
			}
		});
		
	}
	
	private void initData() {
		MessageRequest msgList = new MessageRequest(
				"coordination/coordination.asmx/CommonPerson");
		msgList.add("UserID", CommonMethod_Share.getUserId(this));
		new CmReq().execute(msgList);
	}
	
	/**
	 * 如果搜索框为空提示输入，不为空上传数据
	 * 
	 * 
	 * */
	private void uploadData() {
		// An empty box stops here with a prompt instead of sending an empty searchName.
		if (CommonMethod_1.getStrFrEdit(et_Contents).toString().isEmpty()) {
			ShowDialog.showAlert(this, "请输入姓名或部门");
		} else {
			MessageRequest messageRequest = new MessageRequest(
					"coordination/coordination.asmx/SearchPerson");
			messageRequest.add("searchName", CommonMethod_1.getStrFrEdit(et_Contents));
			new CMSerach().execute(messageRequest);
		}
	}
	
	/**
	 * 搜索人员列表
	 * */
	class CMSerach extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception from the request becomes null, which onPostExecute reports as a
				// timeout.
				return MyHttpReq.GetReturnMsg(params[0], ChoseMan.this);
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
				// Dismissed first so the loading dialog closes even when parsing below throws into
				// the catch.
				progressDialog.dismiss();

				if (null == result) {
					ShowDialog.showAlert(ChoseMan.this, "访问超时！请重试！");
				} else {
					// Only the exact string "true" counts as success; any other value shows
					// message as the error text.
					if (result.success.equals("true")) {
						// 返回空数组 "[]" 时无结果
						if (result.message.length() == 2) {
							ShowDialog.showAlert(ChoseMan.this, "查询无结果");
						}else{
							List<StaffInfo> historyResults = gson.fromJson(
									result.message,
									new TypeToken<List<StaffInfo>>() {
									}.getType());
							// The search result replaces the adapter built by CmReq, so the saved
							// list and any ticks held by that adapter are no longer what submit
							// reads.
							wdListAdapter = new KMandCM_StaffAdapter(
									ChoseMan.this, historyResults);
							
							main_list.setAdapter(wdListAdapter);
						}

					} else {
						ShowDialog.showAlert(ChoseMan.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(ChoseMan.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							// Backing out only closes the dialog; the request keeps running and
							// its result still replaces the list.
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	class CmReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], ChoseMan.this);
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
				// Dismissed first so the dialog closes even if parsing below throws.
				progressDialog.dismiss();

				if (null == result) {
					ShowDialog.showAlert(ChoseMan.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {

						// No "[]" check here, unlike CMSerach: an empty saved list parses to an
						// empty adapter without the 查询无结果 alert.
						List<StaffInfo> historyResults = gson.fromJson(
								result.message,
								new TypeToken<List<StaffInfo>>() {
								}.getType());
						wdListAdapter = new KMandCM_StaffAdapter(
								ChoseMan.this, historyResults);
						// If a search already finished, this later result replaces it with the
						// saved list again.
						main_list.setAdapter(wdListAdapter);

					} else {
						ShowDialog.showAlert(ChoseMan.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(ChoseMan.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
