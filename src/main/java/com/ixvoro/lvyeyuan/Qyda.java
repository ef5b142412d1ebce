/*
 * Loads the salesman's archive list through two chained background requests. MTcity fetches the
 * county list and, only after it succeeds, calls loadList, whose MTlist fills Qyda_Adapter.
 * onCreate wires up the title button, dialog, adapter and row click, then calls start, which
 * subclasses override to change the title, hide the button or skip the county step. Both tasks
 * share one LoadingDialog and go through send, which turns any exception into a null response that
 * is shown as a timeout alert. Row taps go to the overridable open, and the empty-list toast text
 * comes from emptyHint.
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

import com.ixvoro.lvyeyuan.adapter.Qyda_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CityEntity;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 情缘档案：业务员的档案列表，新建打开 Xjda，点行带 qyda 打开 Xjda 查看与修改（情缘拜访 Qybf 列出同样的档案）。
 * 先取县区列表存入 CityEntity_List，按市去重存入 City_List（Xjda 的市、县区下拉框读这两项）。
 */
public class Qyda extends ActivityBase implements View.OnClickListener
{
	Button btn_add;
	ListView listView;
	Qyda_Adapter adapter;
	protected Gson gson;
	LoadingDialog progressDialog;
	MTcity mTcity;
	MTlist mTlist;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_show);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btn_add = CommonMethod_1.initButtonTitle(this);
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
				open(adapter.getItem(position));
			}
		});
		// start must come last, because overrides use btn_add, gson and the adapter that are set
		// up above.
		start();
	}

	/** 标题与新建按钮；先取县区列表，再取档案列表 */
	protected void start()
	{
		((TextView) findViewById(R.id.tv_title_show)).setText("情缘档案");
		btn_add.setText("新建");
		btn_add.setOnClickListener(this);
		mTcity = new MTcity();
		mTcity.execute(request("QYDA/QYDA.asmx/GetCityList"));
	}

	/** 点行：带 qyda 打开 Xjda 查看与修改 */
	protected void open(QYDAInfo item)
	{
		Intent intent = new Intent(this, Xjda.class);
		intent.putExtra("qyda", gson.toJson(item));
		startActivity(intent);
	}

	protected String emptyHint()
	{
		return "暂无档案，请点新建";
	}

	protected void loadList()
	{
		mTlist = new MTlist();
		mTlist.execute(request("QYDA/QYDA.asmx/GetQYDAList"));
	}

	/**
	 * Every request carries the user ID and the account ID; the account ID is read on each call by
	 * parsing the stored Login_Resp JSON into UserInfo.
	 */
	private MessageRequest request(String op)
	{
		UserInfo info = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest req = new MessageRequest(op);
		req.add("userid", CommonMethod_Share.getUserId(this));
		req.add("accountid", info.AccountID);
		return req;
	}

	@Override
	public void onClick(View v)
	{
		// Only the title-bar add button is handled here; it opens Xjda without an extra, to create
		// a new archive.
		if (v == btn_add)
		{
			startActivity(new Intent(Qyda.this, Xjda.class));
		}
	}

	/**
	 * Static and shared by both tasks; a null return covers every failure, and the callers report
	 * it as a timeout.
	 */
	static MessageResponse send(MessageRequest req, Qyda screen)
	{
		try
		{
			return MyHttpReq.GetReturnMsg(req, screen);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	class MTcity extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			return send(params[0], Qyda.this);
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			try
			{
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(Qyda.this, "访问超时！请重试！");
				}
				else if (result.success.equals("true"))
				{
					Type type = new TypeToken<List<CityEntity>>()
					{
					}.getType();
					List<CityEntity> counties = gson.fromJson(result.message, type);
					List<CityEntity> cities = new ArrayList<CityEntity>();
					List<String> ids = new ArrayList<String>();
					// Keeps the first county seen for each ParentID as that city's entry. For
					// example, counties with ParentIDs A, A, B give two city entries, the first A
					// county and the B county, in their original order.
					for (CityEntity county : counties)
					{
						if (!ids.contains(county.ParentID))
						{
							ids.add(county.ParentID);
							cities.add(county);
						}
					}
					// Saved before loadList, so the stored lists exist once this request succeeds,
					// even if the archive fetch later fails.
					CommonMethod_Share.setToShare(Qyda.this, "CityEntity_List", result.message);
					CommonMethod_Share.setToShare(Qyda.this, "City_List", gson.toJson(cities));
					loadList();
				}
				else
				{
					ShowDialog.showAlert(Qyda.this, result.message);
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
					// Each onPreExecute sets the dialog's listener again, so a cancel targets
					// whichever task showed the dialog last.
					mTcity.cancel(true);
				}
			});
			progressDialog.setMsg("正在获取数据...");
			progressDialog.show();
		}
	}

	class MTlist extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			return send(params[0], Qyda.this);
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			try
			{
				progressDialog.dismiss();
				if (result == null)
				{
					ShowDialog.showAlert(Qyda.this, "访问超时！请重试！");
				}
				else if (result.success.equals("true"))
				{
					Type type = new TypeToken<List<QYDAInfo>>()
					{
					}.getType();
					List<QYDAInfo> list = gson.fromJson(result.message, type);
					// An empty list still resets the adapter, which clears old rows, after the
					// subclass-specific hint toast.
					if (list.size() == 0)
						ShowDialog.showToast(Qyda.this, emptyHint());
					adapter.resetData(list);
				}
				else
				{
					ShowDialog.showAlert(Qyda.this, result.message);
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
