/*
 * Shows the system-settings screen: a list with a version header and seven entries, where a tap
 * opens another screen, shares a download link, asks the server for a consultation phone number,
 * or exits. onCreate sets up the dialog, adapter, views, listener and data in that order, because
 * each step uses fields the one before it creates. The phone lookup runs in the GetTel task. The
 * shared progressDialog is shown before the request, and the result then either fills a
 * dial-confirmation dialog or is reported as an error.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.XiTongSetting_Adapter;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class XiTongSetting extends ActivityBase implements View.OnClickListener{

	private ListView main_list;
	private XiTongSetting_Adapter dataAdapter;
	TextView tv_version;
	View header;
	/**
	 * Shared loading dialog: GetTel shows it before the request and dismisses it when the result
	 * arrives.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Holds the latest GetTel task so the loading dialog's cancel listener can cancel that task.
	 */
	GetTel getTel;
	Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and setFeatureInt can only set
		// the custom title layout after the content is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xitong_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView)findViewById(R.id.tv_title_show)).setText("系统设置");
		CommonMethod_1.initTitle(this);
	
		// The order matters: initView needs nothing from initData, but initListener needs
		// main_list and initData needs tv_version and dataAdapter.
		initDialog();
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	private void initDialog() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	/**
	 * @方法简述：初始化变量
	 */
	private void initVariable() {
		dataAdapter = new XiTongSetting_Adapter(this);
	}
	
	/**
	 * @方法简述：初始化控件
	 */
	private void initView() {
		main_list = (ListView)findViewById(R.id.main_list);
		header=getLayoutInflater().inflate(R.layout.xitong_weihu_header, null);
		tv_version=(TextView)header.findViewById(R.id.tv_version);
		// The header takes list position 0, so every entry's position is its index in initData's
		// list plus one.
		main_list.addHeaderView(header);
	}

	/*
	 * 
	 * @方法简述：对页面控件添加监听器
	 */
	private void initListener() {
		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 位置0为列表头
				switch (position) {
				case 1://修改密码
					Intent intentTY=new Intent(XiTongSetting.this,PwdSetting.class);
					intentTY.putExtra("flag", "修改密码");
					startActivity(intentTY);
					break;
				case 2://通知公告
					Intent intentScy=new Intent(XiTongSetting.this,Zbzs_Yjxx.class);
					startActivity(intentScy);
					break;
				case 3://意见反馈
					Intent intentSSB=new Intent(XiTongSetting.this,Yjfk.class);
					startActivity(intentSSB);
					break;
				case 4://软件分享
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "《绿业元》分享");
					sendIntent.putExtra(Intent.EXTRA_TEXT, "《绿业元》下载网址:http://download.example/l/l.htm");
					// The chooser wraps sendIntent, so the user picks the app that receives the
					// plain-text subject and body.
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(Intent.createChooser(sendIntent, "《绿业元》分享"));
					break;
				case 5://电话悬浮窗提醒设置
					Intent intentXfcQx=new Intent(XiTongSetting.this,XfcQxSetActivity.class);
					startActivity(intentXfcQx);
					break;
				case 6://一键咨询
					// Sends the phone-number request; the answer is handled in
					// GetTel.onPostExecute.
					initGetTel();
					break;
				case 7://退出
					ScreenManager.getScreenManager().popAllActivityExceptOne();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * @方法简述：初始化数据
	 */
	private void initData() {
		tv_version.setText("当前系统版本：5.9");
		List<String> listTemp = new ArrayList<String>();
		listTemp.add("修改密码");
		listTemp.add("通知公告");
		listTemp.add("意见反馈");
		listTemp.add("软件分享");
		listTemp.add("电话悬浮窗提醒设置");
		listTemp.add("一键咨询");
		listTemp.add("退出");
		// The labels must stay in the same order as the cases in the click switch, or taps open
		// the wrong screen.
		dataAdapter.resetData(listTemp);
		main_list.setAdapter(dataAdapter);
	}
	
	protected void initGetTel()
	{
		// Both IDs come from CommonMethod_Share so the server can tie the request to the signed-in
		// user.
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetLyyTel");
		req.add("AccountID", CommonMethod_Share.getAccountId(XiTongSetting.this));
		req.add("UserID", CommonMethod_Share.getUserId(XiTongSetting.this));
		getTel = new GetTel();
		getTel.execute(req);
	}
	
	class GetTel extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], XiTongSetting.this);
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
			super.onPostExecute(result);
			try {
				// The dialog is dismissed before any branch, so it closes on failure as well as on
				// success.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(XiTongSetting.this, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					final MyAlertDialog md = new MyAlertDialog(XiTongSetting.this);
					md.setTitle("是否拨打电话？");
					md.setMessage(result.message);
					md.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still has to place the call.
							Uri uri = Uri.parse("tel:" + result.message);
							Intent intentPhone = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intentPhone);
							md.dismiss();
						}
					});
					md.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							md.dismiss();
						}
					});
					md.show();
				} else {
					ShowDialog.showToast(XiTongSetting.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Backing out of the loading dialog cancels the task, so onPostExecute
						// does not run and no result dialog appears.
						getTel.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取联系电话...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}
}
