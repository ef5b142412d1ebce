/*
 * Lets the user pick one or more retailers for an outlet and pass them on to SndhActivity.
 * onCreate reads the outlet ID and a label from the intent, then the Lss AsyncTask fetches up to
 * 200 retailers for page 1. The retailers are shown through ListViewAllSelectAdapter with
 * checkboxes. Selection is kept in two places that the click handlers update together: the
 * adapter's static position-to-boolean map, and xzretailerInfoList. On confirm, the chosen
 * retailers are copied into AddFarmerBigMeetingRetailerInfo objects, sent as JSON in the "lss"
 * extra, and SndhActivity starts with request code 1001. When it returns RESULT_OK, this screen
 * returns RESULT_OK and closes.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.ListViewAllSelectAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.AddFarmerBigMeetingRetailerInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class XzlssSndhActivity extends ActivityBase {

    private ListView rslv;
    private View wnr;
    private Button btn_sure;
    /**
     * Created anew in initData each time a page of retailers arrives; it stays null until then,
     * which dataChanged checks for.
     */
    private ListViewAllSelectAdapter listViewAllSelectAdapter;
    private List<RetailerInfo> retailerInfoList = new ArrayList<>();// 零售商信息集合
    private List<RetailerInfo> xzretailerInfoList = new ArrayList<>();// 选择零售商信息集合
    /**
     * Rebuilt on every confirm from xzretailerInfoList, carrying only ID, Name and ShopName.
     */
    private List<AddFarmerBigMeetingRetailerInfo> farmerBigMeetingRetailerInfoList = new ArrayList<>();
    Gson gson;
    /**
     * One dialog, built in initVariable, is reused by every Lss run.
     */
    private LoadingDialog progressDialog;
    private TextView title;
    private ImageView iv_back;
    private Button btn_qx;
    /**
     * Page number sent with each request; it starts at 1, and Lss steps it back by one when a
     * later page comes back empty.
     */
    private int page = 1;
    private String wdID = "";
    private String tag = "";
    /**
     * Kept in a field so the dialog's cancel listener can cancel the running task.
     */
    Lss lss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_xzlss_sndh);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.sndh_title);
        Intent mIntent = getIntent();
        // wdID is sent as WangDianID in the retailer request and forwarded to SndhActivity.
        wdID = mIntent.getStringExtra("wdID"); // 获取网点ID
        tag = mIntent.getStringExtra("tag");
        title = (TextView) findViewById(R.id.title_text);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_qx = (Button) findViewById(R.id.btn_qx);
        title.setText(tag + "-" + "选择零售商");
        iv_back.setOnClickListener(onClick);
        btn_qx.setOnClickListener(onClick);
        // initVariable has to come before initLssList, because Lss.onPreExecute uses
        // progressDialog at once.
        initVariable();
        page = 1;
        initLssList("");
        // initView runs after the request has started; this works because onPostExecute is posted
        // to the UI thread and so runs after onCreate has returned and rslv, wnr and btn_sure are
        // set.
        initView();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    ;

    private void initView() {
        rslv = (ListView) findViewById(R.id.lv_xzlss_lss);
        wnr = findViewById(R.id.inc_wnr);
        btn_sure = (Button) findViewById(R.id.btn_xzlss_sure);
        rslv.setFadingEdgeLength(0);
        btn_sure.setOnClickListener(onClick);
    }

    ;

    private void initData() {
        // Built over the same retailerInfoList instance, so clearing and refilling that list
        // changes what the adapter shows.
        listViewAllSelectAdapter = new ListViewAllSelectAdapter(
                retailerInfoList, this);
        rslv.setAdapter(listViewAllSelectAdapter);
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's ViewHolder comes from the view tag; its checkbox is flipped and the
                // new state is stored in the adapter's static map under the row position.
                ListViewAllSelectAdapter.ViewHolder holder = (ListViewAllSelectAdapter.ViewHolder) view.getTag();
                holder.cb.toggle();
                ListViewAllSelectAdapter.getIsSelected()
                        .put(position, holder.cb.isChecked());
                // Membership is decided by List.contains, so a second tap on the same row removes
                // the retailer that the first tap added.
                if (xzretailerInfoList.contains(retailerInfoList.get(position))) {
                    xzretailerInfoList.remove(retailerInfoList.get(position));
                } else {
                    xzretailerInfoList.add(retailerInfoList.get(position));
                }

            }
        });
    }

    ;

    private void dataChanged() {
        // the adapter only exists once a non-empty list has been loaded
        if (listViewAllSelectAdapter != null) {
            listViewAllSelectAdapter.notifyDataSetChanged();
        }
    }

    ;

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_back) {// 返回
                finish();
            }
            if (v == btn_qx) {
                // The button's own text holds the state: choosing select-all switches the text so
                // the next tap clears. With 3 retailers, for example, positions 0 to 2 are marked
                // true and all three go into xzretailerInfoList.
                if ("全选".equals(btn_qx.getText().toString())) {
                    btn_qx.setText("取消全选");
                    // Clearing before addAll keeps retailers selected earlier from appearing
                    // twice.
                    xzretailerInfoList.clear();
                    for (int i = 0; i < retailerInfoList.size(); i++) {
                        ListViewAllSelectAdapter.getIsSelected().put(i, true);
                    }
                    xzretailerInfoList.addAll(retailerInfoList);
                    dataChanged();
                } else if ("取消全选".equals(btn_qx.getText().toString())) {
                    btn_qx.setText("全选");
                    for (int i = 0; i < retailerInfoList.size(); i++) {
                        // Only positions currently marked true are reset; afterwards the selection
                        // list is emptied so both stores agree.
                        if (ListViewAllSelectAdapter.getIsSelected().get(i)) {
                            ListViewAllSelectAdapter.getIsSelected().put(i,
                                    false);
                        }
                    }
                    xzretailerInfoList.clear();
                    dataChanged();
                }
            }
            if (v == btn_sure) {// 数据带回
                farmerBigMeetingRetailerInfoList.clear();
                // Confirming with nothing selected shows a toast and stays on this screen.
                if (xzretailerInfoList.size() == 0) {
                    ShowDialog.showToast(XzlssSndhActivity.this,
                            "请至少选择一个零售商！");
                    return;
                } else {
                    for (int i = 0; i < xzretailerInfoList.size(); i++) {
                        AddFarmerBigMeetingRetailerInfo info = new AddFarmerBigMeetingRetailerInfo();
                        info.ID = xzretailerInfoList.get(i).ID;
                        info.Name = xzretailerInfoList.get(i).Name;
                        info.ShopName = xzretailerInfoList.get(i).ShopName;
                        farmerBigMeetingRetailerInfoList.add(info);
                    }
                    Intent intent = new Intent(XzlssSndhActivity.this,
                            SndhActivity.class);

                    // The chosen retailers travel as a JSON string built by GsonUtil.GsonString.
                    intent.putExtra("lss", GsonUtil
                            .GsonString(farmerBigMeetingRetailerInfoList));
                    intent.putExtra("wdID", wdID);
                    // Request code 1001 is the value onActivityResult waits for before closing
                    // this screen.
                    startActivityForResult(intent, 1001);
                }
            }
        }
    };

    /**
     * 零售商列表
     */
    private void initLssList(String Keyword) {
        MessageRequest mr = new MessageRequest(
                "WLGZ/WLGZ.asmx/GetRetailerList");
        // Each request asks for at most 200 retailers for the current page and keyword.
        mr.add("limit", "200");
        mr.add("page", String.valueOf(page));
        mr.add("Keyword", Keyword); // 零售商关键字
        mr.add("AccountID", CommonMethod_Share.getAccountId(this));
        mr.add("WangDianID", wdID); // 网点ID
        mr.add("AppType", "OA");
        mr.add("UserId", CommonMethod_Share.getUserId(this));
        lss = new Lss();
        lss.execute(mr);
    }

    ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK back and finishing lets the screen that opened this one see the same
        // result.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    class Lss extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                MessageResponse mr = MyHttpReq.GetReturnMsg(params[0],
                        XzlssSndhActivity.this);
                return mr;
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
                // The shared dialog is dismissed before the outcome is checked; any exception
                // below is printed and otherwise ignored.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(XzlssSndhActivity.this,
                            "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    // The list is shown and the empty view hidden first; the branches below switch
                    // them back when no retailers come back.
                    rslv.setVisibility(View.VISIBLE);
                    wnr.setVisibility(View.GONE);
                    if (page == 1) {
                        // On page 1, the literal message "{totalCounts:0}" means no retailers, so
                        // the empty view is shown in place of the list.
                        if (result.message.equals("{totalCounts:0}")) {
                            rslv.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);
                        } else {
                            retailerInfoList.clear();
                            retailerInfoList.addAll(GsonUtil.GsonToList(
                                    result.message, RetailerInfo.class));
                            // initData rebinds a fresh adapter over the refilled list; if the
                            // parsed list is empty, the empty view is shown as well.
                            initData();
                            if (GsonUtil.GsonToList(result.message,
                                    RetailerInfo.class).size() == 0) {
                                rslv.setVisibility(View.GONE);
                                wnr.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A later page replaces the shown list instead of appending to it; if it
                        // is empty, page goes back by one, the list stays visible and a toast
                        // reports that there is nothing more.
                        retailerInfoList.clear();
                        retailerInfoList.addAll(GsonUtil.GsonToList(
                                result.message, RetailerInfo.class));
                        initData();
                        if (GsonUtil.GsonToList(result.message,
                                RetailerInfo.class).size() == 0) {
                            if (page > 1)
                                page--;
                            rslv.setVisibility(View.VISIBLE);
                            ShowDialog.showToast(XzlssSndhActivity.this,
                                    "没有更多内容了！");
                        }
                    }
                } else {
                    ShowDialog.showToast(XzlssSndhActivity.this, "");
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
                            public void onCancel(DialogInterface arg0) {
                                // Cancelling the dialog cancels the task with interruption, so
                                // AsyncTask calls onCancelled in place of onPostExecute and the
                                // list is not updated.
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
}
