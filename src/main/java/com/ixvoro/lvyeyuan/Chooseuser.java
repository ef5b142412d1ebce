/*
 * Lets the user search people by the text in the search box, tick several, and hand the ticks back
 * to the calling screen as JSON. onCreate builds the title bar and runs one search straight away
 * with the box's current contents. Each search runs in a CMSerach task whose result replaces
 * staffAdapter, the one piece of state that the row listener and the submit button share. Submit
 * serializes the adapter's checkedList with gson under "listjson", or puts an empty string when
 * nothing is ticked, then finishes.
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
import android.widget.AdapterView;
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
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Chooseuser extends ActivityBase {

	Button btn_Submit;
	private Gson gson;
	private ListView main_list;
	private EditText et_Contents;
	Button btn_wdwh_search;
	/**
	 * 人员列表适配器*/
	private KMandCM_StaffAdapter staffAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 设置为自定义样式
		setContentView(R.layout.activity_chose_user);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title); // 添加自定义标题栏
		
		TextView title = (TextView) findViewById(R.id.tv_title_show);
		title.setText("选择人员");
		CommonMethod_1.initTitle(this);
		// Title-bar button from CommonMethod_1; initListener reads it, so it has to be assigned
		// before initListener runs below.
		btn_Submit = CommonMethod_1.initButtonTitle(this);
		btn_Submit.setText("确定");
		btn_Submit.setVisibility(View.VISIBLE);
		initVariable();
		initView();
		initListener();
		// Searches once on open, sending whatever getStrFrEdit returns for the freshly inflated
		// box.
		uploadData();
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
		// This is the ListView's own choice mode; the people returned come from
		// staffAdapter.checkedList, which the row listener toggles separately from it.
		main_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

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
				Intent intent=new Intent(Chooseuser.this, Xjsp.class);
				// An empty string, not a missing extra, marks nothing picked; Choosezyr's
				// onActivityResult parses only a non-empty value, so returning "" leaves its list
				// unchanged.
				if (staffAdapter != null && staffAdapter.checkedList.size()>0) {
					
				intent.putExtra("listjson", gson.toJson(staffAdapter.checkedList));
				
				}else {
					intent.putExtra("listjson", "");
				}
		    // The Xjsp target set on the intent plays no part here: setResult only delivers the
		    // extras to the activity that started this one for a result.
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

		/**
		 * listview项点击
		 * 
		 * */
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row toggles it: a person already in checkedList is removed, otherwise
				// added. If no search has returned yet, staffAdapter is null here.
				if (staffAdapter.checkedList
						.contains(staffAdapter.listData.get(position))) {
					staffAdapter.checkedList
							.remove(staffAdapter.listData.get(position));
				} else {
					staffAdapter.checkedList.add(staffAdapter.listData
							.get(position));
				}
				staffAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 按搜索框内容查询人员
	 * 
	 * 
	 * */
	private void uploadData() {
			// No empty-box check is made, unlike ChoseMan, so an empty searchName is sent as is.
			MessageRequest messageRequest = new MessageRequest(
					"coordination/coordination.asmx/SearchPerson");
			messageRequest.add("searchName",
					CommonMethod_1.getStrFrEdit(et_Contents));
			new CMSerach().execute(messageRequest);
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
				return MyHttpReq.GetReturnMsg(params[0], Chooseuser.this);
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
				// Dismissed first so the loading dialog closes even when parsing below throws and
				// ends in the catch.
				progressDialog.dismiss();

				if (null == result) {
					ShowDialog.showAlert(Chooseuser.this, "访问超时！请重试！");
				} else {
					// success arrives as text, so only the exact string "true" counts; anything
					// else shows message as the error.
					if (result.success.equals("true")) {
						// 返回空数组 "[]" 时无结果
						if (result.message.length() == 2) {
							ShowDialog.showAlert(Chooseuser.this, "查询无结果");
						}else{
							List<StaffInfo> historyResults = gson.fromJson(
									result.message,
									new TypeToken<List<StaffInfo>>() {
									}.getType());
							// Each successful search builds a new adapter, so staffAdapter, and
							// the checkedList that submit reads from it, now refer to the new
							// result set.
							staffAdapter = new KMandCM_StaffAdapter(
									Chooseuser.this, historyResults);
							
							main_list.setAdapter(staffAdapter);
						}

					} else {
						ShowDialog.showAlert(Chooseuser.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Chooseuser.this);
				// Backing out of the loading dialog only closes it; the task keeps running and
				// onPostExecute still updates the list.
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
