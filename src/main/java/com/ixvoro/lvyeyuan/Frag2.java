/*
 * Builds a five-entry grid menu and, in parallel, loads the user's outlet list from the server
 * with an AsyncTask. onCreateView runs the setup steps in order: it creates the Gson and loading
 * dialog, fills the menu entries, binds the grid adapter and click listener, then starts the
 * request. wdList is the state shared between the task and the click handler. The task's
 * onPostExecute fills it on success, and each tap branches on its size: none shows a toast, one
 * opens the target screen with that outlet's data, and several open a chooser screen tagged with
 * the entry's label.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WangDianInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Frag2 extends Fragment{
	/**
	 * Each map feeds SimpleAdapter through the keys "imgitem" and "textitem"; a map's index in
	 * this list is the position the click switch receives.
	 */
	private List<Map<String,Object>> items=new ArrayList<Map<String,Object>>();
	private GridView gv_yx;
	Gson gson;
	WdInfo wdInfo;
	private LoadingDialog progressDialog;
	/**
	 * Replaced only after a successful response; until then every tap sees size 0 and gets the
	 * toast.
	 */
	private List<WangDianInfo> wdList=new ArrayList<WangDianInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag2, container,false);
		gv_yx=(GridView) v.findViewById(R.id.gv_yx);

		// initVariable must run before initGetWdList because the task's onPreExecute uses
		// progressDialog, and initView must fill items before initData binds them.
		initVariable();
		initView();
		initData();
		initGetWdList();
		return v;
	}

	private void initVariable() {
		gson=new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}

	private void initView() {
		// Cleared first so a recreated view does not append a second set of five entries to the
		// retained list.
		items.clear();
		Map<String, Object> item0;
        item0 = new HashMap<String, Object>();
        item0.put("imgitem", R.drawable.lyy_oa_qfmsg);
        item0.put("textitem", "群发短信");
        items.add(item0);
        
        Map<String, Object> item1;
        item1 = new HashMap<String, Object>();
        item1.put("imgitem", R.drawable.lyy_oa_gmdj);
        item1.put("textitem", "购买登记");
        items.add(item1);
        
        Map<String, Object> item2;
        item2 = new HashMap<String, Object>();
        item2.put("imgitem", R.drawable.lyy_oa_hytj);
        item2.put("textitem", "会议统计");
        items.add(item2);
        
        Map<String, Object> item3;
        item3 = new HashMap<String, Object>();
        item3.put("imgitem", R.drawable.lyy_oa_sndh);
        item3.put("textitem", "势能大会");
        items.add(item3);
        
        Map<String, Object> item4;
        item4 = new HashMap<String, Object>();
        item4.put("imgitem", R.drawable.lyy_oa_hygl);
        item4.put("textitem", "农户管理");
        items.add(item4);
	}

	private void initData() {
		// The key and view-id arrays pair up by index: "imgitem" goes to iv_gv and "textitem" goes
		// to tv_gv.
		SimpleAdapter sa_oa = new SimpleAdapter(getActivity(), items, R.layout.ybgz_grid_item,
                new String[]{"imgitem", "textitem"}, 
                new int[]{R.id.iv_gv, R.id.tv_gv});
            gv_yx.setAdapter(sa_oa);
            gv_yx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, android.view.View view,
    					int position, long id) {
    				// Cases follow the insertion order in initView, so reordering or adding menu
    				// entries means changing these cases too.
    				switch(position){
    				case 0:
    					if(wdList.size()==0){
    						ShowDialog.showToast(getActivity(), "请在网点管理中先添加网点！");
    					} else if(wdList.size()==1){
    						Intent i=new Intent(getActivity(),MsgListActivity.class);
    						i.putExtra("wdID", wdList.get(0).FItemID);
    						i.putExtra("tag", "群发短信");
    						// Only this branch starts its screen for a result, and the result
    						// comes back to this fragment with request code 1001. With several
    						// outlets, case 0 opens the same screen without an outlet id rather
    						// than the chooser.
    						Frag2.this.startActivityForResult(i, 1001);
    					} else {
    						Intent i=new Intent(getActivity(),MsgListActivity.class);
    						i.putExtra("tag", "群发短信");
    						startActivity(i);
    					}
        				break;
    				case 1:
    					if(wdList.size()==0){
    						ShowDialog.showToast(getActivity(), "请在网点管理中先添加网点！");
    					} else if(wdList.size()==1){
    					Intent intent=new Intent(getActivity(), SearchLssActivity.class);
    					intent.putExtra("wdID", wdList.get(0).FItemID);
    					intent.putExtra("wdName", wdList.get(0).FName);
						intent.putExtra("tag", "购买登记");
						startActivity(intent);
    					}else{
    						Intent i=new Intent(getActivity(), YxXzWdActivity.class);
    						i.putExtra("tag", "购买登记");
    						startActivity(i);
    					}
        				break;
    				case 2:
    					if(wdList.size()==0){
    						ShowDialog.showToast(getActivity(), "请在网点管理中先添加网点！");
    					} else if(wdList.size()==1){
    					Intent i = new Intent(getActivity(), HytjActivity.class);
						i.putExtra("wdID", wdList.get(0).FItemID);
						startActivity(i);
    					}else{
    						Intent i = new Intent(getActivity(), YxXzWdActivity.class);
    						i.putExtra("tag", "会议统计");
    						startActivity(i);
    					}
    					break;
    				case 3:
    					if(wdList.size()==0){
    						ShowDialog.showToast(getActivity(), "请在网点管理中先添加网点！");
    					} else if(wdList.size()==1){
    					Intent intent=new Intent(getActivity(), XzlssSndhActivity.class);
    					intent.putExtra("wdID", wdList.get(0).FItemID);
						intent.putExtra("tag", "势能大会");
						startActivity(intent);
    					}else{
    						Intent i=new Intent(getActivity(), YxXzWdActivity.class);
    						i.putExtra("tag", "势能大会");
    						startActivity(i);
    					}
        				break;
    				case 4:
    					if(wdList.size()==0){
    						ShowDialog.showToast(getActivity(), "请在网点管理中先添加网点！");
    					} else if(wdList.size()==1){
    					Intent i=new Intent(getActivity(), DnhDaActivity.class);
    					i.putExtra("wdID", wdList.get(0).FItemID);
    					// With one outlet, the farmer screen also receives that outlet's retailer,
    					// farmer and area counts.
    					i.putExtra("lssRs", wdList.get(0).RetailerCount);
    					i.putExtra("hyRs", wdList.get(0).FarmerCount);
    					i.putExtra("ms", wdList.get(0).MuCount);
        				startActivity(i);
    					}else{
    						Intent i=new Intent(getActivity(), YxXzWdActivity.class);
    						i.putExtra("tag", "农户管理");
    						startActivity(i);
    					}
        				break;
    				}
    			}
    			
    			
    		});
	}
	
	//AsyncTask异步加载网点列表
	private void initGetWdList(){
		// The argument is the service path, and the account and user ids are read from shared
		// preferences.
		MessageRequest request=new MessageRequest("FarmerRecords/Farmer.asmx/GetStaffManageCus");
		request.add("AccountID", CommonMethod_Share.getAccountId(getActivity()));
		request.add("UserId", CommonMethod_Share.getUserId(getActivity()));
		wdInfo=new WdInfo();
		// execute runs onPreExecute on the main thread, which shows the dialog, then runs
		// doInBackground off it.
		wdInfo.execute(request);
	}
	
	class WdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result=null;
			try {
				// Any failure, including a timeout, becomes a null result, which onPostExecute
				// reports as a timeout.
				result=MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
				result=null;
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				// The dialog is dismissed before any branch, so it closes whatever the outcome.
				progressDialog.dismiss();
				if (null == result)
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				else {
					// The list is replaced only when success is the string "true"; on any other
					// value the previous outlets are kept.
					if (result.success.equals("true")) {
						wdList.clear();
						// Clearing and refilling keeps the same list instance that the click
						// listener reads.
						wdList.addAll(GsonUtil.GsonToList(result.message, WangDianInfo.class));
					} else {
						ShowDialog.showToast(getActivity(), "");
					}
				}
			} catch (Exception e) {
				// A parse or display error is only logged, so wdList may be left cleared and
				// empty.
				e.printStackTrace();
			}			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// Cancelling the dialog, for example with the back key, cancels the task through
				// the wdInfo field. AsyncTask then calls onCancelled instead of onPostExecute, so
				// wdList stays as it was.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						wdInfo.cancel(true);
					}
				});
				 progressDialog.setMsg("正在获取数据...");  
				 progressDialog.show(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
