/*
 * Shows a pull-to-refresh list of meetings for the outlet and retailer IDs passed in the launching
 * intent, and hands the tapped meeting back to the caller as a JSON result. onCreate reads the
 * IDs, builds the list and its adapter, then starts GetNmhList, which posts the request off the UI
 * thread and loads the parsed list into the adapter. Refresh and load-more both rerun the same
 * request, so the whole list is reloaded each time. The loading dialog and the current task are
 * linked: cancelling the dialog cancels the task held in getNmhList.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.IntroducMeetingInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.List;

public class Zjs_add_xzhyActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {
	private TextView title;
	private Button btn_left,btn_right;

	private LoadingDialog progressDialog;
	Gson gson;
	private RefreshSwipeMenuListView rslv;
	private AAComAdapter<IntroducMeetingInfo> nmhInfoAdapter;
	private View wnr;
	GetNmhList getNmhList;
	
	/**
	 * Overwritten in onCreate with the intent extras, which are null when the caller did not
	 * supply them.
	 */
	private String lssID="";
	private String wdID="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_zjs_add_xzhy);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right=(Button) findViewById(R.id.btn_title_exit);
		title.setText("选择会议");
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Zjs_add_xzhyActivity.this.finish();
			}
		});
		
		btn_right.setVisibility(View.GONE);

		lssID=getIntent().getStringExtra("lssID");
		wdID=getIntent().getStringExtra("wdID");
		
		initVariable();
		initView();
		// initView must run before the request, because onPostExecute writes into rslv and
		// nmhInfoAdapter.
		initGetNmh();

	}

	private void initVariable() {
		gson = new Gson();
		progressDialog=new LoadingDialog(this);
	}

	private void initView() {
		rslv=(RefreshSwipeMenuListView)findViewById(R.id.lv_hytj);	
		wnr=findViewById(R.id.view_hytj);
		rslv.setEmptyView(wnr);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(1);
		nmhInfoAdapter=new AAComAdapter<IntroducMeetingInfo>(myActivity, R.layout.activity_zjs_add_xzhy_list_item) {
			
			@Override
			public void convert(AAViewHolder holder, IntroducMeetingInfo item) {
				try {
					holder.setText(R.id.tv_hymc, item.MeetingName);
					LinearLayout line=holder.getLine(R.id.lin_hydd);
					// The address row is hidden when the address is null or empty, so rows without
					// an address take no space.
					if (! (TextUtils.isEmpty(item.MeetingAddr))) {
						holder.setText(R.id.tv_hydd, item.MeetingAddr);
						line.setVisibility(View.VISIBLE);
					}else {
						line.setVisibility(View.GONE);
					}
					holder.setText(R.id.tv_hysj, item.MeetingTime);
					
					
					
					// Type codes "1", "2" and "3" map to fixed labels; any other value, for
					// example "4", is shown unchanged.
					if ("1".equals(item.MeetingType)) {
						holder.setText(R.id.tv_hylx,"势能大会");
					}else if ("2".equals(item.MeetingType)) {
						holder.setText(R.id.tv_hylx,"农民会");
					}
					else if ("3".equals(item.MeetingType)) {
						holder.setText(R.id.tv_hylx,"日常录入");
					}else {
						holder.setText(R.id.tv_hylx,item.MeetingType);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		rslv.setAdapter(nmhInfoAdapter);
		
		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions 1 through getCount() are accepted; position 0 and anything past
				// the data rows are ignored.
				if (position < 1 || position > nmhInfoAdapter.getCount()) {
					return;
				}
				IntroducMeetingInfo info=nmhInfoAdapter.getItem(rslv, position);
				
				Intent intent=new Intent();
				// The caller receives the whole meeting serialized as JSON under the key "item"
				// and must parse it back.
				intent.putExtra("item", GsonUtil.GsonString(info));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initGetNmh() {
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetIntroducMeetingList");
		req.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		req.add("WangDianID", wdID);
		req.add("RetailerID", lssID);
		req.add("AppType", "OA");
		req.add("UserId", CommonMethod_Share.getUserId(myActivity));

		getNmhList = new GetNmhList();
		// Each call creates a new task and replaces getNmhList, so a dialog cancel always targets
		// the latest request.
		getNmhList.execute(new MessageRequest[] { req });  
		
		
	}
	
	class GetNmhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout.
				MessageResponse resp = MyHttpReq.GetReturnMsg(params[0], myActivity);
				return resp;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse msg) {
			super.onPostExecute(msg);
			try {
				progressDialog.dismiss();
		
				// Called on every outcome, success or failure, so the list's refresh state is
				// always finished.
				rslv.complete();
				if (msg == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				} else {
					// success is a string flag; on "true" message holds the JSON meeting array,
					// otherwise it holds the error text shown to the user.
					if (msg.success.equals("true")) {
						
						List<IntroducMeetingInfo> list=GsonUtil.GsonToList(msg.message, IntroducMeetingInfo.class);
						
						// The data is replaced, not appended, so load-more refetches the full
						// list.
						nmhInfoAdapter.resetData(list);
					} else {
						ShowDialog.showToast(myActivity, msg.message);
					}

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
					public void onCancel(DialogInterface arg0) {
						// Uses the outer field rather than this task instance, so it cancels
						// whichever task was started last.
						getNmhList.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取会议列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reissues the complete request with the same IDs.
		initGetNmh();
	}

	@Override
	public void onLoadMore() {
		initGetNmh();
	}
	
	
}
