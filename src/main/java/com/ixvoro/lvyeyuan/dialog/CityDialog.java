/*
 * A full-screen, bottom-anchored dialog that lists cities, filters them by typed text and passes
 * the tapped city to a subclass through onItemClick. The city list comes from a server request and
 * is stored as JSON under the "cityinfo" shared key. initData reads that JSON back, keeps entries
 * whose ParentID is not "0", fills in pinyin fields, sorts by pinyin header and registers the
 * first row of each header with the side index bar. Each edit to the search box cancels the
 * running filter task and starts a new TextMt, which filters on a background thread and then
 * rebuilds the index heads and adapter rows on the UI thread. The adapter's header labels depend
 * on the index bar having been rebuilt for whatever rows the adapter currently holds.
 */
package com.ixvoro.lvyeyuan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.message.CityInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.PrizeConfigInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.PinYinUtil;
import com.ixvoro.lvyeyuan.view.SideIndexBar;
import com.ixvoro.lvyeyuan.view.TipsView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CityDialog extends Dialog {

	private Context context;
	private ImageView img_close;
	private TextView tv_title;
	private EditText edi_search;
	private ImageButton search_clear;
	private ListView listview;
	private SideIndexBar sideindexbar;
	private AAComAdapter<CityInfo> adapter;
	private List<CityInfo> citylist = new ArrayList<CityInfo>();//城市配置
	private List<CityInfo> list = new ArrayList<CityInfo>();
	
	/**
	 * Uses the bottom_dialog style; the context is kept for the adapter, shared storage access and
	 * the network task.
	 */
	public CityDialog(Context context) {
		super(context,R.style.bottom_dialog);
		this.context = context;
	}
	
	@Override
	public void show() {
		//全屏显示并靠底部
		super.show();
		// This runs after super.show(), which runs onCreate on the first show, so the content is
		// already set before the window is stretched to full width and height and pinned to the
		// bottom.
		Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除Dialog标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.toolset_loading_background); 
		// requestWindowFeature above must be called before setContentView, because Android rejects
		// window features requested after the content is added.
		setContentView(R.layout.city_dialog);
		
		img_close = (ImageView) findViewById(R.id.img_close);
		tv_title = (TextView) findViewById(R.id.tv_title);
		edi_search = (EditText) findViewById(R.id.edi_search);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		listview = (ListView) findViewById(R.id.listview);
		sideindexbar = (SideIndexBar) findViewById(R.id.sideindexbar);
		TipsView tipview = (TipsView) findViewById(R.id.tipview);
		// The tip view replaces the list whenever the adapter has no rows, for example before the
		// first fetch finishes or when a search matches nothing.
		listview.setEmptyView(tipview);
		
		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires the text watcher, which hides this button and reruns the
				// filter with an empty query, which restores the full list.
				edi_search.getText().clear();
			}
		});
		edi_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					search_clear.setVisibility(View.VISIBLE);
				}else {
					search_clear.setVisibility(View.GONE);
				}
				// A cancelled AsyncTask does not run onPostExecute, so only the newest query's
				// result reaches the list, even if an older task finishes later.
				if (txtmt != null) {
					txtmt.cancel(true);
				}
				txtmt = new TextMt();
				txtmt.execute();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		adapter = new AAComAdapter<CityInfo>(context, R.layout.city_dialog_item) {
			@Override
			public void convert(AAViewHolder holder, CityInfo obj) {
				holder.setText(R.id.tv_header, obj.pinyinHeader);
				holder.setText(R.id.tv_name, obj.Name);
				// A row shows its letter only when the index bar's head for its position equals
				// its own header; heads are registered only at the first row of each group, so for
				// headers A, A, B only rows 0 and 2 can match.
				if (obj.pinyinHeader.equals(sideindexbar.getIndexHead(holder.getPosition()))) {
					holder.getTV(R.id.tv_header).setVisibility(View.VISIBLE);
				}else {
					holder.getTV(R.id.tv_header).setVisibility(View.GONE);
				}
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				dismiss();
				// The item is read from the adapter, so a position in a filtered list maps to the
				// filtered row and not to the full list.
				CityInfo click = adapter.getItem(arg2);
				CityDialog.this.onItemClick(click);
			}
		});
		sideindexbar.setListView(listview);
		
		// When nothing is cached, a fetch with a progress display runs, and the fetched data is
		// cached in share and then loaded into the list. When a cache exists, the cached data is
		// shown at once and a silent background fetch refreshes it for next time.
		if (TextUtils.isEmpty(CommonMethod_Share.getFrShare(context, "cityinfo"))) {//没有数据时先强制获取一次城市列表
			getData(true);
		}else {//异步获取城市列表
			getData(false);
			initData();
		}
	}

	//获取全国城市
	private void getData(final boolean show) {
		MessageRequest rqt = new MessageRequest("Prize/Prize.asmx/GetConfigInfo");
		rqt.add("AccountID", CommonMethod_Share.getAccountId(context));
		rqt.add("UserID", CommonMethod_Share.getUserId(context));
		new MyAsyncTask(context, show) {
			@Override
			protected void onSuccess(String result) {
				PrizeConfigInfo info = GsonUtil.GsonToBean(result, PrizeConfigInfo.class);
				if (info != null) {
					// Only the CityList part of the response is cached, and it overwrites the
					// previous JSON; a null parse result leaves the old cache untouched.
					CommonMethod_Share.setToShare(CityDialog.this.context, "cityinfo", GsonUtil.GsonString(info.CityList));
					if (show) {
						initData();
					}
				}
			}
			@Override
			protected void onError() {
			}
		}.execute(rqt);
	}
	
	//所有的城市列表
	private void initData() {
		citylist = GsonUtil.GsonToList(CommonMethod_Share.getFrShare(context, "cityinfo"), CityInfo.class);
		list.clear();
		for (CityInfo info : citylist) {
			if (!"0".equals(info.ParentID)) {//第一级城市不要
				// The pinyin fields are written onto the parsed objects themselves, and TextMt
				// later searches on them.
				info.PinYin = PinYinUtil.getPinYin(info.Name);
				info.PinYinJp = PinYinUtil.getPinYinJp(info.Name);
				info.pinyinHeader = PinYinUtil.getPinYinHeader(info.Name);
				list.add(info);
			}
		}
		// Only the header is compared, and Collections.sort is stable, so cities with the same
		// header keep their cached order.
		Collections.sort(list, new Comparator<CityInfo>() {
			@Override
			public int compare(CityInfo lhs, CityInfo rhs) {
				return lhs.pinyinHeader.compareTo(rhs.pinyinHeader);
			}
		});
		sideindexbar.removeIndexHead();
		for (int i = 0; i < list.size(); i++) {
			String pyh = list.get(i).pinyinHeader;
			// The leading " " ensures that row 0 always starts a group; for headers A, A, B, C, C
			// the heads are registered at 0 (A), 2 (B) and 3 (C).
			String fpyh = (i-1>=0) ? list.get(i-1).pinyinHeader:" ";
			if (!fpyh.equals(pyh)) {
				sideindexbar.addIndexHead(i, pyh);
			}
		}
		adapter.resetData(list);
	}
	protected abstract void onItemClick(CityInfo city);
	
	/**
	 * Holds the most recent filter task so that the next keystroke can cancel it.
	 */
	private TextMt txtmt;
	private class TextMt extends AsyncTask<String, Integer, List<CityInfo>> {
		@Override
		protected List<CityInfo> doInBackground(String... params) {
			List<CityInfo> banklist = new ArrayList<CityInfo>();
			try {
				// The query is uppercased, so pinyin fields match only in the case PinYinUtil
				// produces; the contains checks add each city once, even when several tests match
				// it.
				String str = edi_search.getText().toString().toUpperCase();
				if (TextUtils.isEmpty(str)) {
					banklist.addAll(list);
				}else {
					// Matches are added in the order of list, so the result keeps the header sort
					// that the group detection below depends on.
					for (CityInfo item : list) {
						if (item.pinyinHeader.startsWith(str) && !banklist.contains(item)) banklist.add(item);
						if (item.PinYin.startsWith(str) && !banklist.contains(item)) banklist.add(item);
						if (item.PinYinJp.startsWith(str) && !banklist.contains(item)) banklist.add(item);
						if (item.Name.contains(str) && !banklist.contains(item)) banklist.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return banklist;
			
		}
		@Override
		protected void onPostExecute(List<CityInfo> result) {
			try {
				// The heads are rebuilt from the filtered result, so header labels and the index
				// bar positions match the rows now shown.
				sideindexbar.removeIndexHead();
				for (int i = 0; i < result.size(); i++) {
					String pyh = result.get(i).pinyinHeader;
					String fpyh = (i-1>=0) ? result.get(i-1).pinyinHeader:" ";
					if (!fpyh.equals(pyh)) {
						sideindexbar.addIndexHead(i, pyh);
					}
				}
				listview.setAdapter(adapter);
				adapter.resetData(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
