package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Qyda_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QYDAInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 情缘拜访：业务员的档案列表，点行带 qybf_info（档案 JSON，Xjbf 取其 ID）打开 Xjbf 新建拜访。
 */
public class Qybf extends ActivityBase
{
	ListView listView;
	Qyda_Adapter adapter;
	private Gson gson;
	LoadingDialog progressDialog;
	MTlist mTlist;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_show);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("情缘拜访");
		CommonMethod_1.initButtonTitle(this).setVisibility(View.GONE);
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
		adapter = new Qyda_Adapter(this);
		listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(Qybf.this, Xjbf.class);
				intent.putExtra("qybf_info", gson.toJson(adapter.getItem(position)));
				startActivity(intent);
			}
		});
		UserInfo info = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest req = new MessageRequest("QYDA/QYDA.asmx/GetQYDAList");
		req.add("userid", CommonMethod_Share.getUserId(this));
		req.add("accountid", info.AccountID);
		mTlist = new MTlist();
		mTlist.execute(req);
	}

	class MTlist extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			try
			{
				return MyHttpReq.GetReturnMsg(params[0], Qybf.this);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			try
			{
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(Qybf.this, "访问超时！请重试！");
				}
				else if (result.success.equals("true"))
				{
					Type type = new TypeToken<List<QYDAInfo>>()
					{
					}.getType();
					List<QYDAInfo> list = gson.fromJson(result.message, type);
					if (list.size() == 0)
						ShowDialog.showToast(Qybf.this, "暂无档案，请先在情缘档案中新建");
					adapter.resetData(list);
				}
				else
				{
					ShowDialog.showAlert(Qybf.this, result.message);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mTlist.cancel(true);
				}
			});
			progressDialog.setMsg("正在获取数据...");
			progressDialog.show();
		}
	}
}
