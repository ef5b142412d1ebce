/*
 * Lets the user pick retailers for a bulk text message, filtered by a search keyword and a
 * main-product spinner, and hands the picked retailers back to the calling screen. Every load
 * (first display, search button, spinner change) clears the current selection and runs
 * GetLssnoContent, which fills allListAdapter from the server reply. The adapter's selection
 * callback copies the selected rows into xzlixt and updates the select-all button label and the
 * summary line. The confirm button checks xzlixt and returns it as JSON together with wdID through
 * setResult.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AllSelectorListView;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * @className     ：QfMsgXzlssActivity
 * @description   : 群发短信选择零售商页面，可按主营产品筛选，支持全选和取消全选。
 */
public class QfMsgXzlssActivity extends ActivityBase {
    private EditText et_content;
    private Button btn_search;
    private Button btn_sure;
    private ListView rslv;
    private View wnr;
    private Button btn_back;
    private Button btn_right;
    Gson gson;
    private LoadingDialog progressDialog;
    private Spinner sp_order;
    private TextView tv_yxzrs;
    private String wdID = "";
    private String tag = "";
    private AllSelectorListView allListAdapter;
    /**
     * Empty means no main-product filter. It is sent as MainProduct, and select-all is refused
     * while it is empty.
     */
    private String defaultZycp = "";
    /**
     * Selected retailers, replaced as a whole on every adapter selection callback. The confirm
     * button reads it and sends it back as the result.
     */
    private List<RetailerInfo> xzlixt = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_qf_msg_xzlss);
        Intent intent = this.getIntent();
        wdID = intent.getStringExtra("wdID");
        tag = intent.getStringExtra("tag");
        String yxzLssList = intent.getStringExtra("yxzLssList");
        TextUtils.isEmpty(yxzLssList);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView text1 = (TextView) findViewById(R.id.tv_title_show);//标题
        btn_back = (Button) findViewById(R.id.btn_title_back);//返回
        btn_right = (Button) findViewById(R.id.btn_title_exit);//全选
        text1.setText(tag + "-选择零售商");
        btn_right.setText("全选");
        btn_right.setOnClickListener(onClick);
        btn_back.setOnClickListener(onClick);

        // Order matters: initVariable creates progressDialog, which the task's onPreExecute shows.
        // initView creates allListAdapter, which initData resets, so initData must run last.
        this.initVariable();
        this.initView();
        this.initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_qfmsg);
        btn_search = (Button) findViewById(R.id.btn_search);
        rslv = (ListView) findViewById(R.id.lv_qfmsg);
        wnr = findViewById(R.id.view_qfmsg);
        rslv.setEmptyView(wnr);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        tv_yxzrs = (TextView) findViewById(R.id.tv_qflss_yxzrs);
        sp_order = (Spinner) findViewById(R.id.sp_qfmsgxzlss_order);

        btn_search.setOnClickListener(onClick);
        btn_sure.setOnClickListener(onClick);
	    allListAdapter = new AllSelectorListView(this);
	    allListAdapter.setOnXZClickListener(new AllSelectorListView.onXZClickListener() {
		    @Override
		    public void onData(List<RetailerInfo> selList) {
			    xzlixt.clear();
			    xzlixt.addAll(selList);
			    // The button label follows the selection: with 5 rows listed and 5 selected it
			    // reads 取消全选, and with 4 of 5 it reads 全选.
			    if (allListAdapter.getList().size() == selList.size()) {
				    btn_right.setText("取消全选");
			    } else {
				    btn_right.setText("全选");
				    tv_yxzrs.setVisibility(View.GONE);
			    }
			    // Sums Farmer_AllCount over the selection. Retailers with 3 and 7 give the summary
			    // "已选择2个零售商，10个大农户".
			    int farmerAllCount = 0;
			    for (int i = 0; i < selList.size(); i++) {
				    farmerAllCount = farmerAllCount + Integer.valueOf(selList.get(i).Farmer_AllCount);
			    }
			    if (selList.size() > 0) {
				    tv_yxzrs.setText("已选择" + selList.size() + "个零售商，" + farmerAllCount + "个大农户");
				    tv_yxzrs.setVisibility(View.VISIBLE);
			    } else {
				    tv_yxzrs.setVisibility(View.GONE);
			    }

		    }
	    });
	    rslv.setAdapter(allListAdapter);
	    rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere on a row toggles that row's checkbox. The row layout must contain
                // cb_check.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_check);
                cb.toggle();
            }
        });
	    // Position 0 is a heading that means no filter; any other entry is sent verbatim as the
	    // MainProduct value.
	    final List<String> orderList = new ArrayList<>();
	    orderList.add("主营产品");
	    orderList.add("芸乐收");
	    orderList.add("保美乐");
	    orderList.add("芸乐美");
	    orderList.add("凯天力");
	    orderList.add("芸乐宝");
	    ArrayAdapter<String> arr_adapter = new ArrayAdapter<>(this, R.layout.custom_spiner_text_item, orderList);
	    arr_adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
	    sp_order.setAdapter(arr_adapter);
	    sp_order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	        	if (position == 0) {
			        defaultZycp = "";
		        } else {
			        defaultZycp = orderList.get(position);
		        }
               // A new filter reloads the list and empties the selection, so the stale summary
               // line is hidden as well.
               QfMsgXzlssActivity.this.initData();
               tv_yxzrs.setVisibility(View.GONE);
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> adapterView) { }
	    });
    }

    private void initData() {
       // Clears the selection before each request so it cannot hold retailers the new list may
       // lack. Callers hide tv_yxzrs themselves.
       allListAdapter.resetXZData(new ArrayList<RetailerInfo>());//清空已选择的
       MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetRetailerListByMainProduct");
       // The keyword comes from the search box and the outlet from the wdID extra; Order is always
       // "0".
       request.add("Keyword", CommonClass.getEditText(et_content));
       request.add("AccountID", CommonMethod_Share.getAccountId(this));
       request.add("WangDianID", wdID);
       request.add("AppType", "OA");
       request.add("Order", "0");
       request.add("MainProduct", defaultZycp);
       request.add("UserId", CommonMethod_Share.getUserId(this));
       // An AsyncTask runs only once, so each load builds a new one. The field keeps the latest
       // task for the dialog's cancel listener.
       getLssnoContent = new GetLssnoContent();
       getLssnoContent.execute(request);
   }

   GetLssnoContent getLssnoContent;
   class GetLssnoContent extends AsyncTask<MessageRequest, Integer, MessageResponse> {
       @Override
       protected MessageResponse doInBackground(MessageRequest... params) {
           MessageResponse mr = null;
           try {
               // Any exception becomes null, which onPostExecute reports as a timeout.
               mr = MyHttpReq.GetReturnMsg(params[0], QfMsgXzlssActivity.this);
           } catch (Exception e) {
               mr = null;
           }
           return mr;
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
                   ShowDialog.showAlert(QfMsgXzlssActivity.this, "访问超时，请重试！");
               } else {
                   // On success, message holds a JSON array of RetailerInfo that replaces the
                   // adapter rows. Otherwise message is shown as a toast.
                   if (result.success.equals("true")) {
                    List<RetailerInfo> lst = GsonUtil
                            .GsonToList(result.message, RetailerInfo.class);

                    allListAdapter.resetData(lst);
                   } else {
                       ShowDialog.showToast(QfMsgXzlssActivity.this, result.message);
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
               progressDialog
                       .setOnCancelListener(new DialogInterface.OnCancelListener() {
                           @Override
                           public void onCancel(DialogInterface arg0) {
                               // Cancelling the loading dialog cancels whichever task the field
                               // refers to, which is the most recent load.
                               getLssnoContent.cancel(true);
                           }
                       });

               progressDialog.setMsg("获取零售商列表中...");
               progressDialog.show();
           } catch (Exception ex) {
               ex.printStackTrace();
           }
       }
   }

   View.OnClickListener onClick = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           if (v == btn_search) {
	           QfMsgXzlssActivity.this.initData();
	           tv_yxzrs.setVisibility(View.GONE);
           }
           if (v == btn_back) {
        	   ActivityBase.goback(null);
           }
           if (v == btn_sure) {
               // Confirm needs at least one selected retailer and a farmer total above 0. Two
               // retailers whose counts are both 0 are refused.
               if (xzlixt.size() == 0) {
                   ShowDialog.showToast(QfMsgXzlssActivity.this, "请至少选择一个零售商！");
                   return;
               }
               int farmerAllCount = 0;
               for (int i = 0; i <xzlixt.size(); i++) {
                   farmerAllCount = farmerAllCount +Integer.valueOf(xzlixt.get(i).Farmer_AllCount);
               }
               if (farmerAllCount == 0) {
                   ShowDialog.showToast(QfMsgXzlssActivity.this, "大农户人数不能为0！");
                   return;
               }
	           Intent mIntent = new Intent();
	           // The caller gets the selection as JSON under xzlist, plus wdID passed straight
	           // back.
	           mIntent.putExtra("xzlist", GsonUtil.GsonString(xzlixt));
	           mIntent.putExtra("wdID", wdID);
	           setResult(RESULT_OK, mIntent);
	           ActivityBase.goback(null);
           }
           if (v == btn_right) {
               // Select-all works only on a product-filtered, non-empty list.
               if (TextUtils.isEmpty(QfMsgXzlssActivity.this.defaultZycp)) {
                   ShowDialog.showToast(myActivity, "请先选择主营产品");
                   return;
               }
               if (allListAdapter.getCount() == 0) {
                   ShowDialog.showToast(myActivity, "无可选内容");
                   return;
               }
               // The button text doubles as its state: 全选 selects every listed row, and 取消全选
               // clears the selection.
               if ("全选".equals(btn_right.getText().toString())) {
                   btn_right.setText("取消全选");
	               allListAdapter.resetXZData(allListAdapter.getList());
               } else if ("取消全选".equals(btn_right.getText().toString())) {
                   btn_right.setText("全选");
	               allListAdapter.resetXZData(new ArrayList<RetailerInfo>());
	               tv_yxzrs.setVisibility(View.GONE);
               }
           }
       }
   };
}
