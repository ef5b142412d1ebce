/*
 * Lets the user pick a retailer of one outlet (wdID) from a paged, keyword-filtered list fetched
 * from the GetRetailerList service, and hands the choice on according to the tag extra. Typing in
 * the search box, pull-to-refresh and returning from the retailer edit screen reset page to 1 and
 * reload, while load-more advances page. The Lss task replaces or appends adapter data and steps
 * page back when a request yields nothing. The tag decides whether a tap returns a result to the
 * caller, opens another screen, or first asks the server whether the retailer has licence photos.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.List;

public class SearchLssActivity extends ActivityBase implements
		RefreshSwipeMenuListView.OnRefreshListener {
	Gson gson;
	private String wdID;
	private String wdName = "";
	/**
	 * Retailer ID removed from the list after each load and passed back unchanged in the results
	 * of the 流向登记 and 迁移大农户 paths.
	 */
	private String DellssId = "";
	private TextView title;
	/**
	 * Page number of the next request: 1 means the list is replaced, higher values append. Shared
	 * by the search box, refresh, load-more and the Lss task, which lowers it again after a
	 * request that brings nothing.
	 */
	private int page = 1;
	/**
	 * Most recently started list request; the progress dialog's cancel listener cancels whichever
	 * task this field holds at that moment.
	 */
	Lss lss;
	/**
	 * Chooses the item-click behaviour and the row colouring; an empty tag leaves taps without
	 * effect and keeps the plain title.
	 */
	private String tag;
	private Button btn_left;
	private Button btn_right;

	/**
	 * listView搜索框
	 */
	private EditText et_search;
	/**
	 * 修改
	 */
	private ImageView iv_xiugai;
	/**
	 * 删除
	 */
	private ImageView iv_delete;
	/**
	 * 进度条显示
	 */
	private LoadingDialog progressDialog;
	/**
	 * 零售商中没有零售商时出现的布局
	 */
	private View wnr;
	/**
	 * Holds the retailers currently shown; Lss resets or extends it, and the click listener reads
	 * from it by position.
	 */
	private AAComAdapter<RetailerInfo> lssAdapter;
	private RefreshSwipeMenuListView lv_lss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_lss);
		// 在标题上加按钮
		Intent intent = getIntent();
		wdID = intent.getStringExtra("wdID");
		// getStringExtra returns null when the extra is absent, so the "" default is replaced by
		// null in that case.
		wdName = intent.getStringExtra("wdName");
		tag = intent.getStringExtra("tag");
		DellssId = intent.getStringExtra("DellssId");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_right.setVisibility(View.GONE);
		if (TextUtils.isEmpty(tag)) {
			title.setText("选择零售商");
		} else {
			title.setText(tag + "-选择零售商");
		}
		
		initVariable();
		initView();
		page = 1;
		initGetLssList("");

	}

	/**
	 * Must run before initView, whose list request shows progressDialog from Lss.onPreExecute.
	 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(SearchLssActivity.this);
	}

	private void initView() {
		et_search = (EditText) findViewById(R.id.et_searchlss_search);
		lv_lss = (RefreshSwipeMenuListView) findViewById(R.id.lv_searchlss_lss);
		// 列表为空时显示的布局
		wnr = findViewById(R.id.view_lss);
		lv_lss.setEmptyView(wnr);
		lv_lss.setOnRefreshListener(this);
		lv_lss.setListViewMode(3);
		// 取消背景渐变
		lv_lss.setFadingEdgeLength(0);
		// Every edit fires a new request from page 1, so each keystroke replaces the list with the
		// first 20 matches for the current text.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				String name = CommonClass.getEditText(et_search);
				page = 1;
				initGetLssList(name);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		lssAdapter = new AAComAdapter<RetailerInfo>(SearchLssActivity.this,
				R.layout.lss_list_item) {

			// Runs for each row: only under the 流向登记 tag does a retailer with a business-licence
			// number get the top_title colour; every other row uses shen_color. The edit and
			// delete icons are hidden for every row.
			@Override
			public void convert(AAViewHolder helper, RetailerInfo item) {
				// 流向登记时，有营业执照号的零售商显示不同颜色
				if (!"流向登记".equals(tag)
						|| TextUtils.isEmpty(item.YYZZNumber)) {
					helper.getTV(R.id.tv_lss_item_name).setTextColor(
							getResources().getColor(R.color.shen_color));
					helper.getTV(R.id.tv_lss_item_phone).setTextColor(
							getResources().getColor(R.color.shen_color));
					helper.getTV(R.id.tv_lss_item_dp).setTextColor(
							getResources().getColor(R.color.shen_color));
				} else {
					helper.getTV(R.id.tv_lss_item_name).setTextColor(
							getResources().getColor(R.color.top_title));
					helper.getTV(R.id.tv_lss_item_phone).setTextColor(
							getResources().getColor(R.color.top_title));
					helper.getTV(R.id.tv_lss_item_dp).setTextColor(
							getResources().getColor(R.color.top_title));
				}
				helper.setText(R.id.tv_lss_item_name, item.Name);
				helper.setText(R.id.tv_lss_item_phone, item.Tel);
				helper.setText(R.id.tv_lss_item_dp, item.ShopName);
				iv_xiugai = helper.getImage(R.id.iv_lss_list_item_xiugai);
				iv_delete = helper.getImage(R.id.iv_lss_list_item_delete);
				// 侧拉部分隐藏
				iv_delete.setVisibility(View.GONE);
				iv_xiugai.setVisibility(View.GONE);

			}
		};

		lv_lss.setAdapter(lssAdapter);

		lv_lss.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header row, so adapter positions are one behind the click
				// position; a tap on the header itself (position 0) is ignored.
				if (position - 1 < 0 || position - 1 >= lssAdapter.getCount()) {
					return;
				}
				RetailerInfo info = (RetailerInfo) lssAdapter
						.getItem(position - 1);
				// Copied into final locals so the dialog callback below can still read them after
				// this method returns.
				final String xzLss = info.Name;
				final String xzLssId = info.ID;
				final String xzlssDp = info.ShopName;
				final String xzLssWangDianID = info.WangDianID;
				// With no tag, or a tag matching none of the branches, a tap does nothing.
				if (!TextUtils.isEmpty(tag)) {

					// 流向登记--账户的零售商（还需判断当前零售商是否有经营执照和身份证图片 ）
					if (tag.equals("流向登记")) {
						// Here the result is sent back only after the server check in
						// getLssIsHaveYYZZ succeeds.
						getLssIsHaveYYZZ(info);
					} else if (tag.equals("迁移大农户")) {
						// Only Clickneg acts: it returns the chosen retailer with RESULT_OK and
						// closes this screen; Clickpos leaves the list open.
						ShowDialog.showTwoBtn(myActivity, "迁移提示",
								"确定迁移大农户到该零售商吗？", "取消", "确定",
								new ShowDialog.showTwoBtnfaec() {

									@Override
									public void Clickneg() {
										Intent intent = new Intent(
												SearchLssActivity.this,
												LxdjActivity.class);
										intent.putExtra("xzLssId", xzLssId);
										intent.putExtra("xzLss", xzLss);
										intent.putExtra("xzlssDp", xzlssDp);
										intent.putExtra("wdID", wdID);
										intent.putExtra("DellssId", DellssId);
										intent.putExtra("xzLssWangDianID",
												xzLssWangDianID);
										setResult(RESULT_OK, intent);
										finish();
									}

									@Override
									public void Clickpos() {

									}
								});

					} else if (tag.equals("流向历史查询")) {
						// 流向历史查询
						Intent intent = new Intent(SearchLssActivity.this,
								LxLscxActivity.class);
						intent.putExtra("xzLssId", xzLssId);
						intent.putExtra("xzLss", xzLss);
						intent.putExtra("xzlssDp", xzlssDp);
						intent.putExtra("wdID", wdID);
						setResult(RESULT_OK, intent);
						finish();
					} else if (tag.equals("购买登记")) {
						// 购买登记
						Intent cgdj = new Intent(SearchLssActivity.this,
								GmdjActivity.class);
						cgdj.putExtra("xzLssId", xzLssId);
						cgdj.putExtra("xzLss", xzLss);
						cgdj.putExtra("xzlssDp", xzlssDp);
						cgdj.putExtra("wdID", wdID);
						cgdj.putExtra("flag", "gmdj");
						cgdj.putExtra("wdName", wdName);
						// Started without asking for a result, so this screen stays open
						// underneath.
						startActivity(cgdj);
					} else if (tag.equals("农民会")) {
						// 农民会
						Intent cgdj = new Intent(SearchLssActivity.this,
								GmdjActivity.class);
						cgdj.putExtra("xzLssId", xzLssId);
						cgdj.putExtra("xzLss", xzLss);
						cgdj.putExtra("xzlssDp", xzlssDp);
						cgdj.putExtra("wdID", wdID);
						// 区分购买登记
						cgdj.putExtra("flag", "nmh");
						cgdj.putExtra("wdName", wdName);
						// Request code 1001: when this screen comes back with RESULT_OK,
						// onActivityResult closes the list as well.
						startActivityForResult(cgdj, 1001);
					} else if (tag.equals("转介绍表")) {
						Intent zjs = new Intent(SearchLssActivity.this,
								Zjs_addActivity.class);
						zjs.putExtra("lssID", xzLssId);
						zjs.putExtra("xzLss", xzLss);
						zjs.putExtra("xzlssDp", xzlssDp);
						zjs.putExtra("wdID", wdID);
						// 区分购买登记
						zjs.putExtra("flag", "nmh");
						zjs.putExtra("wdName", wdName);
						// Shares request code 1001 with the 农民会 path, so an OK result here also
						// closes the list.
						startActivityForResult(zjs, 1001);
					}
				}
			}
		});
		page = 1;
		initGetLssList("");
	}
	
	/**
	 * 查询所选零售商是否已上传营业执照照片，根据结果提示上传或返回所选零售商
	 * @param retailerInfo 所选零售商
	 */
	private void getLssIsHaveYYZZ(final RetailerInfo retailerInfo) {
		
		MessageRequest rRequest = new MessageRequest(
				"WLGZ/WLGZ.asmx/CheckRetailerIsHaveYYZZPhoto");
		rRequest.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		rRequest.add("AppType", "OA");
		rRequest.add("UserID", CommonMethod_Share.getUserId(myActivity));
		rRequest.add("WangDianID", wdID);
		// 选择的零售商的id
		rRequest.add("RetailerID", retailerInfo.ID);
		
		// The response text alone decides the outcome: an empty result leads to the upload prompt,
		// and any non-empty text counts as having the photos. onError does nothing, so a failed
		// check leaves the user on this list.
		new MyAsyncTask(myActivity, true,"正在查询数据...") {

			@Override
			protected void onSuccess(String result) {
				if (TextUtils.isEmpty(result)) {
					// 零售商缺少照片，提示上传
					ShowDialog.showTwoBtn(myActivity, "重要提示", "请上传当前零售商的营业执照和身份证照片！", "取消", "上传", new ShowDialog.showTwoBtnfaec() {
						
						@Override
						public void Clickpos() {
							
							
						}
						
						@Override
						public void Clickneg() {
							//修改零售商
							Intent intent2 = new Intent(myActivity,XiuGaiLssActivity.class);
							intent2.putExtra("MyManagerName", retailerInfo.MyManagerName);
							intent2.putExtra("MyManagerID", retailerInfo.MyManagerID);
							intent2.putExtra("name", retailerInfo.Name);
							intent2.putExtra("phone",retailerInfo.Tel);
							intent2.putExtra("byphone",retailerInfo.Tel2);
							intent2.putExtra("dp", retailerInfo.ShopName);
							intent2.putExtra("photo",retailerInfo.ShopPhoto);
							intent2.putExtra("YYZZPhoto",retailerInfo.YYZZPhoto);
							intent2.putExtra("SFZPhoto",retailerInfo.SFZPhoto);
							intent2.putExtra("location",retailerInfo.LocationInfo);
							intent2.putExtra("latAndLonLocation",
									retailerInfo.Location);
							intent2.putExtra("ID", retailerInfo.ID);
							intent2.putExtra("wdID", wdID);
							intent2.putExtra("lastUpdateTime",
									retailerInfo.LastUpdateTime);
							intent2.putExtra("zycp", retailerInfo.TheMainProduct);
							intent2.putExtra("fgmj", retailerInfo.CoverAreas);
							intent2.putExtra("xe", retailerInfo.AnnualSales);
							intent2.putExtra("mainZw", retailerInfo.TheMainCrop);//主营作物
							intent2.putExtra("birthday", retailerInfo.Birthday);
							intent2.putExtra("saleprice", retailerInfo.SalePrice);
							intent2.putExtra("saletype",
									retailerInfo.ProductUnit);
							startActivityForResult(intent2, 1999);
						}
					});
					
					
				}else {
					
					Log.v("mylog", GsonUtil.GsonString(retailerInfo));
					// 返回非空说明零售商已有照片，可以进行正常流水登记
					String xzLss = retailerInfo.Name;
					String xzLssId = retailerInfo.ID;
					String xzlssDp = retailerInfo.ShopName;
					String xzLssWangDianID = retailerInfo.WangDianID;

					// 往回传数据
					Intent intent = new Intent();
					// The ID is sent under both lssID and xzLssId, so callers reading either key
					// get it.
					intent.putExtra("lssID", xzLssId);
					intent.putExtra("xzLssId", xzLssId);
					intent.putExtra("xzLss", xzLss);
					intent.putExtra("xzlssDp", xzlssDp);
					intent.putExtra("wdID", wdID);
					intent.putExtra("DellssId", DellssId);
					intent.putExtra("xzLssWangDianID", xzLssWangDianID);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
			
			@Override
			protected void onError() {
				
				
			}
		}.execute(rRequest);
		
	}

	// 根据查询条件以及当前查询页数，查询零售商
	protected void initGetLssList(String name) {

		// Asks for 20 retailers of outlet wdID on the current page matching Keyword; an empty name
		// requests the unfiltered list. Each call starts a fresh Lss task and overwrites the lss
		// field.
		MessageRequest rRequest = new MessageRequest(
				"WLGZ/WLGZ.asmx/GetRetailerList");
		rRequest.add("limit", String.valueOf(20));// 每页20个
		rRequest.add("page", String.valueOf(page));
		rRequest.add("Keyword", name);
		rRequest.add("AccountID", CommonMethod_Share.getAccountId(this));
		rRequest.add("WangDianID", wdID);
		rRequest.add("AppType", "OA");
		rRequest.add("UserId", CommonMethod_Share.getUserId(this));
		lss = new Lss();
		lss.execute(rRequest);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh keeps the current search text but starts again at page 1.
		page = 1;
		initGetLssList(CommonClass.getEditText(et_search));

	}

	@Override
	public void onLoadMore() {
		// Advances before the request; Lss undoes the step if that page fails or comes back empty.
		// Example: on page 2, load-more asks for page 3; an empty answer sets page back to 2, so
		// the next load-more asks for 3 again.
		page++;
		initGetLssList(CommonClass.getEditText(et_search));
	}

	/**
	 * Runs one list request off the main thread and applies its response on the main thread, with
	 * the shared progress dialog shown while it runs.
	 */
	class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				// Any exception becomes a null response, which onPostExecute reports as a timeout.
				MessageResponse responseMsg = MyHttpReq.GetReturnMsg(arg0[0],
						SearchLssActivity.this);
				return responseMsg;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling through the progress dialog rolls back a load-more step so the same page
			// can be asked for again; page is never lowered below 1.
			if (page > 1) {
				page--;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// Called on every outcome so the list's refresh or load-more indicator stops even
				// when the request failed.
				lv_lss.complete();
				MessageResponse responseMsg = result;
				if (responseMsg == null) {
					if (page > 1) {
						page--;
					}
					ShowDialog.showAlert(SearchLssActivity.this, "访问超时，请重试！");
				} else if (responseMsg.success.equals("true")) {
					// Page 1 replaces the adapter contents; later pages are appended.
					if (page == 1) {
						List<RetailerInfo> lsss = GsonUtil.GsonToList(
								responseMsg.message, RetailerInfo.class);
						lssAdapter.resetData(lsss);
					} else {
						List<RetailerInfo> lsss = GsonUtil.GsonToList(
								responseMsg.message, RetailerInfo.class);
						lssAdapter.addData(lsss);
						if (lsss.size() == 0) {
							if (page > 1) {
								page--;
							}
							ShowDialog.showToast(SearchLssActivity.this,
									"没有更多内容了！");
						}
					}
					// The retailer named by DellssId is taken out of the adapter's list after each
					// load, then the list is redrawn.
					if (!TextUtils.isEmpty(DellssId)) {
						for (int i = 0; i < lssAdapter.getList().size(); i++) {
							if (lssAdapter.getList().get(i).ID.equals(DellssId)) {
								lssAdapter.getList().remove(i);
							}

						}
						lssAdapter.notifyDataSetChanged();
					}
				} else {
					// A reply whose success is not "true" is treated like an empty page, and the
					// page step is undone.
					if (page > 1) {
						page--;
					}
					ShowDialog.showToast(SearchLssActivity.this, "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				// The listener is set again on each request; it reads the lss field at cancel
				// time, so backing out of the dialog cancels the latest request.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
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
	
	/**
	 * Only RESULT_OK results matter. Request 1001 (from the 农民会 or 转介绍表 screens) closes this list
	 * with RESULT_OK and no data; 1999 (retailer edit) reloads page 1 with an empty keyword.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				
				
				setResult(RESULT_OK);
				finish();
				break;
			case 1999:
				//修改零售商完成后，刷新当前页面的数据
				page = 1;
				initGetLssList("");
				
				break;
			default:
				break;
			}
		}
	}
}
