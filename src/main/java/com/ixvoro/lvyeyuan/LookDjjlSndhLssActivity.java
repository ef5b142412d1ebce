/*
 * Shows one meeting's per-retailer statistics for the outlet in wdID and lets the creator end the
 * meeting. initData builds a request that GetLss sends off the UI thread; its result fills the
 * header text views, replaces the adapter rows and stores sndhID. Tapping a row opens
 * LookDjjlSndhActivity with request code 1001, and an RESULT_OK reply reloads the list. The
 * end-meeting button asks for confirmation, then EndSndh posts the end request and, on success,
 * returns RESULT_OK and closes. Both tasks share one progressDialog, whose cancel listener is
 * re-pointed at whichever task starts last.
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
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FarmerBigMeetingRetailerStat;
import com.ixvoro.lvyeyuan.message.FarmerBigMeetingStat;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class LookDjjlSndhLssActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

    private Button btn_left, btn_right;
    private TextView title;
    private String wdID = "";
    private String MeetingID = "";
    /**
     * Stays empty until GetLss succeeds, so a row opened before the first load passes an empty
     * sndhID.
     */
    private String sndhID = "";
    private String state = "";
    private String tjUserId = "";
    private LoadingDialog progressDialog;
    Gson gson;

    private RefreshSwipeMenuListView lv_chry;
    private AAComAdapter<FarmerBigMeetingRetailerStat> lssAdapter;
    private List<FarmerBigMeetingRetailerStat> lssList = new ArrayList<FarmerBigMeetingRetailerStat>();

    private TextView tv_wdmc, tv_hylocation, tv_hyname, tv_hytime, tv_lss, tv_gm, tv_ms;

    /**
     * The running tasks are kept in fields so the progress dialog's cancel listener can cancel
     * them; each new call replaces the reference.
     */
    GetLss getLss;
    EndSndh endSndh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title feature must be requested before setContentView, and setFeatureInt can
        // only follow it afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_look_djjl_sndh_lss);

        Intent intent = getIntent();
        wdID = intent.getStringExtra("wdID");
        MeetingID = intent.getStringExtra("MeetingID");
        state = intent.getStringExtra("state");
        tjUserId = intent.getStringExtra("tjUserId");

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        title.setText("势能大会详情");
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_right.setText("结束会议");
        // The end button shows only when state is "1" and tjUserId matches the logged-in user;
        // with an empty state its visibility is left as the layout sets it.
        if (!TextUtils.isEmpty(state)) {
            if ("1".equals(state) && tjUserId.equals(CommonMethod_Share.getUserId(this))) {
                btn_right.setVisibility(View.VISIBLE);
            } else {
                btn_right.setVisibility(View.GONE);
            }
        }

        btn_right.setOnClickListener(onClick);

        //  3.调用函数
        initVariable();
        initView();
        initData();
    }

    //  2.初始化变量
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    //  1.初始化组件
    private void initView() {
        lv_chry = (RefreshSwipeMenuListView) findViewById(R.id.lv_sndh_chlist);
        tv_wdmc = (TextView) findViewById(R.id.tv_wdmc);
        tv_hylocation = (TextView) findViewById(R.id.tv_sndh_title_hylocation);
        tv_hyname = (TextView) findViewById(R.id.tv_sndh_title_hymc);
        tv_hytime = (TextView) findViewById(R.id.tv_sndh_title_hytime);
        tv_lss = (TextView) findViewById(R.id.tv_lookdjjl_sndh_list_item_chrs);
        tv_gm = (TextView) findViewById(R.id.tv_lookdjjl_sndh_list_item_gml);
        tv_ms = (TextView) findViewById(R.id.tv_lookdjjl_sndh_list_item_ljms);

        lv_chry.setOnRefreshListener(this);
        lv_chry.setListViewMode(3);

        // Each row shows the retailer name with farmer, area and purchase counts and their units;
        // the edit view is made INVISIBLE, so it keeps its space in the row.
        lssAdapter = new AAComAdapter<FarmerBigMeetingRetailerStat>(this, R.layout.color_list_item, lssList, false) {

            @Override
            public void convert(AAViewHolder holder, FarmerBigMeetingRetailerStat item) {

                holder.setText(R.id.tv_nmhfrag_item_name, item.Name);
                holder.setText(R.id.tv_nmhfrag_item_phone, item.FarmerCount + "人");
                holder.setText(R.id.tv_nmhfrag_item_ms, item.MuCount + "亩");
                holder.setText(R.id.tv_nmhfrag_item_gml, item.BuyCount + "包");
                TextView TV_xg = holder.getTV(R.id.tv_nmhfrag_item_xg);
                TV_xg.setVisibility(View.INVISIBLE);


            }
        };

        lv_chry.setAdapter(lssAdapter);

        lv_chry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                // List positions are one ahead of adapter indexes, so position 1 maps to item 0.
                // Position 0 and any position past the last item fall outside the adapter and are
                // ignored.
                if (arg2 - 1 < 0 || arg2 - 1 >= lssAdapter.getCount()) {
                    return;
                }
                Intent intent = new Intent(LookDjjlSndhLssActivity.this, LookDjjlSndhActivity.class);
                intent.putExtra("sndhID", sndhID);
                intent.putExtra("lssID", String.valueOf(lssAdapter.getItem(arg2 - 1).RetailerID));
                intent.putExtra("lssName", lssAdapter.getItem(arg2 - 1).Name);
                intent.putExtra("state", state);
                // The result comes back in onActivityResult under the same code 1001.
                startActivityForResult(intent, 1001);

            }
        });


    }


    //  4. 初始化数据
    private void initData() {

        // Uses the meeting and outlet from the intent plus the stored account and user; each call
        // sends a new request and replaces the whole list.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingRetailerList_WD");
        request.add("MeetingID", MeetingID);
        request.add("AccountID", CommonMethod_Share.getAccountId(this));
        request.add("WangDianID", wdID);
        request.add("AppType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(this));
        getLss = new GetLss();
        getLss.execute(request);
    }


    /**
     * Sends the end-meeting request for the same meeting and outlet; it runs only from the
     * confirmation dialog.
     */
    private void initJshy() {

        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/EndFarmerBigMeeting");
        request.add("MeetingID", MeetingID);
        request.add("AccountID", CommonMethod_Share.getAccountId(this));
        request.add("WangDianID", wdID);
        request.add("UserId", CommonMethod_Share.getUserId(this));
        endSndh = new EndSndh();
        endSndh.execute(request);
    }

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only btn_right is given this listener.
            if (v == btn_right) {
                final MyAlertDialog md = new MyAlertDialog(LookDjjlSndhLssActivity.this);
                md.setMessage("势能大会结束后，参会人员信息将不能修改，请确认是否结束会议！");
                // The positive slot carries the cancel label and only closes the dialog; the
                // confirm action sits on the negative button below.
                md.setPositiveButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        md.dismiss();

                    }
                });
                md.setNegativeButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The request starts before the dialog closes; EndSndh then shows its own
                        // progress dialog.
                        initJshy();
                        md.dismiss();

                    }
                });
                md.show();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the full list from the server.
        initData();

    }

    @Override
    public void onLoadMore() {
        // Load-more does not page; it repeats the same full query.
        initData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the detail screen opened by a row click reports RESULT_OK; other
        // results leave the list as it is.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            initData();
        }
    }

    /**
     * Loads the meeting summary and its retailer rows.
     */
    class GetLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception becomes null, which onPostExecute reports as a timeout alert.
                return MyHttpReq.GetReturnMsg(params[0], LookDjjlSndhLssActivity.this);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The spinner and the list's refresh indicator are stopped first, so they end on
                // every outcome, including a failure.
                progressDialog.dismiss();
                lv_chry.complete();
                if (result == null) {
                    ShowDialog.showAlert(LookDjjlSndhLssActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    //  将获取到的数据添加到list中
                    FarmerBigMeetingStat lst = GsonUtil.GsonToBean(result.message, FarmerBigMeetingStat.class);

                    // BuyCount is read as a double and passed to CommonClass.div with 200.0 and a
                    // scale of 2 for the figure shown in tv_ms.
                    double BuyCount = lst.BuyCount;
                    tv_wdmc.setText(lst.WangDianName);
                    tv_hylocation.setText(lst.MeetingAddr);
                    tv_hyname.setText(lst.MeetingName);
                    tv_hytime.setText(lst.MeetingTime);
                    tv_lss.setText(lst.RetailerCount + "个");
                    tv_gm.setText(lst.FarmerCount + "人");
                    tv_ms.setText(CommonClass.div(BuyCount, 200.0, 2) + "件");

                    // Replaces all rows with the server's list; sndhID is kept so later row clicks
                    // pass this meeting's ID.
                    lssAdapter.resetData(lst.lstRetailerStat);
                    sndhID = String.valueOf(lst.ID);
                } else {
                    ShowDialog.showToast(LookDjjlSndhLssActivity.this, result.message);
                }
            } catch (Exception ex) {
                // A parse or view error is only logged, so the screen keeps its previous data.
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The listener is set again on each run because the dialog is shared with EndSndh.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels this task, so onCancelled runs instead of
                        // onPostExecute and the screen keeps its old data.
                        getLss.cancel(true);

                    }
                });
                progressDialog.setMsg("获取零售商列表中...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Ends the meeting on the server and returns to the caller on success.
     */
    class EndSndh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], LookDjjlSndhLssActivity.this);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                // A null result means doInBackground threw, and it is shown as a timeout; a server
                // refusal is shown as a toast with its message.
                if (result == null) {
                    ShowDialog.showAlert(LookDjjlSndhLssActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    // RESULT_OK tells the calling screen that the meeting ended, so it can refresh
                    // before this one closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ShowDialog.showToast(LookDjjlSndhLssActivity.this, result.message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Points the cancel action at this task so closing the dialog stops the
                        // end request.
                        endSndh.cancel(true);

                    }
                });
                // The message replaces the one GetLss set on the shared dialog.
                progressDialog.setMsg("正在结束势能大会...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
