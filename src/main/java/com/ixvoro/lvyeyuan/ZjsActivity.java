/*
 * Shows a filterable list of introduction cards with totals, fetched from a web service by outlet,
 * retailer and date range. Loading is a chain of three AsyncTasks. The outlet request picks the
 * first outlet and triggers the retailer request for it. That request selects an "all retailers"
 * entry and triggers the card query. All three tasks share one progress dialog, and each task
 * points its cancel listener at itself. Filters live in the edit fields: the text holds the shown
 * name and the view tag holds the ID sent to the server.
 */
package com.ixvoro.lvyeyuan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.message.RoleWangDianInfo;
import com.ixvoro.lvyeyuan.message.T_FarmerIntroducCard;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Host screen; also the refresh/load-more listener of the list view, and both callbacks rerun the
 * same full query.
 */
public class ZjsActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

	private TextView tv_jsr;
	private TextView tv_jsk;
	private TextView tv_nhs;
	private TextView tv_tds;
	private TextView tv_new;
	private EditText et_startTime;
	private EditText et_endTime;
	/**
	 * Both date fields are read and written in this yyyy-MM-dd pattern, so the date picker can
	 * start from a field's current text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private EditText et_xzwd;
	private EditText et_xzlss;
	/**
	 * The running outlet-list task, kept so the progress dialog's cancel listener can cancel it.
	 */
	RoleWdInfo roleWdInfo;
	private AAComAdapter<RoleWangDianInfo> popWdAdapter;
	/**
	 * Shared by both date fields; it holds the date of whichever field was last opened or picked.
	 */
	private Calendar calendar = Calendar.getInstance();
	private AAComAdapter<T_FarmerIntroducCard> nmhInfoAdapter;
	private Button btn_search;
	private LoadingDialog progressDialog;
	private RefreshSwipeMenuListView rslv;
	Gson gson;
	/**
	 * The running card-query task, kept so the progress dialog's cancel listener can cancel it.
	 */
	GetNmhList getNmhList;
	/**
	 * The running retailer-list task, kept so initGetLssList can cancel a stale one and the dialog
	 * can cancel the current one.
	 */
	Lss lss;
	private View wnr;

	private Button btn_left;
	private Button btn_right;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_zjs);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("转介绍表");
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		btn_right.setVisibility(View.GONE);
		// The Gson instance and dialog must exist before any task's onPreExecute runs, so this
		// precedes the first request.
		initVariable();
		initView();
		// Starts the outlet → retailer → card chain; the card list is empty until that chain
		// completes.
		initGetRoleWdList(); // 获取下拉网点
	}

	private void initVariable() {
		gson = new Gson();

		progressDialog = new LoadingDialog(this);

	}

	private void initView() {
		tv_jsr = (TextView) findViewById(R.id.tv_jsr);
		tv_jsk = (TextView) findViewById(R.id.tv_jsk);
		tv_nhs = (TextView) findViewById(R.id.tv_nhs);
		tv_tds = (TextView) findViewById(R.id.tv_tds);
		tv_new = (TextView) findViewById(R.id.tv_new);
		et_xzlss = (EditText) findViewById(R.id.et_xzlss);
		et_xzwd = (EditText) findViewById(R.id.et_xzwd);
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
		wnr = findViewById(R.id.view_hytj);
		// The view_hytj view is shown in place of the list whenever the adapter has no rows.
		rslv.setEmptyView(wnr);

		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(1);
		btn_search = (Button) findViewById(R.id.btn_hytj_cx);
		et_startTime = (EditText) findViewById(R.id.et_hytj_xzstartdate);
		et_endTime = (EditText) findViewById(R.id.et_hytj_xzenddate);
		// Seeds the date range; the date picker can only start from these values if they parse
		// with sdf.
		et_startTime.setText(CommonClass.getDateTime5(-7));
		et_endTime.setText(CommonClass.getDateTime4());
		et_startTime.setOnClickListener(onClick);
		et_endTime.setOnClickListener(onClick);
		btn_search.setOnClickListener(onClick);
		tv_new.setOnClickListener(onClick);
		et_xzlss.setOnClickListener(onClick);
		et_xzwd.setOnClickListener(onClick);

		// Each row shows one card's outlet, retailer, introducer name with add time, meeting, and
		// head/area counts.
		nmhInfoAdapter = new AAComAdapter<T_FarmerIntroducCard>(myActivity,
				R.layout.activity_zjs_list_item) {
			@Override
			public void convert(AAViewHolder holder,
					T_FarmerIntroducCard info) {
				holder.setText(R.id.tv_wdmc, info.WangDianName);
				holder.setText(R.id.tv_lssmc, info.RetailerName);
				holder.setText(R.id.tv_zjsr, info.RealName + "("
						+ info.AddTime + ")");
				holder.setText(R.id.tv_hymc, info.MeetingName);
				holder.setText(R.id.tv_nhs, info.AllFarmerCount + "人");
				holder.setText(R.id.tv_tds, info.AllMu + "亩");
			}
		};
		rslv.setAdapter(nmhInfoAdapter);
		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below 1 or above the adapter count are ignored; only rows 1..count
				// open the editor.
				if (position < 1 || position > nmhInfoAdapter.getCount()) {
					return;
				}
				T_FarmerIntroducCard t = nmhInfoAdapter.getItem(rslv,
						position);
				Intent i = new Intent(myActivity, Zjs_addActivity.class);
				// The card ID is sent as a string, together with its outlet and retailer IDs, so
				// the editor can load it.
				i.putExtra("id", t.ID + "");
				i.putExtra("wdID", t.WangDianID);
				i.putExtra("lssID", t.RetailerID);
				// Request code 1001 is shared with the "new" button, so a successful edit or add
				// both refresh the list in onActivityResult.
				startActivityForResult(i, 1001);
			}
		});

		popWdAdapter = new AAComAdapter<RoleWangDianInfo>(myActivity,
				R.layout.pop_lv_wd_item) {
			@Override
			public void convert(AAViewHolder holder, RoleWangDianInfo info) {
				holder.setText(R.id.tv_pop_item_wd, info.FName);
			}
		};
		
		// Created here but filled from lssList each time the retailer popup opens.
		lssAdapter = new AAComAdapter<RetailerInfo>(myActivity,
				R.layout.pop_lv_wd_item) {
			@Override
			public void convert(AAViewHolder holder, RetailerInfo info) {
				holder.setText(R.id.tv_pop_item_wd, info.Name);
			}
		};
	}

	/**
	 * Reads every filter from the current UI state and launches a new card query, replacing the
	 * task reference used by the cancel listener.
	 */
	private void initGetNmh() {

		MessageRequest request = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetIntroducList");
		request.add("AccountID", CommonMethod_Share
				.getAccountId(myActivity));
		// A null tag or "0" sends an empty WangDianID; otherwise the tag (an FItemID string) is
		// sent.
		request.add(
				"WangDianID",
				(et_xzwd.getTag() != null)
						&& !"0".equals((String) et_xzwd.getTag()) ? (String) et_xzwd
						.getTag() : "");
		// Same rule as the outlet: the "全部零售商" entry carries ID "0" and is sent as an empty
		// RetailerID.
		request.add(
				"RetailerID",
				(et_xzlss.getTag() != null)
						&& !"0".equals((String) et_xzlss.getTag()) ? (String) et_xzlss
						.getTag() : "");
		request.add("AppType", "OA");
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		// Dates are sent exactly as typed or picked, so their format depends on the field text.
		request.add("StartDate", CommonClass.getEditText(et_startTime));
		request.add("EndDate", CommonClass.getEditText(et_endTime));

		getNmhList = new GetNmhList();
		getNmhList.execute(request);
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// If the field's text does not parse, the ParseException is caught and the picker
			// opens on the calendar's previous date.
			if (v == et_startTime || v == et_endTime) {
				try {
					calendar.setTime(sdf.parse(getViewText(v)));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				new DatePickerDialog(ActivityBase.myActivity,
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// Writes the picked date into the shared calendar and back into
								// the tapped field in yyyy-MM-dd form; no query runs until search
								// is pressed.
								calendar.set(year, monthOfYear, dayOfMonth);
								((EditText) v).setText(sdf.format(calendar
										.getTime()));
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}

			// Search runs the query with the current filters; the dates alone never trigger it.
			if (v == btn_search) {
				initGetNmh();
			}
			if (v == tv_new) {
				Intent i = new Intent(ActivityBase.myActivity,
						YxXzWdActivity.class);
				i.putExtra("tag", "转介绍表");
				startActivityForResult(i, 1001);
			}
			if (v == et_xzwd) {
				initSelectWd(v);
			}
			
			if (v == et_xzlss) {
				initSelectLSS(v);
			}
		}
	};

	@Override
	public void onRefresh() {
		initGetNmh();
	}

	@Override
	public void onLoadMore() {
		initGetNmh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 1001 with RESULT_OK reloads; a cancelled editor leaves the list as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
			initGetNmh();
		}
	}

	private void initGetRoleWdList() {
		MessageRequest request = new MessageRequest(
				"Staff/Staff.asmx/GetStaffManageCus");
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserID", CommonMethod_Share.getUserId(myActivity));
		// Uses the stored user role's RoleID; the server returns the outlets visible to that role.
		request.add("RoleID",
				CommonMethod_Share.getUserRole(myActivity).RoleID);
		roleWdInfo = new RoleWdInfo();
		roleWdInfo.execute(request);
	}

	/**
	 * Loads up to 500 retailers (page 1, no keyword) for one outlet ID; the result replaces
	 * lssList and resets the retailer filter to "all".
	 */
	protected void initGetLssList(String FItemID) {
		MessageRequest request = new MessageRequest(
				"WLGZ/WLGZ.asmx/GetRetailerList");
		request.add("limit", "500");
		request.add("page", "1");
		request.add("Keyword", "");
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("WangDianID", FItemID);
		request.add("AppType", "OA");
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));

		// Cancelling the previous task stops its onPostExecute, so a reply for an earlier outlet
		// cannot overwrite the newer list.
		if (lss != null) {
			lss.cancel(true);
		}
		lss = new Lss();
		lss.execute(request);
	}

	/**
	 * Fetches outlets, fills the outlet popup and auto-selects the first one, which continues the
	 * load chain.
	 */
	class RoleWdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response;
			try {
				// Any exception, including a timeout, becomes a null result, which onPostExecute
				// reports as a timeout.
				response = MyHttpReq.GetReturnMsg(params[0], myActivity);
				return response;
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
			// 根据任务执行结果来更新UI
			try {
				// The dialog is dismissed first so it closes on every path, including null and
				// error replies.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(ActivityBase.myActivity, "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
					List<RoleWangDianInfo> list = GsonUtil.GsonToList(result.message,
							RoleWangDianInfo.class);
					popWdAdapter.resetData(list);
					// With an empty list no outlet is selected and neither the retailer nor card
					// request is made, so the list stays empty.
					if(list.size()>0){
						et_xzwd.setText(list.get(0).FName);
						et_xzwd.setTag(list.get(0).FItemID);
						// Continues the chain: the retailer request for this outlet will in turn
						// trigger the card query.
						initGetLssList(list.get(0).FItemID);
					}


				} else {
					ShowDialog.showToast(ActivityBase.myActivity, result.message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancels the outlet task when the user backs out of the dialog,
								// which also stops the chain.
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
	 * Runs the card query, fills the list and computes the four summary counters from the returned
	 * cards.
	 */
	class GetNmhList extends
	AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], myActivity);
				return response;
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
			// 根据任务执行结果来更新UI
			try {
				progressDialog.dismiss();
				// Ends the list's refresh/load-more state on every reply, so the spinner does not
				// stay on after a failure.
				rslv.complete();
				if (result == null) {
					ShowDialog.showAlert(ActivityBase.myActivity, "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
					List<T_FarmerIntroducCard> infos = GsonUtil.GsonToList(
							result.message, T_FarmerIntroducCard.class);
					nmhInfoAdapter.resetData(infos);
					
					// List.contains makes this quadratic in the card count; each card's Mobile is
					// checked against all kept values.
					List<String> remoeRepeatList = new ArrayList<String>();
					// A referrer is counted once by mobile, however many cards they have.
					for (T_FarmerIntroducCard info : infos) {
						if (!remoeRepeatList.contains(info.Mobile)) {
							remoeRepeatList.add(info.Mobile);
						}
					}

	        		// E.g. cards with mobiles A, A, B give "2人" here and "3张" below.
	        		tv_jsr.setText(remoeRepeatList.size()+"人");
	        		tv_jsk.setText(infos.size()+"张");
	        		int nhs=0,tds=0;
	        		// The two totals are summed across all returned cards.
	        		for (T_FarmerIntroducCard card:infos) {
						nhs+=card.AllFarmerCount;
						tds+=card.AllMu;
					}
	        		tv_nhs.setText(nhs+"人");
	        		tv_tds.setText(tds+"亩");
				} else {
					// Unlike the other two tasks, a server failure here is shown as an alert
					// rather than a toast, and the old rows and totals stay.
					ShowDialog.showAlert(ActivityBase.myActivity, result.message);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						getNmhList.cancel(true);
					}
					
				});
				progressDialog.setMsg("正在获取转介绍表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Shows the outlet list as a dropdown matching the field's width; picking an entry updates the
	 * field and reloads that outlet's retailers.
	 */
	private void initSelectWd(View dropDown) {
		LayoutInflater mLayoutInflater = this.getLayoutInflater();
		@SuppressLint("InflateParams")
		View popView = mLayoutInflater.inflate(
				R.layout.shouye_popwin_view, null);
		@SuppressWarnings("deprecation")
		final PopupWindow pop = new PopupWindow(popView,
				dropDown.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		ListView lv_shouye_popwindows = (ListView) popView
				.findViewById(R.id.lv_popwin_view);
		lv_shouye_popwindows.setAdapter(popWdAdapter);
		lv_shouye_popwindows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					pop.dismiss();
					String FItemID = popWdAdapter.getItem(position).FItemID;
					String FName = popWdAdapter.getItem(position).FName;
					// An empty name clears the field and its tag, so the card query sends no
					// outlet filter.
					if (!TextUtils.isEmpty(FName)) {
						et_xzwd.setText(FName);
						et_xzwd.setTag(FItemID);
					} else {
						et_xzwd.setText("");
						et_xzwd.setTag(null);
					}
					// The retailer reload runs even for a cleared outlet, passing the raw FItemID;
					// its reply then triggers a new card query.
					initGetLssList(FItemID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 控制popupwindow的显示位置
		int[] location = new int[2];
		dropDown.getLocationOnScreen(location);
		pop.showAsDropDown(dropDown);
	}
	
	/**
	 * Fetches retailers for the chosen outlet, prepends the "all" entry and then reruns the card
	 * query.
	 */
	class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], myActivity);
				return response;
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
			// 根据任务执行结果来更新UI
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(ActivityBase.myActivity, "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
					List<RetailerInfo> list = GsonUtil.GsonToList(result.message,
							RetailerInfo.class);
					// Clearing before adding keeps lssList to one "all" entry plus the latest
					// reply, never an accumulation.
					lssList.clear();
					RetailerInfo rB = new RetailerInfo();
					rB.Name = "全部零售商";
					// ID "0" is the value initGetNmh treats as "no retailer filter".
					rB.ID = "0";
					lssList.add(rB);
					lssList.addAll(list);
					et_xzlss.setText(lssList.get(0).Name);
					et_xzlss.setTag(lssList.get(0).ID);
                    // Reruns the card query each time the retailer list is rebuilt, with the
                    // filter reset to all retailers.
                    initGetNmh();
				} else {
					ShowDialog.showToast(ActivityBase.myActivity, result.message);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						lss.cancel(true);
					}
					
				});
				// The dialog is dismissed in onPostExecute, and its cancel listener now points at
				// this task.
				progressDialog.setMsg("正在获取数据...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds the retailer choices from the last Lss reply; index 0 is always the "all" entry once a
	 * reply succeeded.
	 */
	private List<RetailerInfo> lssList = new ArrayList<>();
	private AAComAdapter<RetailerInfo> lssAdapter;
	/**
	 * Shows the retailer dropdown from lssList as last loaded; before the first Lss reply the list
	 * is empty.
	 */
	private void initSelectLSS(View dropDown) {
		LayoutInflater mLayoutInflater = this.getLayoutInflater();
		@SuppressLint("InflateParams")
		View popView = mLayoutInflater.inflate(
				R.layout.shouye_popwin_view, null);
		@SuppressWarnings("deprecation")
		final PopupWindow pop = new PopupWindow(popView,
				dropDown.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		ListView lv_shouye_popwindows = (ListView) popView
				.findViewById(R.id.lv_popwin_view);
		// Refreshing the adapter here makes the popup reflect the latest Lss result, even though
		// the adapter was created earlier.
		lssAdapter.resetData(lssList);
		lv_shouye_popwindows.setAdapter(lssAdapter);
		lv_shouye_popwindows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					pop.dismiss();
					String lssID = lssAdapter.getItem(position).ID;
					String lssName = lssAdapter.getItem(position).Name;
					// An empty name clears the tag, which initGetNmh treats the same as "all
					// retailers".
					if (!TextUtils.isEmpty(lssName)) {
						et_xzlss.setText(lssName);
						et_xzlss.setTag(lssID);
					} else {
						et_xzlss.setText("");
						et_xzlss.setTag(null);
					}
					// Picking a retailer queries immediately, unlike the date fields, which wait
					// for search.
					initGetNmh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		pop.setAnimationStyle(R.style.dialogWindowAnim);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 控制popupwindow的显示位置
		int[] location = new int[2];
		dropDown.getLocationOnScreen(location);
		pop.showAsDropDown(dropDown);
	}

}
