/*
 * Loads the user's frequently used people from the server and lets them pick one as approver,
 * returning that person's name, ID and department to the caller. initData sends a CommonPerson
 * request through KmReq, whose onPostExecute builds the single-choice adapter. People picked in
 * Chooseuser (request 1002) are added to that adapter, and a long press deletes a person and
 * reloads the list. The adapter's checkedList is the selection state that the row taps change and
 * the submit button reads.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.KMandCM_StaffAdapterSingle;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.StaffInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Choosespr extends ActivityBase {
	Button btn_Submit;
	private ListView main_list;
	private KMandCM_StaffAdapterSingle staffAdapter;
	private Gson gson = new Gson();
	private String type;
	private String titlename;
	private List<String> listData;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_choosespr);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.choosespr_title);
		TextView txt_title_show = (TextView) findViewById(R.id.tv_title_show);
		Button btn_title_queding = (Button) findViewById(R.id.btn_title_queding);
		btn_title_queding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1002 ties this launch to the branch in onActivityResult that adds
				// the returned people to the list.
				Intent intent = new Intent(Choosespr.this, Chooseuser.class);//编辑个人常用人
				startActivityForResult(intent, 1002);
			}
		});
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		titlename = intent.getStringExtra("title");
		txt_title_show.setText(titlename);
		CommonMethod_1.initTitle(this);
		btn_Submit = CommonMethod_1.initButtonTitle(this);
		btn_Submit.setText("确定");
		btn_Submit.setVisibility(View.VISIBLE);
		// initView must set main_list before initListener attaches handlers to it, and btn_Submit
		// is already assigned above; initData runs last because its response replaces the adapter.
		initVariable();
		initView();
		initListener();
		initData();
	}
	private void initVariable() {
	}
	private void initView() {
		main_list = (ListView) findViewById(R.id.km_listview);
		main_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	private void initListener() {
	
		btn_Submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The adapter exists only after KmReq succeeds or onActivityResult creates it,
					// so a tap before then does nothing.
					if (staffAdapter == null
							|| staffAdapter.checkedList == null)
						return;
					if (staffAdapter.checkedList.size() > 0) {
						// Only a single checked entry is returned; its PersonName, PersonID and
						// FDepartmentFullName go out as staffsprname, staffsprid and staffsprbm
						// with RESULT_OK.
						if (staffAdapter.checkedList.size() == 1) {
							Intent intent = new Intent();
							intent.putExtra("staffsprname",
									staffAdapter.checkedList.get(0).PersonName);
							intent.putExtra("staffsprid",
									staffAdapter.checkedList.get(0).PersonID);
							intent.putExtra("staffsprbm",
									staffAdapter.checkedList.get(0).FDepartmentFullName);
							setResult(RESULT_OK, intent);
							finish();
						} else
							ShowDialog.showToast(
									Choosespr.this, "只能选择一个审批人！");
					} else
						ShowDialog.showToast(Choosespr.this, "请先选择审批人！");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//单选操作
		main_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a checked row unchecks it, and tapping another row clears the selection
				// first, so checkedList holds at most one entry. For example, with rows A and B:
				// tap A gives [A], tap B gives [B], tap B again gives [].
				if (staffAdapter.checkedList.contains(staffAdapter.listData
						.get(arg2))) {
					staffAdapter.checkedList.remove(staffAdapter.listData
							.get(arg2));
				} else {
					staffAdapter.checkedList.clear();
					staffAdapter.checkedList.add(staffAdapter.listData
							.get(arg2));
				}
				staffAdapter.notifyDataSetChanged();
			}
		});
		main_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The pressed entry is captured before the dialog opens, and the positive
						// button sends its PersonID to setDelUesr.
						final StaffInfo staffInfo = staffAdapter.getItem(position);
						ShowDialog.showTwoBtn(myActivity, "温馨提示",
								"确定删除" + staffAdapter.listData.get(position).PersonName
								+ "吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec()
										{
									public void Clickneg() {
								  }
							public void Clickpos() {
							setDelUesr(staffInfo.PersonID);
					 }
				});
				// Returning true consumes the long press, so the item click handler does not also
				// toggle the selection.
				return true;
		}
	});
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("--------result", requestCode + "|" + resultCode);
		if (resultCode == RESULT_OK && requestCode == 1002)// 启动Activity的请求值
		{
			//新增常用人成功 将返回的联系人加载到当前页面
			String returnJson = data.getStringExtra("listjson");
			// Only non-empty JSON is parsed, and the TypeToken lets Gson build StaffInfo elements
			// rather than untyped maps.
			if (returnJson.length() > 0) {
				List<StaffInfo> listStaffInfo = gson.fromJson(returnJson,
						new TypeToken<List<StaffInfo>>() {}.getType());
				// If no list has loaded yet, a new adapter is built from the returned people.
				// Otherwise they are appended to the existing entries without any duplicate check.
				if (staffAdapter == null) {
					staffAdapter = new KMandCM_StaffAdapterSingle(
							Choosespr.this, listStaffInfo);
					main_list.setAdapter(staffAdapter);
				} else {
					staffAdapter.listData.addAll(listStaffInfo);
					staffAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	private void initData()
	{
		MessageRequest MessReq = new MessageRequest(
				"coordination/coordination.asmx/CommonPerson");
		MessReq.add("UserID", CommonMethod_Share.getUserId(this));
		new KmReq().execute(MessReq);
  }
	private void setDelUesr(String PersonId)
	{
		MessageRequest MessReq = new MessageRequest(
				"coordination/coordination.asmx/CommonPersonDelete");
		MessReq.add("UserId", CommonMethod_Share.getUserId(myActivity));
		MessReq.add("PersonId", PersonId);
		// After a successful delete, initData fetches the list again so the removed person
		// disappears from the screen.
		new MyAsyncTask(myActivity, true){
		@Override protected void onSuccess(String result) { 
		ShowDialog.showToast(myActivity, "删除成功！");
		initData();
		}
		@Override 
		protected void onError() {
		}
		}.execute(MessReq);
	}
	// 请求联系人列表框的数据
	class KmReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception during the request turns into null, which onPostExecute reports as
				// a timeout.
				return MyHttpReq.GetReturnMsg(params[0], Choosespr.this);
			} catch (Exception e) {
			}
			return null;
		}
		protected void onCancelled() {
			super.onCancelled();
		}
		protected void onPostExecute(MessageResponse mr) {
			try {
				progressDialog.dismiss();
				if (mr == null)
					ShowDialog.showAlert(Choosespr.this, "访问超时！请重试！");
				else if (mr.success.equals("true")) {
					List<StaffInfo> listData = gson.fromJson(mr.message,
							new TypeToken<List<StaffInfo>>() {
							}.getType());

					// Each successful load replaces the adapter. This discards people added
					// through onActivityResult and the selection held in the old adapter's
					// checkedList.
					staffAdapter = new KMandCM_StaffAdapterSingle(
							Choosespr.this, listData);
					main_list.setAdapter(staffAdapter);
				} else
					ShowDialog.showAlert(Choosespr.this, mr.message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		protected void onPreExecute() {
			try {
				// The dialog is shown on the UI thread before the request and dismissed first in
				// onPostExecute. Cancelling it only closes the dialog; the request keeps running.
				progressDialog = new LoadingDialog(Choosespr.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
