/*
 * Shows a paged list of retailers for one outlet, whose ID arrives in the launching intent as
 * "wdID", and lets the user search, add, edit, call, message and delete them. Every change to the
 * search box, and the search button, records or looks up terms in a local search-history store
 * through DBHelper and then reloads page 1 from the GetRetailerList endpoint, using the box text
 * as the keyword. The shared page counter is reset to 1 by every reload path and advanced only by
 * load-more; the Lss task moves it back when a page fails, comes back empty or is cancelled.
 * Deletion is a chain of steps. The server is first asked how many large farmers the retailer
 * holds; with none it deletes outright. Otherwise the user either marks the retailer deleted, or
 * picks another retailer in SearchLssActivity (request 1005) so the farmers are moved before
 * removal.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.db.DBHelper;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnRefreshListener lets the swipe list call onRefresh for pull-down and onLoadMore
 * for scrolling past the end.
 */
public class LssGlActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

	private EditText et_cx;
	private Button btn_cx;
	private RefreshSwipeMenuListView rslv_lss;
	/**
	 * Holds the most recently started list-loading task; the progress dialog's cancel listeners
	 * cancel whatever task this field points to.
	 */
	Lss lss;//零售商接口
	private LoadingDialog progressDialog;
	Gson gson;
	private View wnr;

	/**
	 * Number of history entries matching the current text, as returned by DBHelper.getCount.
	 */
	private long dbCount;
	private Button btn_left;
	private Button btn_right;
	private TextView title;

	private ScrollView sv_lss;// 滑动界面
	private ZdyListView zlv_lsjl;// 历史记录列表
	private TextView tv_qcssls;// 历史记录列表清除搜索历史按钮
	private TextView tv_ssls;// 历史记录列表当前搜索条数
	/**
	 * Backing list handed to the adapter when it is built; later contents arrive through resetData
	 * and addData rather than by editing this list.
	 */
	private List<RetailerInfo> lssList1=new ArrayList<RetailerInfo>();
	private AAComAdapter<RetailerInfo> lssAdapter;
	/**
	 * Read once in initView and then sent with every server request and passed to each child
	 * screen.
	 */
	private String wdID;//网点ID
	/**
	 * Reassigned on every convert call, so these fields end up holding only the last bound row's
	 * icons; the click listeners rely on the captured info instead.
	 */
	private ImageView iv_xiugai,iv_delete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs the custom-title feature requested before setContentView and its layout
		// set after it, which is why the content view sits between these two calls.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_lss_gl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		title.setText("零售商");
		btn_right.setText("新增");
		btn_left.setOnClickListener(OnClick);
		btn_right.setOnClickListener(OnClick);
		// The order matters: initData registers listeners on views that initView looks up, and its
		// first initLssList call shows progressDialog, which initVariable creates.
		initVariable();
		initView();
		initData();
	}
	
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this); // 进度条
	}
	private void initView() {
		et_cx = (EditText) findViewById(R.id.et_lss_cx);
		btn_cx = (Button) findViewById(R.id.btn_lss_cx);
		rslv_lss = (RefreshSwipeMenuListView) findViewById(R.id.lv_lss);
		zlv_lsjl = (ZdyListView) findViewById(R.id.lv_lss_ssls);
		sv_lss = (ScrollView) findViewById(R.id.sv_lss);
		tv_qcssls = (TextView) findViewById(R.id.tv_lss_clear);
		tv_ssls = (TextView) findViewById(R.id.tv_lss_ssls);
		wnr = findViewById(R.id.view_lss);
		wdID=getIntent().getStringExtra("wdID");
		rslv_lss.setOnRefreshListener(this);
		rslv_lss.setListViewMode(3);
	}
	private void initData() {
		// 输入框添加输入监听
		et_cx.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Runs after every edit, including setText calls from code, so each keystroke sends a
			// request for page 1 with the current text as keyword.
			@Override
			public void afterTextChanged(Editable s) {
				String cxnr = et_cx.getText().toString();
				
				// History entries filtered by the typed text; the variable is final so the
				// item-click listener below can read the tapped entry from this same adapter.
				final BaseAdapter adapter = DBHelper.queryData(cxnr, LssGlActivity.this);
				zlv_lsjl.setAdapter(adapter);
				sv_lss.setVisibility(View.GONE);// 滑动界面隐藏
				rslv_lss.setVisibility(View.GONE);
				// 判断当前输入框是否输入内容
				if (s.toString().trim().length() == 0) {// 如果没有输入则显示停留在搜索界面
					sv_lss.setVisibility(View.GONE);// 滑动界面隐藏
					rslv_lss.setVisibility(View.VISIBLE);// 零售商列表显示
					page=1;
					initLssList();
				} else {
					// For example, a count of 3 gives the label "3个相似搜索结果" and shows the clear
					// button, while 0 hides it.
					dbCount = DBHelper.getCount(cxnr, LssGlActivity.this);
					final String CurrentSoSuoNum = dbCount + "个相似搜索结果";
					sv_lss.setVisibility(View.GONE);// 滑动界面隐藏
					if (dbCount == 0) {
						tv_qcssls.setVisibility(View.GONE);
					} else {
						tv_qcssls.setVisibility(View.VISIBLE);
					}
					// 绑定到搜索历史下面的textview 显示当前搜索结果条数
					tv_ssls.setText(CurrentSoSuoNum);
					// 搜索历史列表点击事件
					zlv_lsjl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

							String selected = adapter.getItem(arg2).toString();
							// setText fires afterTextChanged again, which reloads page 1 with the
							// chosen history term.
							et_cx.setText(selected);
							sv_lss.setVisibility(View.GONE);// 滑动界面隐藏
							wnr.setVisibility(View.VISIBLE);
						}
					});
					
					page=1;
					initLssList();
				}
			}
		});

		// convert binds one RetailerInfo to a row of lss_list_item and wires its edit and delete
		// icons to that row's data.
		lssAdapter = new AAComAdapter<RetailerInfo>(this, R.layout.lss_list_item,lssList1,false) {
			@Override
			public void convert(AAViewHolder holder,final RetailerInfo info) {
				// Retailers with a business-licence number are drawn in top_title, the rest in
				// shen_color; both branches set all three colors so a row never keeps a color set
				// for another retailer.
				if(!TextUtils.isEmpty(info.YYZZNumber)){
					holder.getTV(R.id.tv_lss_item_name).setTextColor(getResources().getColor(R.color.top_title));
					holder.getTV(R.id.tv_lss_item_phone).setTextColor(getResources().getColor(R.color.top_title));
					holder.getTV(R.id.tv_lss_item_dp).setTextColor(getResources().getColor(R.color.top_title));
				}else{
					holder.getTV(R.id.tv_lss_item_name).setTextColor(getResources().getColor(R.color.shen_color));
					holder.getTV(R.id.tv_lss_item_phone).setTextColor(getResources().getColor(R.color.shen_color));
					holder.getTV(R.id.tv_lss_item_dp).setTextColor(getResources().getColor(R.color.shen_color));
				}
				holder.setText(R.id.tv_lss_item_name, info.Name);
				holder.setText(R.id.tv_lss_item_phone, info.Tel);
				// Ideographic spaces separate the shop name from the manager name on the same
				// line.
				holder.setText(R.id.tv_lss_item_dp, info.ShopName+"　　"+info.MyManagerName);
				iv_xiugai=holder.getImage(R.id.iv_lss_list_item_xiugai);
				iv_delete=holder.getImage(R.id.iv_lss_list_item_delete);
				
				iv_xiugai.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes every field the edit screen shows; when it returns RESULT_OK for
						// request 1111, onActivityResult reloads page 1.
						Intent intent=new Intent(LssGlActivity.this,XiuGaiLssActivity.class);
						intent.putExtra("MyManagerName", info.MyManagerName);//业务员名字
						intent.putExtra("MyManagerID", info.MyManagerID);//业务员ID
						intent.putExtra("name", info.Name);
						intent.putExtra("phone", info.Tel);
						intent.putExtra("byphone", info.Tel2);
						intent.putExtra("dp",info.ShopName);
						intent.putExtra("photo", info.ShopPhoto);
						intent.putExtra("YYZZPhoto", info.YYZZPhoto);
						intent.putExtra("SFZPhoto", info.SFZPhoto);
						intent.putExtra("location", info.LocationInfo);
						intent.putExtra("latAndLonLocation", info.Location);
						intent.putExtra("ID", info.ID);
						intent.putExtra("wdID", wdID);
						intent.putExtra("lastUpdateTime", info.LastUpdateTime);
						intent.putExtra("zycp", info.TheMainProduct);//主营产品
						intent.putExtra("fgmj", info.CoverAreas);//覆盖面积
						
						intent.putExtra("xe", info.AnnualSales);//年销额
						intent.putExtra("mainZw", info.TheMainCrop);//主营作物
						intent.putExtra("birthday", info.Birthday);//生日
						intent.putExtra("saleprice", info.SalePrice);//价格
						intent.putExtra("saletype", info.ProductUnit);//单位
						startActivityForResult(intent, 1111);
					}
				});
				
				iv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Only the positive button goes on to initDelete_confirm; the negative
						// button just closes the dialog.
						final MyAlertDialog md = new MyAlertDialog(LssGlActivity.this);
						md.setTitle("删除零售商");
						md.setMessage("确定要删除该零售商吗？");
						md.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								md.dismiss();
								initDelete_confirm(info.ID);
							}
						});
						md.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								md.dismiss();
							}
						});
						md.show();
					}
				});
			}

		};
		rslv_lss.setAdapter(lssAdapter);
		rslv_lss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// List positions are one ahead of adapter indexes because position 0 is not a data
				// row; for example, position 1 maps to item 0, and positions outside the data (0
				// or past the end) are ignored.
				if (position - 1 < 0 || position - 1 >= lssAdapter.getCount()) {
					return;
				}
				// The popup is anchored to the tapped row and given that retailer's Tel for
				// dialing or messaging.
				showPopupWindow(view, position-1,lssAdapter.getItem(position-1).Tel);
			}
		});
		// 搜索按钮事件
		btn_cx.setOnClickListener(OnClick);
		// 输入框搜索框点击事件
		et_cx.setOnClickListener(OnClick);
		// 历史记录列表清空搜索历史按钮事件
		tv_qcssls.setOnClickListener(OnClick);
		// Tapping the empty-state view retries the first page.
		wnr.setOnClickListener(OnClick);
		// Initial load when the screen opens.
		page=1;
		initLssList();
	}
	
	
	
	// 控件监听事件
	View.OnClickListener OnClick = new View.OnClickListener() {

		// Single listener shared by the title buttons, search button, search box, clear-history
		// text and empty view, matched by identity. As a field initializer it already exists when
		// onCreate assigns it to the title buttons.
		@Override
		public void onClick(View v) {
			// 输入框搜索框点击事件
			if (v == et_cx) {
				// Loads the whole search history into the history list; sv_lss ends up hidden
				// whichever way the count check goes.
				BaseAdapter adapter = DBHelper.queryAllData(LssGlActivity.this);
				zlv_lsjl.setAdapter(adapter);
				rslv_lss.setVisibility(View.VISIBLE);
				dbCount = DBHelper.getCount("", LssGlActivity.this);
				if (dbCount == 0) {
					// 如果数据库内无数据则不显示历史记录列表
					sv_lss.setVisibility(View.GONE);
				} else {
					sv_lss.setVisibility(View.GONE);
				}
			}
			// 搜索按钮事件
			if (v == btn_cx) {
				// An empty query shows a toast but still falls through to reload page 1 below.
				String cxnr = CommonClass.getEditText(et_cx);
				if (!TextUtils.isEmpty(cxnr)) {
					BaseAdapter adapter = DBHelper.queryData(cxnr, LssGlActivity.this);
					// The trimmed term is stored so later typing can suggest it.
					zlv_lsjl.setAdapter(adapter);
					// 存储到数据库
					DBHelper.insertData(cxnr.trim(), LssGlActivity.this);
				} else {
					ShowDialog.showToast(LssGlActivity.this, "查询内容不能为空！");
				}
				rslv_lss.setVisibility(View.VISIBLE);
				sv_lss.setVisibility(View.GONE);// 滑动界面隐藏
				page=1;
				initLssList();
				
			}

			// 历史记录列表清空搜索历史按钮事件
			if (v == tv_qcssls) {
				sv_lss.setVisibility(View.GONE);// 滑动界面隐藏
				// Clears all history, then rebinds the history list to a fresh query so it shows
				// the emptied store.
				DBHelper.deleteData(LssGlActivity.this);
				BaseAdapter adapter = DBHelper.queryData("", LssGlActivity.this);
				zlv_lsjl.setAdapter(adapter);
			}
			if (v == wnr) {
				page=1;
				initLssList();
			}
			if(v==btn_left){
				finish();
			}
			if(v==btn_right){
				
				Intent intent=new Intent(LssGlActivity.this,AddLssActivity.class);
				intent.putExtra("wdID", wdID);
				// Request 1001; a RESULT_OK return reloads page 1.
				startActivityForResult(intent, 1001);
			}
		}
	};
	//弹出框
	protected void showPopupWindow(View v,int position,final String phone) {

		View view = getLayoutInflater().inflate(R.layout.popupwindow, null);
		// A new popup is inflated for each tap; it is built focusable and sized to its content.
		final PopupWindow mPopupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

		final TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		final TextView tv_sms = (TextView) view.findViewById(R.id.tv_sms);

		tv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The number is toasted in both branches, before the empty check.
				ShowDialog.showToast(LssGlActivity.this, phone);
				if(!TextUtils.isEmpty(phone)){
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Uri uri1 = Uri.parse("tel:" + phone);
					Intent it1 = new Intent(Intent.ACTION_DIAL, uri1);
					startActivity(it1);
				}else{
					ShowDialog.showToast(LssGlActivity.this, "该联系人号码为空！");
				}
				
				// Any failure while dismissing is printed and ignored so the click handler
				// completes.
				try {
					mPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDialog.showToast(LssGlActivity.this, phone);
				if(!TextUtils.isEmpty(phone)){
					// An smsto URI with ACTION_VIEW opens a message composer addressed to the
					// number.
					Uri uri = Uri.parse("smsto:" + phone);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}else{
					ShowDialog.showToast(LssGlActivity.this, "该联系人号码为空！");
				}
				
				try {
					mPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
		
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {}
		});
		mPopupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		// Giving the popup a background drawable lets touches outside it dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Places the popup's top-left at the row's right edge and top; a row at x=0, y=300 and 720
		// wide puts it at (720, 300).
		mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth(), location[1]);
	}

	/**
	 * One-based page index shared by initLssList, the refresh callbacks and Lss; Lss steps it back
	 * on failure but never below 1.
	 */
	private int page=1 ;
	/**
	 *获得零售店列表
	 */
	private void initLssList(){
		// Asks for 10 rows of the current page; sending the box text as Keyword means paging
		// continues the active search.
		MessageRequest mr=new MessageRequest("WLGZ/WLGZ.asmx/GetRetailerList");
		mr.add("limit", "10");
		mr.add("page",String.valueOf(page));
		mr.add("Keyword",getViewText(et_cx));
		mr.add("AccountID",CommonMethod_Share.getAccountId(this));
		mr.add("WangDianID",wdID);
		mr.add("AppType", "OA");
		mr.add("UserId",CommonMethod_Share.getUserId(this));
		// An AsyncTask instance runs only once, so each load builds a new task and stores it where
		// the cancel listeners can reach it.
		lss = new Lss();
		lss.execute(new MessageRequest[] {mr});
	}
	
	private void initDelete_confirm(final String lssId){
		
		// The server answers with the number of large farmers under this retailer as plain text.
		MessageRequest mr=new MessageRequest("WLGZ/WLGZ.asmx/CheckRetailerIsHaveFarmer");
		mr.add("AccountID", CommonMethod_Share.getAccountId(this));
		mr.add("AppType", "OA");
		mr.add("UserID", CommonMethod_Share.getUserId(this));
		mr.add("WangDianID", wdID);
		mr.add("RetailerID", lssId);
		
		new MyAsyncTask(myActivity, true, "正在上传数据...") {

			@Override
			protected void onSuccess(String result) {
				// A result that fails to parse leaves the count at 0 and goes straight to
				// initDelete; a result of "2" opens the two-button dialog quoting 2.
				long dacount=0;
				try {
					 dacount=Long.valueOf(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(dacount==0){//没有大农户
					initDelete(lssId);
				}else{
					// Positive "直接删除" runs initDelete_Now; negative "迁移大农户" opens
					// SearchLssActivity to pick a target retailer, whose answer comes back as
					// request 1005.
					ShowDialog.showTwoBtn(myActivity, "删除提示","当前零售商下有"+result+"个大农户，是否迁移大农户后删除零售商？", 
							"直接删除", "迁移大农户", 
							new ShowDialog.showTwoBtnfaec() {
								@Override
								public void Clickpos() {
									initDelete_Now(lssId);
								}
								@Override
								public void Clickneg() {
									Intent intent=new Intent(myActivity, SearchLssActivity.class);
									intent.putExtra("wdID", wdID);
									intent.putExtra("tag", "迁移大农户");
									intent.putExtra("DellssId", lssId);
									startActivityForResult(intent, 1005);
									
								}
							});
					
				}
			}

			@Override
			protected void onError() {
				
			}
		}.execute(new MessageRequest[] { mr });
		
		
		
	}
	/**
	 * Full delete through DeleteLss, reached only when the farmer check returns zero.
	 */
	private void initDelete(String lssId){
		MessageRequest mr=new MessageRequest("WLGZ/WLGZ.asmx/DeleteRetailer");
		mr.add("AccountID", CommonMethod_Share.getAccountId(this));
		mr.add("UserID", CommonMethod_Share.getUserId(this));
		mr.add("AppType", "OA");
		mr.add("WangDianID", wdID);
		mr.add("RetailerID", lssId);
		
		DeleteLss deleteLss=new DeleteLss();
		deleteLss.execute(new MessageRequest[] {mr});
				
	}
	
	@Override
	public void onRefresh() {
		
		page=1;
		initLssList();
		
	}
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; if that page comes back empty, for example page
		// 2 with no rows, Lss moves it back to 1 so the next load-more asks for page 2 again.
		page+=1;
		lssAdapter.notifyDataSetChanged();
		initLssList();
		
	}
	
	/**
	 * Sends DeleteRetailer on a background thread; any exception there becomes a null result,
	 * which is shown as a timeout alert.
	 */
	class DeleteLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				return MyHttpReq.GetReturnMsg(arg0[0],LssGlActivity.this);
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
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(LssGlActivity.this,"访问超时，请重试！");
				}else if (result.success.equals("true")) {
					
					ShowDialog.showToast(LssGlActivity.this, "删除成功！");
					
					// A successful delete reloads page 1 so the removed retailer disappears.
					page=1;
					initLssList();
				} else {
					ShowDialog.showToast(LssGlActivity.this, result.message);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// Both task classes share one progress dialog, so each sets its cancel listener
				// and message just before showing it.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						lss.cancel(true);
					}
				});
				progressDialog.setMsg("正在删除...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Loads one page of retailers and either replaces or appends the list depending on page.
	 */
	class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				return MyHttpReq.GetReturnMsg(arg0[0],LssGlActivity.this);
			} catch (Exception e) {
				return null;
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load-more hands its page back so the next attempt asks for the same
			// page.
			if (page > 1) {
				page--;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// Ends the refresh or load-more indicator before any outcome is handled, so it
				// stops even on errors.
				rslv_lss.complete();
				if (result == null) {
					if (page > 1) {
						page--;
					}
					ShowDialog.showAlert(LssGlActivity.this,"访问超时，请重试！");
				}else if (result.success.equals("true")) {
					rslv_lss.setVisibility(View.VISIBLE);
					wnr.setVisibility(View.GONE);
					if (page == 1) {
						// The server signals an empty first page with this exact message, and the
						// list is then swapped for the empty-state view.
						if (result.message.equals("{totalCounts:0}")) {
							rslv_lss.setVisibility(View.GONE);
							wnr.setVisibility(View.VISIBLE);
						} else {
							// Page 1 replaces all rows; the reply is parsed again to check for an
							// empty array, which also shows the empty view.
							lssAdapter.resetData(GsonUtil.GsonToList(result.message, RetailerInfo.class));
							
							if (GsonUtil.GsonToList(result.message, RetailerInfo.class).size() == 0) {
								rslv_lss.setVisibility(View.GONE);
								wnr.setVisibility(View.VISIBLE);
							} 
						}
					} else {
						// Later pages append; an empty page rolls the counter back and reports
						// that there is nothing more.
						lssAdapter.addData(GsonUtil.GsonToList(result.message, RetailerInfo.class));
						
						if (GsonUtil.GsonToList(result.message, RetailerInfo.class).size() == 0) {
							if (page > 1) {
								page--;
							}
							rslv_lss.setVisibility(View.VISIBLE);
							ShowDialog.showToast(LssGlActivity.this, "没有更多内容了！");
						}
						
					}
				} else {
					// The server answered but did not report success, so this page is given back.
					if (page > 1) {
						page--;
					}
					ShowDialog.showToast(LssGlActivity.this, "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				// Cancelling the dialog cancels the running load, which goes to onCancelled and
				// rolls back the page.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						lss.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so backing out of a child screen changes
		// nothing.
		if(resultCode==RESULT_OK){
			 if(requestCode==1111){
					page=1;
					initLssList();
			 }
			 if(requestCode==1001){
				 	page=1;
					initLssList();
			 }
			 if(requestCode==1005){
				// SearchLssActivity returns both the retailer being deleted and the chosen target,
				// which initDelete_New sends to the server.
				String DellssId= data.getStringExtra("DellssId");
				String xzId= data.getStringExtra("xzLssId");
				Log.i("mylog", "迁移大农户----DellssId:"+DellssId+",NewlssId:"+xzId);
				initDelete_New(DellssId,xzId);
				
			 }
		}
		
	}
	/**
	 * Sends the first argument as OldRetailerID and the second as NewRetailerID; success ignores
	 * the reply body, shows a deleted toast and reloads page 1.
	 */
	private void initDelete_New(String oldManagerID,String newManagerId){
		MessageRequest mr=new MessageRequest("WLGZ/WLGZ.asmx/RemoveRetailerFarmersToAnthor");
		mr.add("AccountID", CommonMethod_Share.getAccountId(this));
		mr.add("AppType", "OA");
		mr.add("UserID", CommonMethod_Share.getUserId(this));
		mr.add("WangDianID", wdID);
		
		mr.add("OldRetailerID", oldManagerID);
		mr.add("NewRetailerID", newManagerId);
		
		new MyAsyncTask(myActivity, true, "正在上传数据...") {

			@Override
			protected void onSuccess(String result) {
				ShowDialog.showToast(myActivity, "零售商删除成功");
				page=1;
				initLssList();
				
			}

			@Override
			protected void onError() {
				
			}
		}.execute(new MessageRequest[] { mr });
	}
	/**
	 * Used when the user deletes without moving farmers: sends the ID to
	 * DeleteRetailer_OnlyChangeState, then on success shows a toast and reloads page 1.
	 */
	private void initDelete_Now(String oldManagerID){
		MessageRequest mr=new MessageRequest("WLGZ/WLGZ.asmx/DeleteRetailer_OnlyChangeState");
		mr.add("AccountID", CommonMethod_Share.getAccountId(this));
		mr.add("AppType", "OA");
		mr.add("UserID", CommonMethod_Share.getUserId(this));
		mr.add("WangDianID", wdID);
		mr.add("RetailerID", oldManagerID);	
		
		new MyAsyncTask(myActivity, true, "正在上传数据...") {

			@Override
			protected void onSuccess(String result) {
				ShowDialog.showToast(myActivity, "零售商删除成功");
				page=1;
				initLssList();
			}

			@Override
			protected void onError() {
				
			}
		}.execute(new MessageRequest[] { mr });
		
	}
	
}
