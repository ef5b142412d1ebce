/*
 * Shows a searchable staff directory grouped by sort letter, with a side letter index, and lets
 * the user call, text, unbind or reset the password of an entry. At start, initData reads JSON
 * from a cache file; if that yields an empty string, it triggers the same server request as the
 * "更新" button, which runs through MTcykh. Both paths run filledData and then sort with
 * PinyinComparator before building a new SortAdapter. SourceDateList keeps the full list, and
 * filterData pushes narrowed copies of it into that adapter. The unbind and reset options call
 * JieBang and ResetPassword.
 */
package com.ixvoro.lvyeyuan.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.ActivityBase;
import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsActivity extends ActivityBase {

	private Gson gson = new Gson();

	private Button btn_right;

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	private List<SortModle> SourceDateList = new ArrayList<SortModle>();

	private PinyinComparator pinyinComparator;

	private ListView sortListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs requestWindowFeature before setContentView and setFeatureInt after it, so
		// the order of these three calls matters.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.widgets_contacts);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("通讯录");
		btn_right = CommonMethod_1.initButtonTitle(this);
		btn_right.setText("更新");
		btn_right.setOnClickListener(updateLxrclk);
		initViews();
		// initData must follow initViews: it uses sortListView and pinyinComparator, and on an
		// empty cache it runs updateLxrclk.
		initData();
	}

	/**
	 * Reloads the directory from the server; the login response stored in shared preferences must
	 * hold the user's id or this click fails before any request is sent.
	 */
	private View.OnClickListener updateLxrclk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfo userInfo = gson.fromJson(
					CommonMethod_Share.getFrShare(ContactsActivity.this, "Login_Resp"), UserInfo.class);
			MessageRequest msgRequest = new MessageRequest("Staff/Staff.asmx/GetTxlList");
			// SearchName is sent empty, and narrowing the loaded list is done locally by
			// filterData.
			msgRequest.add("SearchName", "");
			msgRequest.add("UserId", userInfo.id);
			new MTcykh().execute(msgRequest);
		}
	};

	private void initViews() {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog_tv);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterListner(new SideBar.OnTouchingLetterChangedListner() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no entry starts with the touched letter,
				// so the list only scrolls on a match. A touch before the adapter exists (empty
				// cache, download pending) is ignored.
				if (adapter == null) {
					return;
				}
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.listview);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ContactsActivity.this,
						android.R.style.Theme_Holo_Light_Dialog));
				UserInfo userInfo = gson.fromJson(
						CommonMethod_Share.getFrShare(ContactsActivity.this, "Login_Resp"), UserInfo.class);
				// The array order must match the switch indices below. Without IsUpdateUDID "1"
				// only two items are offered, so cases 2 and 3 cannot be picked.
				final String s[] = "1".equals(userInfo.IsUpdateUDID) ? new String[] { "打电话", "发短信", "解除绑定", "重置密码" }
						: new String[] { "打电话", "发短信" };
				builder.setTitle(adapter.getItem(position).FName).setItems(s, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						switch (arg1) {
						case 0:
							Uri u = Uri.parse("tel:" + ((SortModle) parent.getAdapter().getItem(position)).FMobilePhone);
							Intent i = new Intent(Intent.ACTION_DIAL, u);
							startActivity(i);
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
									+ ((SortModle) parent.getAdapter().getItem(position)).FMobilePhone));
							intent.putExtra("sms_body", "");
							startActivity(intent);
							break;
						case 2:
							ShowDialog.showTwoBtn(ContactsActivity.this, "解绑提示",
									"确定为" + ((SortModle) parent.getAdapter().getItem(position)).FMobilePhone + "解除绑定吗？", "确定",
									"取消", new ShowDialog.showTwoBtnfaec() {
										@Override
										public void Clickpos() {
											JieBang(((SortModle) parent.getAdapter().getItem(position)).FMobilePhone);
										}

										@Override
										public void Clickneg() {
										}
									});
							break;
						case 3:
							ShowDialog.showTwoBtn(ContactsActivity.this, "重置密码提示",
									"确定为" + ((SortModle) parent.getAdapter().getItem(position)).FMobilePhone + "重置密码吗？", "确定",
									"取消", new ShowDialog.showTwoBtnfaec() {
										@Override
										public void Clickpos() {
											ResetPassword(((SortModle) parent.getAdapter().getItem(position))
													.FMobilePhone);
										}

										@Override
										public void Clickneg() {
										}
									});
							break;
						}
					}

				}).create().show();

			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.edt_clear);
		// Each keystroke filters again from the full SourceDateList, so deleting characters widens
		// the result.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void ResetPassword(String mobilePhone) {
		UserInfo userInfo = gson
				.fromJson(CommonMethod_Share.getFrShare(ContactsActivity.this, "Login_Resp"), UserInfo.class);
		MessageRequest msgRequest = new MessageRequest("Staff/Staff.asmx/ReSetPassword");
		msgRequest.add("StaffTel", mobilePhone);
		msgRequest.add("UserId", userInfo.id);
		// The UserId comes from the stored login response, as in the other requests; a missing or
		// unparsable entry fails here before the task starts.
		new MyAsyncTask(myActivity, true, "正在重置密码...") {
			@Override
			protected void onSuccess(String objMessage) {
				ShowDialog.showAlert(ContactsActivity.this, "重置密码成功");
			}

			@Override
			protected void onError() {

			}
		}.execute(msgRequest);
	}

	private void JieBang(String mobilePhone) {
		UserInfo userInfo = gson
				.fromJson(CommonMethod_Share.getFrShare(ContactsActivity.this, "Login_Resp"), UserInfo.class);
		MessageRequest msgRequest = new MessageRequest("Staff/Staff.asmx/UpdateUDID");
		msgRequest.add("StaffTel", mobilePhone);
		msgRequest.add("UserId", userInfo.id);
		new JieBang().execute(msgRequest);
	}

	private void initData() {
		// readCashe returns "" when the file is missing or unreadable, because it catches every
		// exception and returns the still-empty buffer.
		String data = readCashe();
		if ("".equals(data)) {
			updateLxrclk.onClick(btn_right);
		} else {
			SourceDateList = filledData(gson.<List<SortModle>> fromJson(data, new TypeToken<List<SortModle>>() {
			}.getType()));
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(this, SourceDateList);
			sortListView.setAdapter(adapter);
		}
	}

	private void save2Cashe(String data) {
		// This path must stay equal to the one in readCashe, or saved data is never found.
		String file = ContactsActivity.this.getCacheDir().getAbsolutePath() + "/contacts.data";
		File f = new File(file);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			// getBytes uses the default charset while readCashe decodes UTF-8; these agree on
			// Android, where the default is UTF-8.
			byte[] buffer = data.getBytes();
			outStream.write(buffer);
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String readCashe() {
		String filename = ContactsActivity.this.getCacheDir().getAbsolutePath() + "/contacts.data";
		StringBuffer sb = new StringBuffer();
		FileInputStream fos = null;
		BufferedReader br = null;
		try {
			fos = new FileInputStream(filename);
			br = new BufferedReader(new InputStreamReader(fos, "UTF-8"));
			String line = "";
			try {
				// readLine drops line terminators, so lines are joined. Valid JSON is unchanged by
				// this because raw line breaks cannot occur inside its strings.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Closing the reader also closes the stream beneath it, so the second close
					// has nothing left to do.
					br.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private List<SortModle> filledData(List<SortModle> mSortList) {
		for (int i = 0; i < mSortList.size(); i++) {
			SortModle md = mSortList.get(i);
			String pinyin = characterParser.getSelling(md.FName);
			// The sort letter is the first character of getSelling's result, uppercased. For
			// example, "zhang" gives "Z", while a result starting with "1" fails the pattern and
			// gets "#". An empty result makes substring throw.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				md.setSortLetters(sortString.toUpperCase());
			} else {
				md.setSortLetters("#");
			}
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		try {
			List<SortModle> filterDateList = new ArrayList<SortModle>();
			// The watcher always passes a non-null string. An empty query still keeps every entry,
			// because contains("") is always true.
			if (filterStr == null) {
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (SortModle sortModel : SourceDateList) {
					String name = sortModel.FName;
					// Underscores are removed before matching, so "A_B" is found by the query
					// "AB". A null name, department or phone throws, and the outer catch then
					// leaves the shown list unchanged.
					String department = sortModel.FDepartmentFullName.replace("_", "");
					String mobile = sortModel.FMobilePhone;

					if (name.contains(filterStr) || department.contains(filterStr) || mobile.contains(filterStr)) {
						filterDateList.add(sortModel);
					}
				}
			}
			Collections.sort(filterDateList, pinyinComparator);
			// Before any data has loaded the adapter is null, so typing shows nothing.
			if (adapter != null && filterDateList != null) {
				adapter.updateListView(filterDateList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the full directory off the main thread. A successful reply replaces the cache,
	 * SourceDateList and the adapter in one pass.
	 */
	class MTcykh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception from the request becomes null, which onPostExecute reports as a
				// timeout.
				return MyHttpReq.GetReturnMsg(params[0], ContactsActivity.this);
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
				// progressDialog is always set, because onPreExecute runs before onPostExecute.
				// After cancel(true) onPostExecute is not called at all.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(ContactsActivity.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// A message of exactly two characters leaves the cache and the list as
						// they are and shows no alert.
						if (result.message.length() != 2) {
							// The raw message is cached before it is parsed, so the next start
							// reads whatever was stored here.
							save2Cashe(result.message);
							List<SortModle> ls = gson.<List<SortModle>> fromJson(result.message,
									new TypeToken<List<SortModle>>() {
									}.getType());
							SourceDateList = filledData(ls);
							Collections.sort(SourceDateList, pinyinComparator);
							// The new adapter holds the unfiltered list; any text already in the
							// search box is not applied again until it changes.
							adapter = new SortAdapter(ContactsActivity.this, SourceDateList);
							sortListView.setAdapter(adapter);
						}
					} else {
						ShowDialog.showAlert(ContactsActivity.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			progressDialog = new LoadingDialog(ContactsActivity.this);
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the loading dialog interrupts the background request, and
						// onPostExecute is then skipped.
						MTcykh.this.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取联系人数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends the unbind request built by the JieBang method and only reports the outcome; the
	 * contact list is not reloaded.
	 */
	class JieBang extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], ContactsActivity.this);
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
				if (result == null) {
					ShowDialog.showAlert(ContactsActivity.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						ShowDialog.showAlert(ContactsActivity.this, "解绑成功");
					} else {
						ShowDialog.showAlert(ContactsActivity.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			progressDialog = new LoadingDialog(ContactsActivity.this);
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						JieBang.this.cancel(true);
					}
				});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
