/*
 * Searches a paged list of outlets, lets the user check any number of them, and adds all checked
 * ones in one background pass. Searches, pull-to-refresh and load-more all go through
 * initGetWDinfoList, which sends the current page and keyword to GetCusListByStaff. GetWDList
 * replaces the adapter data for page 1 and appends to it for later pages. Tapping a row toggles it
 * in the adapter's checkedCycp list; save runs AddWD, which calls AddManageCusByStaff once per
 * checked outlet and finishes with RESULT_OK when the returned reply reports success. The page
 * field is shared by the refresh callbacks and the tasks, and is rolled back when a later page
 * fails, is cancelled or comes back empty.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AddWDAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.KwdInfoBean;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WdBean;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.hankkin.library.RefreshSwipeMenuListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class TjwdActivity extends ActivityBase implements OnRefreshListener
{
	private TextView title;
	private Button btn_left;

	private RadioButton rb_wd;
	private Button btn_right;
	private RadioGroup rg;
	// list
	private RefreshSwipeMenuListView rslv;

	private EditText et_cx;
	private EditText et_srwd;
	private List<WdBean> wdInfoList1 = new ArrayList<WdBean>();
	AddWDAdapter addWDAdapter;
	Gson gson;
	private LoadingDialog progressDialog;
	/**
	 * 1-based page number sent with each list request, ten rows per page.
	 */
	private int page = 1;
	GetWDList getWDList;
	AddWD addWD;
	/**
	 * Keyword of the last confirmed search; refresh and load-more reuse it, not whatever is
	 * currently typed.
	 */
	private String cxWD = "";
	/**
	 * View shown in place of the list when there is nothing to show; clicking it reloads page 1.
	 */
	private View wnr;
	private String fitemID;
	private String fName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 声明使用自定义标题 
		this.setContentView(R.layout.activity_tjwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("添加网点");
		btn_right.setText("保存");
		btn_left.setOnClickListener(onClick);
		btn_right.setOnClickListener(onClick);
		initVariable();
		initView();
		initData();

	}

	OnClickListener onClick = new OnClickListener()
	{
		public void onClick(View v)
		{

			if (v == btn_left)
			{
				finish();
			}
			// This reload uses the typed text directly without storing it in cxWD, so later
			// refreshes still use the previous keyword.
			if (v == wnr)
			{
				page = 1;
				initGetWDinfoList(CommonClass.getEditText(et_srwd));
				// 重新刷新
			}
			if (v == btn_right)
			{
				if (addWDAdapter.checkedCycp.size() == 0)
				{
					ShowDialog.showToast(TjwdActivity.this, "请至少选择一个网点！");
				}
				else
				{
					addWD = new AddWD();
					addWD.execute();
				}

			}
			// et_cx acts as the search button; an empty box only shows a toast and leaves cxWD and
			// page unchanged.
			if (v == et_cx)
			{
				if (!TextUtils.isEmpty(et_srwd.getText().toString()))
				{
					cxWD = et_srwd.getText().toString();
					page = 1;
					initGetWDinfoList(cxWD);
				}else{
					ShowDialog.showToast(TjwdActivity.this, "查询内容不能为空！");
				}

			}

		}
	};

	private void initVariable()
	{
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView()
	{
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_tjwd_lb);
		wnr = findViewById(R.id.inc_wnr);
		et_srwd = (EditText) findViewById(R.id.et_tjwd_srwd);
		et_cx = (EditText) findViewById(R.id.et_tjwd_tj);
		addWDAdapter = new AddWDAdapter(this);
		rslv.setAdapter(addWDAdapter);
		et_cx.setOnClickListener(onClick);
		wnr.setOnClickListener(onClick);
		// 添加上下拉
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
	}

	private void initData()
	{

		rslv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				List<WdBean> cycp = addWDAdapter.checkedCycp;
				List<WdBean> datalist = addWDAdapter.datalist;
				// List positions run one ahead of datalist indexes, so position 0 and positions
				// past the data are ignored. Example: tapping position 3 toggles datalist item 2.
				if (position - 1 < 0 || position - 1 >= datalist.size())
				{
					return;
				}
				// contains and remove compare with WdBean.equals, so a second tap on the same row
				// unchecks it.
				if (cycp.contains(datalist.get(position-1)))
				{
					addWDAdapter.checkedCycp.remove(addWDAdapter.datalist.get(position-1));
				}
				else
				{
					addWDAdapter.checkedCycp.add(addWDAdapter.datalist.get(position-1));
				}
				addWDAdapter.notifyDataSetChanged();
			}
		});
		page = 1;
		initGetWDinfoList(cxWD);

	}

	private void initGetWDinfoList(String cx)
	{
		MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetCusListByStaff");
		request.add("AccountID", CommonMethod_Share.getAccountId(TjwdActivity.this));
		request.add("UserId", CommonMethod_Share.getUserId(TjwdActivity.this));
		request.add("limit", "10");
		request.add("page", String.valueOf(page));
		request.add("Keyword", cx);
		getWDList = new GetWDList();
		getWDList.execute(request);

	}

	class GetWDList extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			MessageResponse message = null;
			MessageRequest request = params[0];
			try
			{
				message = MyHttpReq.GetReturnMsg(request, TjwdActivity.this);
				return message;
			}
			catch (Exception e)
			{
				return null;
			}

		}

		/**
		 * A cancelled load-more undoes its page increment; page 1 never drops below 1.
		 */
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (page > 1)
			{
				page--;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			super.onPostExecute(result);
			try
			{
				progressDialog.dismiss();
				rslv.complete();
				if (result == null)
				{
					if (page > 1)
					{
						page--;
					}
					ShowDialog.showAlert(TjwdActivity.this, "访问超时，请重试！");

				}
				else if (result.success.equals("true"))
				{
					rslv.setVisibility(View.VISIBLE);
					wnr.setVisibility(View.GONE);
					// The empty case is detected by this text in the raw message before any JSON
					// parsing, and the empty view replaces the list.
					if (result.message.contains("{totalCounts:0}"))
					{
						ShowDialog.showToast(TjwdActivity.this, "暂无网点！");
						rslv.setVisibility(View.GONE);
						wnr.setVisibility(View.VISIBLE);
					}
					else
					{
						ShowDialog.showToast(TjwdActivity.this, "获取数据成功！");
						KwdInfoBean frameObj = gson.fromJson(result.message, KwdInfoBean.class);
						// Page 1 replaces the adapter data (and checks may then refer to rows no
						// longer listed); later pages append straight to datalist and then notify
						// the adapter.
						if (page == 1)
						{
							addWDAdapter.resetData(frameObj.getResult());
							if (frameObj.getResult().size() == 0)
							{
								rslv.setVisibility(View.GONE);
								wnr.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							addWDAdapter.datalist.addAll(frameObj.getResult());
							addWDAdapter.notifyDataSetChanged();
							// An empty later page rolls page back so the next load-more asks for
							// it again. Example: page 3 empty sets page to 2, and the next
							// load-more requests 3 again.
							if (frameObj.getResult().size() == 0)
							{
								if (page > 1)
								{
									page--;
								}
								ShowDialog.showToast(TjwdActivity.this, "没有更多内容了！");
							}
						}
					}

				}
				else
				{
					// A reply that is not a success also rolls back a load-more's page increment.
					if (page > 1)
					{
						page--;
					}
					ShowDialog.showToast(TjwdActivity.this, "");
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
			super.onPreExecute();
			try
			{
				// The listener is set again on each run and cancels whichever GetWDList the field
				// holds.
				progressDialog.setOnCancelListener(new OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						getWDList.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh()
	{
		page = 1;
		initGetWDinfoList(cxWD);
	}

	@Override
	public void onLoadMore()
	{
		// Incremented before the request; the empty-page branch and the failure paths above undo
		// it.
		page++;
		initGetWDinfoList(cxWD);
	}

	// 保存刷新
	class AddWD extends AsyncTask<MessageRequest, Integer, MessageResponse>
	{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params)
		{
			MessageResponse message = null;
			boolean failed = false;

			// Requests are sent one after another on the background thread, one per checked
			// outlet, reading checkedCycp while it runs.
			for (WdBean wdBean : addWDAdapter.checkedCycp)
			{
				MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/AddManageCusByStaff");
				request.add("AccountID", CommonMethod_Share.getAccountId(TjwdActivity.this));
				request.add("UserId", CommonMethod_Share.getUserId(TjwdActivity.this));
				request.add("FItemID", wdBean.FItemID);
				request.add("FName", wdBean.FName);
				MessageResponse reply = null;
				try
				{
					reply = MyHttpReq.GetReturnMsg(request, TjwdActivity.this);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Once a failure is recorded, message stays fixed, but requests for the remaining
				// outlets are still sent.
				if (!failed)
				{
					message = reply;
					failed = reply == null || !"true".equals(reply.success);
				}
			}

			// The first failed reply is returned if any outlet failed; a request that threw is
			// returned as null and reported as a timeout. Otherwise the last reply is returned.
			return message;

		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result)
		{
			super.onPostExecute(result);
			try
			{
				progressDialog.dismiss();
				// A null result shows the timeout alert; success "true" shows a toast, sets
				// RESULT_OK and finishes.
				if (result == null)
				{
					ShowDialog.showAlert(TjwdActivity.this, "访问超时，请重试！");

				}
				else if (result.success.equals("true"))
				{
					ShowDialog.showToast(TjwdActivity.this, "添加成功！");
					setResult(RESULT_OK);
					finish();

				}
				else
				{
					ShowDialog.showToast(TjwdActivity.this, "");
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
			super.onPreExecute();
			try
			{
				// Cancelling the dialog cancels the AddWD held in the addWD field; requests
				// already sent are not undone.
				progressDialog.setOnCancelListener(new OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						addWD.cancel(true);
					}
				});
				progressDialog.setMsg("正在添加...");
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
