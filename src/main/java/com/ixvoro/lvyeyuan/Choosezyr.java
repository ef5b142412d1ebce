/*
 * Shows the user's saved people list from the CommonPerson request, lets them tick several, add
 * more through Chooseuser, or delete one by long press, and returns the ticked people as
 * comma-joined IDs and names. initData runs a KmReq task whose result becomes staffAdapter. The
 * title button starts Chooseuser with request code 1000, and onActivityResult merges the JSON it
 * sends back into the same adapter. A confirmed long press runs DeleteCommonPerson, which on
 * success calls initData again to reload. Submit reads staffAdapter.checkedList and finishes with
 * staffzyrid and staffzyrname.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.KMandCM_StaffAdapter;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.StaffInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Choosezyr extends ActivityBase {

	private Gson gson = new Gson();
	private ListView main_list;
	Button btn_Submit;
	/**
	 * 知喻人员列表适配器
	 */
	private KMandCM_StaffAdapter staffAdapter;
private List<String> listData;
private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 设置为自定义样式
		setContentView(R.layout.activity_choosezyr);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.choosespr_title); // 添加自定义标题栏

		TextView title = (TextView) findViewById(R.id.tv_title_show);

			// The btn_title_queding button in choosespr_title only adds people: it opens
			// Chooseuser, and request code 1000 is what onActivityResult matches to merge the
			// returned picks.
			Button title_Add = (Button) findViewById(R.id.btn_title_queding);
			title_Add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Choosezyr.this,
							Chooseuser.class);
					startActivityForResult(intent, 1000);
				}

			});
		type=getIntent().getStringExtra("type");
		title.setText("知喻人员");
		CommonMethod_1.initTitle(this);
		// btn_Submit is a separate button, labelled 确定, that returns the ticked people; title_Add
		// above only brings in more.
		btn_Submit = CommonMethod_1.initButtonTitle(this);
		btn_Submit.setText("确定");
		btn_Submit.setVisibility(View.VISIBLE);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
	}

	private void initView() {
		main_list = (ListView) findViewById(R.id.km_listview);

	}

	private void initListener() {
		btn_Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is only set once the CommonPerson request succeeds; pressing this
				// before then is treated as nothing picked.
				if (staffAdapter != null && !staffAdapter.checkedList.isEmpty()) {

					Intent intent = new Intent(Choosezyr.this, Xjsp.class);
					Log.i("sssssss",
							String.valueOf(staffAdapter.checkedList.isEmpty()));
					String staffzyrid = "";
					String staffzyrname = "";

					// Builds both strings in one pass with a comma only between items; for
					// PersonIDs 12 and 30 named A and B, staffzyrid becomes "12,30" and
					// staffzyrname "A,B", in checkedList order.
					for (int i = 0; i < staffAdapter.checkedList.size(); i++) {
						if (staffzyrid.length() > 0) {
							staffzyrid += ("," + staffAdapter.checkedList
									.get(i).PersonID);
						} else {
							staffzyrid += staffAdapter.checkedList.get(i).PersonID;
						}

						if (staffzyrname.length() > 0) {
							staffzyrname += ("," + staffAdapter.checkedList
									.get(i).PersonName);
						} else {
							staffzyrname += staffAdapter.checkedList.get(i).PersonName;
						}

					}

					// The two extras run in parallel: the nth ID in staffzyrid belongs to the nth
					// name in staffzyrname.
					intent.putExtra("staffzyrid", staffzyrid);
					intent.putExtra("staffzyrname", staffzyrname);
					setResult(Activity.RESULT_OK, intent);
					Log.i("返回知喻人", staffzyrname);
					finish();
				} else {
					// Reached both when nothing is ticked and when the list has not loaded yet and
					// staffAdapter is still null.
					ShowDialog.showToast(Choosezyr.this, "请先选择知喻人！");
				}
			}
		});

		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped person in checkedList and redraws so the row's ticked look
				// updates; rows exist only once an adapter is attached, so staffAdapter is set by
				// the time a row can be tapped.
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

		main_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Returning true below consumes the long press, so the tap listener does
						// not also toggle the row.
						final MyAlertDialog md = new MyAlertDialog(Choosezyr.this);
						md.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								md.dismiss();
								// position is captured when the dialog opens; the person's ID is
								// read from listData only when 确定 is pressed.
								initDeleteCommonPerson(
										staffAdapter.listData.get(position).PersonID);
							}
						});
						md.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								md.dismiss();
							}
						});
						md.setMessage("确定删除该知喻人员吗？");
						md.show();
						return true;
					}
				});

		Log.i("tag", "ssss");

	}

	/**
	 * Loads the saved list for the current user. It runs on open and again after every successful
	 * delete, and each time KmReq replaces staffAdapter with a new adapter built from the server's
	 * answer.
	 */
	private void initData() {
		MessageRequest msgList = new MessageRequest(
				"coordination/coordination.asmx/CommonPerson");
		msgList.add("UserID", CommonMethod_Share.getUserId(this));
		new KmReq().execute(msgList);
	}

	/**
	 * Nothing is removed locally here; the list is refreshed only when DeleteCommonPerson succeeds
	 * and calls initData.
	 */
	private void initDeleteCommonPerson(String personid) {
		MessageRequest msgList = new MessageRequest(
				"coordination/coordination.asmx/CommonPersonDelete");
		msgList.add("UserId", CommonMethod_Share.getUserId(this));
		msgList.add("PersonId", personid);
		new DeleteCommonPerson().execute(msgList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("--------result", String.valueOf(requestCode) + "|"
				+ String.valueOf(resultCode));
		// Only the Chooseuser request (1000) with RESULT_OK is handled; backing out of Chooseuser
		// gives a different result code and changes nothing.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			String json = data.getStringExtra("listjson");
			// Chooseuser sends an empty string when nothing was picked, so only a non-empty value
			// is parsed.
			if (json.length() > 0) {
				List<StaffInfo> listdata = gson.fromJson(json,
						new TypeToken<List<StaffInfo>>() {
						}.getType());
				// If the saved list has not loaded yet, the picks become the whole list. Otherwise
				// they are appended to listData, and addAll does not skip people already shown, so
				// picking someone already listed shows them twice.
				if (staffAdapter == null) {
					staffAdapter = new KMandCM_StaffAdapter(Choosezyr.this, listdata);
					main_list.setAdapter(staffAdapter);
				} else {
					staffAdapter.listData.addAll(listdata);
					staffAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	class DeleteCommonPerson extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception from the request becomes null, which onPostExecute reports as a
				// timeout.
				return MyHttpReq.GetReturnMsg(params[0], Choosezyr.this);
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
				// Dismissed first so the dialog closes even if handling below throws.
				progressDialog.dismiss();
				if (null == result) {
					ShowDialog.showAlert(Choosezyr.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// A success reloads from the server instead of removing the row locally.
						// The new adapter is built only from the server's answer, so people merged
						// in from Chooseuser stay only if the server returns them.
						initData();
					} else {
						ShowDialog.showAlert(Choosezyr.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Choosezyr.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Backing out only closes the dialog; the delete request still
								// completes and onPostExecute still runs.
								dialog.dismiss();
							}
						});
				progressDialog.setMsg("正在删除...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class KmReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Choosezyr.this);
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

				if (null == result) {
					ShowDialog.showAlert(Choosezyr.this, "访问超时！请重试！");
				} else {
					// An empty "[]" is not treated specially here: it parses to an empty list and
					// gives an empty adapter with no alert.
					if (result.success.equals("true")) {

						List<StaffInfo> historyResults = gson.fromJson(
								result.message,
								new TypeToken<List<StaffInfo>>() {
								}.getType());
						// A new adapter replaces the current one, so any people merged in earlier
						// and the current ticks held by the old adapter are no longer what submit
						// reads.
						staffAdapter = new KMandCM_StaffAdapter(
								Choosezyr.this, historyResults);
						main_list.setAdapter(staffAdapter);

					} else {
						ShowDialog.showAlert(Choosezyr.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Choosezyr.this);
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
