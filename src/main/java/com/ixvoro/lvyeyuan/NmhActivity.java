/*
 * Shows farmer meetings for a date range, filtered by an outlet and a retailer, and opens a detail
 * screen for a tapped meeting. Start-up runs a chain: onCreate calls initGetRoleWdList, RoleWdInfo
 * selects the first outlet and calls initGetLssList, and Lss selects the "all retailers" entry and
 * calls initGetSndhList, whose GetSndh task fills nmhInfoAdapter. The selected outlet and retailer
 * IDs are kept as String tags on et_xzwd and et_xzlss, and initGetSndhList reads them from there.
 * All three tasks share one progressDialog, and each task's onPreExecute rebinds the dialog's
 * cancel listener to cancel itself.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FarmerMeetingStat;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.message.RoleWangDianInfo;
import com.ixvoro.lvyeyuan.message.T_FarmerMeeting;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NmhActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

	private TextView title;//标题
	private Button btn_left,btn_right;

	/**
	 * Retailer choices for the retailer popup. After a successful Lss load, index 0 is the added
	 * "全部零售商" entry with ID "0".
	 */
	private List<RetailerInfo> lssList = new ArrayList<RetailerInfo>();
	private EditText et_startTime;//开始时间
	private EditText et_endTime;//结束时间
	private Button btn_search;// 查询按钮
	private RefreshSwipeMenuListView rslv;// 数据显示
	/**
	 * Empty view that rslv shows when the adapter holds no rows.
	 */
	private View wnr;
	private TextView tv_new;
	
	private AAComAdapter<T_FarmerMeeting> nmhInfoAdapter;//农民会适配器
	/**
	 * The tag holds the selected outlet ID as a String. null or "0" is sent as an empty
	 * WangDianID.
	 */
	private EditText et_xzwd;//网点
	/**
	 * The tag holds the selected retailer ID as a String. The "0" of the all-retailers entry is
	 * sent as an empty RetailerID.
	 */
	private EditText et_xzlss;//零售商
	
	
	private AAComAdapter<RoleWangDianInfo> popWdAdapter;//网点popwindow适配器
	private AAComAdapter<RetailerInfo> lssAdapter;//零售商popwindow适配器
	
	
	private LoadingDialog progressDialog;// 加载
	/**
	 * Task references are kept so the progress dialog's cancel listener, and initGetLssList, can
	 * cancel the running task.
	 */
	Lss lss;//获取零售商
	RoleWdInfo roleWdInfo;//获取人员的网点
	GetSndh getSndh; // 获取农民荟记录
	Gson gson;
	/**
	 * Format shared by the date fields: their text is parsed with it and picked dates are written
	 * back with it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * One calendar for both date fields. It is reseeded from the tapped field before each picker
	 * opens, so one field's date does not carry over to the other.
	 */
	private Calendar calendar = Calendar.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_nmh);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView)this.findViewById(R.id.tv_title_show);
		btn_left = (Button)this.findViewById(R.id.btn_title_back);
		btn_right = (Button)this.findViewById(R.id.btn_title_exit);
		title.setText("农民会");
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setVisibility(View.GONE);
		initVariable();
		initView();
		initGetRoleWdList();
	}
	
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	private void initView() {
		tv_new = (TextView) findViewById(R.id.tv_new);
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
		wnr = this.findViewById(R.id.view_hytj);//无数据时显示
		rslv.setEmptyView(wnr);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		et_xzlss = (EditText) findViewById(R.id.et_xzlss);
		et_xzwd = (EditText) findViewById(R.id.et_xzwd);
		
		btn_search=(Button)findViewById(R.id.btn_hytj_cx);//查询按钮
		et_startTime=(EditText)findViewById(R.id.et_hytj_xzstartdate);//开始时间
		et_endTime=(EditText)findViewById(R.id.et_hytj_xzenddate);//结束时间
		et_startTime.setText(CommonClass.getDateTime5(-7));
		et_endTime.setText(CommonClass.getDateTime4());
		et_startTime.setOnClickListener(onClick);
		et_endTime.setOnClickListener(onClick);
		btn_search.setOnClickListener(onClick);
		et_xzlss.setOnClickListener(onClick);
		et_xzwd.setOnClickListener(onClick);
		tv_new.setOnClickListener(onClick);
		nmhInfoAdapter = new AAComAdapter<T_FarmerMeeting>(myActivity,
				R.layout.lookdj_nmh_list_item2) {

			@Override
			public void convert(AAViewHolder holder, T_FarmerMeeting item) {
				// Purchase amount in bags. It is converted to 件 below by dividing by 200 to two
				// decimals; for example, 450 becomes 2.25件.
				double sumGml = item.AllConvertBagCount;
				
				holder.setText(R.id.tv_wdmc, item.WangDianName);//网点名称
				
				holder.setText(R.id.tv_lssmc, item.RetailerName);
				
				// Attendee count is the size of lstFarmer.
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_chrs, item.lstFarmer.size()+"人");//参会人数
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_ljms, item.AllMu+"亩");//累计业务面积
				holder.setText(R.id.tv_lookdjjl_sndh_list_item_gml,CommonClass.div(sumGml, 200, 2) + "件");//购买量，按200折算为件
				
				holder.setText(R.id.tv_sndh_title_hymc, item.MeetingName);//农民会名称
				holder.setText(R.id.tv_sndh_title_hytime, item.AddTime);//农民会时间
				Button btn = holder.getBtn(R.id.btn_sndh_list_item_hystate);//农民会状态
				// State "1" shows green 进行中 and "0" shows red 已结束. Any other value leaves the
				// button's text and background as they were.
				if ("1".equals(item.State)) {
					btn.setBackgroundResource(R.drawable.button_all_green);
					btn.setText("进行中");
				} else if ("0".equals(item.State)) {
					btn.setBackgroundResource(R.drawable.button_bg_red);
					btn.setText("已结束");
				}
			}
		};
		rslv.setAdapter(nmhInfoAdapter);
		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Positions below 1 and above the item count are ignored. The position goes to
				// getItem together with rslv rather than being used directly as an index.
				if (position < 1 || position > nmhInfoAdapter.getCount()) {
					return;
				}
				T_FarmerMeeting item = nmhInfoAdapter.getItem(rslv, position);
				Intent intent = new Intent(myActivity,
						GmdjActivity.class);
				// IDs are passed as Strings by concatenating with "". The whole meeting is also
				// passed as JSON under nmhItem.
				intent.putExtra("xzLssId", item.RetailerID+"");
				intent.putExtra("xzLss", item.RetailerName);//跳转把零售商名称传过去
				
				intent.putExtra("wdID", item.WangDianID+"");//网点ID
				intent.putExtra("flag", "nmh");
				intent.putExtra("wdName", item.WangDianName);
				intent.putExtra("hyid", item.ID+"");
				intent.putExtra("nmhItem", GsonUtil.GsonString(item));
				// Request 1001 makes onActivityResult reload the meeting list when the detail
				// screen returns RESULT_OK.
				startActivityForResult(intent, 1001);
			}
		});
		
		
		popWdAdapter = new AAComAdapter<RoleWangDianInfo>(myActivity, R.layout.pop_lv_wd_item) {
			@Override
			public void convert(AAViewHolder holder, RoleWangDianInfo item) {
				holder.setText(R.id.tv_pop_item_wd, item.FName);
				
			}
		};
		
		lssAdapter = new AAComAdapter<RetailerInfo>(myActivity, R.layout.pop_lv_wd_item) {
			@Override
			public void convert(AAViewHolder holder, RetailerInfo item) {
				holder.setText(R.id.tv_pop_item_wd, item.Name);
			}
		};
	}
	
	//获取农民荟列表
	private void initGetSndhList() {
		// Builds the meeting query from the current date texts and the two selection tags, so it
		// always reflects what the filter fields show.
		MessageRequest req = new MessageRequest("FarmerRecords/Farmer.asmx/GetMeetingList_WD");
		req.add("StartDate", CommonClass.getEditText(et_startTime));
		req.add("EndDate", CommonClass.getEditText(et_endTime));
		String userId = CommonMethod_Share.getAccountId(this);
		req.add("AccountID", userId);
		String WangDianId = "";
		// A null tag or the tag "0" leaves WangDianId empty; for example, tag "0" is sent as "".
		if(et_xzwd.getTag()!=null&&!"0".equals((String)et_xzwd.getTag())){
			WangDianId = (String)et_xzwd.getTag();
		}
		req.add("WangDianID", WangDianId);
		String RetailerId = "";
		if(et_xzlss.getTag()!=null&&!"0".equals((String)et_xzlss.getTag())){
			RetailerId = (String)et_xzlss.getTag();
		}
		req.add("RetailerID", RetailerId);
		req.add("AppType", "OA");
		String UserId = CommonMethod_Share.getUserId(this);
		req.add("UserId", UserId);
		// getSndh is replaced on each call so that the dialog's cancel listener targets the newest
		// task.
		getSndh = new GetSndh();
		getSndh.execute(req);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the whole list with the current filters.
		initGetSndhList();
	}

	@Override
	public void onLoadMore() {
		// Load-more sends the same request as refresh, with no page parameter, so it replaces the
		// list rather than appending.
		initGetSndhList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				initGetSndhList();
			}
			// Request 3110 returns wdID and wdName. An empty name clears both the outlet text and
			// its tag.
			if (requestCode == 3110) {
				String wdId, wdName;
				if (data != null) {
					wdId = data.getStringExtra("wdID");
					wdName = data.getStringExtra("wdName");
					if (!TextUtils.isEmpty(wdName)) {
						et_xzwd.setText(wdName);
						et_xzwd.setTag(wdId);
					} else {
						et_xzwd.setText("");
						et_xzwd.setTag(null);
					}
				}
				// Reloads the meetings even when no data Intent came back.
				initGetSndhList();
			}
		}
	}
	
	/*	点击事件集合*/
	android.view.View.OnClickListener onClick = new View.OnClickListener() {
		
		public void onClick(final View v) {
			// Both date fields open a picker that starts at the field's current date.
			if (v == et_startTime || v == et_endTime ) {
				try {
					// If the text does not parse, the calendar keeps its previous date and the
					// picker opens on that.
					calendar.setTime(sdf.parse(getViewText(v)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				DatePickerDialog dialog = new DatePickerDialog(myActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picked date is written back to the tapped field only; the search
						// runs when btn_search is pressed.
						calendar.set(year, monthOfYear, dayOfMonth);
						((EditText) v).setText(sdf.format(calendar.getTime()));
						
					}
				}, calendar.get(Calendar.YEAR), calendar
						.get(Calendar.MONTH), calendar
						.get(Calendar.DAY_OF_MONTH));
				
				dialog.show();
			}
			if (v == btn_search) {
				initGetSndhList();
			}
			if (v == et_xzwd) {//选择网点
				initSelectWd(v);
			}
			if (v == et_xzlss) {//选择零售商
				initSelectLSS(v);
			}
			if (v == tv_new) {
				// Opens YxXzWdActivity labelled 农民会. It uses request 1001, so a RESULT_OK return
				// reloads the meetings.
				Intent intent = new Intent(myActivity,YxXzWdActivity.class);
				intent.putExtra("tag", "农民会");
				startActivityForResult(intent, 1001);
			}
		}
	};
	
	
	//查询网点
	private void initGetRoleWdList() {
		// First step of the start-up chain: loads the outlets this user manages, for this user's
		// role.
		MessageRequest req = new MessageRequest("Staff/Staff.asmx/GetStaffManageCus");
		req.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		req.add("UserID", CommonMethod_Share.getUserId(myActivity));
		req.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);//角色ID
		roleWdInfo = new RoleWdInfo();
		roleWdInfo.execute(req);
	}
	
	//查询零售商
		protected void initGetLssList(String WangDianID) {
			
			MessageRequest req = new MessageRequest("WLGZ/WLGZ.asmx/GetRetailerList");
			// Requests one page of up to 500 retailers for the given outlet, with an empty
			// keyword.
			req.add("limit", "500");
			req.add("page", "1");
			req.add("Keyword", "");
			String userId = CommonMethod_Share.getAccountId(myActivity);
			req.add("AccountID", userId);
			req.add("WangDianID", WangDianID);
			req.add("AppType", "OA");
			String UserId = CommonMethod_Share.getUserId(myActivity);
			req.add("UserId", UserId);
			// Cancelling the previous Lss stops its onPostExecute from running, so an older
			// response cannot overwrite the list for a newly chosen outlet.
			if (lss != null) {
				lss.cancel(true);
			}
			lss = new Lss();
			lss.execute(req);
		}
		
		// 获取零售商
		class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
			@Override
			protected MessageResponse doInBackground(MessageRequest... params) {
				try {
					// Any exception becomes a null response, which onPostExecute reports as a
					// timeout.
					return MyHttpReq.GetReturnMsg(params[0], myActivity);
				} catch (Exception e) {
					return null;
				}
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			@Override
			protected void onPostExecute(MessageResponse response) {
				super.onPostExecute(response);
				try {
					progressDialog.dismiss();
					if (response == null) {
						ShowDialog.showAlert(myActivity, "访问超时，请重试！");
					} else {
						// success is compared as the string "true"; any other value shows the
						// server message as a toast.
						if (response.success.equals("true")) {
							List<RetailerInfo> list = GsonUtil.GsonToList(response.message, RetailerInfo.class);
							lssList.clear();
							// The all-retailers entry, with ID "0", is placed first and selected
							// after every load, so changing outlet always resets the retailer
							// filter to all.
							RetailerInfo xz = new RetailerInfo();
							xz.Name = "全部零售商";
							xz.ID = "0";
							lssList.add(xz);
							lssList.addAll(list);
							et_xzlss.setText(lssList.get(0).Name);
							et_xzlss.setTag(lssList.get(0).ID);
							// Last link of the start-up chain: loads the meetings with the new
							// selection.
							initGetSndhList();
							
						} else {
							ShowDialog.showToast(myActivity,response.message);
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
						public void onCancel(DialogInterface dialog) {
							lss.cancel(true);
						}
					});
					
					progressDialog.setMsg("正在获取数据...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	// 获取网点
	class RoleWdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], myActivity);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
				if (response == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				} else {
					if (response.success.equals("true")) {
						List<RoleWangDianInfo> list = GsonUtil.GsonToList(response.message, RoleWangDianInfo.class);
						
						// Replaces the outlet popup's data with the server list.
						popWdAdapter.resetData(list);
						// With an empty list the chain stops here, so neither retailers nor
						// meetings are requested.
						if (list.size() > 0) {
							et_xzwd.setText(list.get(0).FName);
							et_xzwd.setTag(list.get(0).FItemID);
							initGetLssList(list.get(0).FItemID);//获取零售商
						}
						
					} else {
						ShowDialog.showToast(myActivity, response.message);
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
					public void onCancel(DialogInterface dialog) {
						roleWdInfo.cancel(true);
					}
				});
				
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Drops a popup under the outlet field, as wide as the field, listing popWdAdapter.
	 */
	private void initSelectWd(View v) {
		View contentView = getLayoutInflater().inflate(R.layout.shouye_popwin_view, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);// 创建一个PopuWidow对象
		ListView lv_popwin = (ListView) contentView.findViewById(R.id.lv_popwin_view);
		lv_popwin.setAdapter(popWdAdapter);
		lv_popwin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try {
					popupWindow.dismiss();
					String WdID = popWdAdapter.getItem(arg2).FItemID;
					String WdName = popWdAdapter.getItem(arg2).FName;
					// A blank name clears the selection. initGetLssList still runs with that
					// item's ID, which also resets the retailer filter and reloads the meetings.
					if (!TextUtils.isEmpty(WdName)) {
						et_xzwd.setText(WdName);
						et_xzwd.setTag(WdID);
					} else {
						et_xzwd.setText("");
						et_xzwd.setTag(null);
					}
					initGetLssList(WdID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// 动画效果
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAsDropDown(v);
	}

		//选择零售商填充数据
		private void initSelectLSS(View v) {
			View contentView = getLayoutInflater().inflate(R.layout.shouye_popwin_view, null);
			final PopupWindow popupWindow = new PopupWindow(contentView,v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);// 创建一个PopuWidow对象
			ListView lv_popwin = (ListView) contentView.findViewById(R.id.lv_popwin_view);
			lssAdapter.resetData(lssList);
			lv_popwin.setAdapter(lssAdapter);
			lv_popwin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						popupWindow.dismiss();
						String LssID = lssAdapter.getItem(arg2).ID;
						String LssName = lssAdapter.getItem(arg2).Name;
						if (!TextUtils.isEmpty(LssName)) {
							et_xzlss.setText(LssName);
							et_xzlss.setTag(LssID);
						} else {
							et_xzlss.setText("");
							et_xzlss.setTag(null);
						}
						// Picking a retailer reloads the meetings directly, without fetching
						// retailers again.
						initGetSndhList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			// 动画效果
			popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			popupWindow.showAsDropDown(v);
		}
		
	
	// 获取农民荟记录
	class GetSndh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], NmhActivity.this);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(MessageResponse response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
				// complete() runs before the response is checked, so the refresh or load-more
				// indicator also stops on failure.
				rslv.complete();
				if (response == null) {
					ShowDialog.showAlert(NmhActivity.this, "访问超时，请重试！");
				} else {
					if (response.success.equals("true")) {
						// The message is a JSON object, and its lstMeeting replaces all rows in
						// the adapter.
						FarmerMeetingStat result = GsonUtil.GsonToBean(response.message,FarmerMeetingStat.class);
						nmhInfoAdapter.resetData(result.lstMeeting);
					} else {
						ShowDialog.showToast(NmhActivity.this,response.message);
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
					public void onCancel(DialogInterface dialog) {
						getSndh.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农民会列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
