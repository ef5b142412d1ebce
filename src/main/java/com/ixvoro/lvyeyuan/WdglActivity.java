/*
 * Shows a server-supplied list of WangDianInfo entries in a pull-to-refresh swipe list, and lets
 * the user open one entry, add one or delete one. onCreate sets up the title bar, then runs
 * initVariable, initView and initData, and initData starts the first load through iniGetWDList.
 * The WdInfo task posts the request, and its result replaces the adapter's data or shows the empty
 * view. A delete starts from a confirm dialog, goes through initDeleteWd and the DeleteWdInfo
 * task, and reloads the list on success. Both tasks share one loading dialog, and each rebinds
 * that dialog's cancel listener to itself before showing it.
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
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WangDianInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class WdglActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

    /**
     * Shared by WdInfo and DeleteWdInfo, so whichever task ran onPreExecute last owns its cancel
     * listener.
     */
    private LoadingDialog progressDialog;
    private TextView title;
    private Button btn_right;
    private Button btn_left;
    /**
     * Placeholder shown instead of the list when a load returns no rows; tapping it reloads.
     */
    private View wnr;

    private RefreshSwipeMenuListView rslv;
    private AAComAdapter<WangDianInfo> wdInfoAdapter;
    /**
     * Initial backing list for the adapter; later loads replace the adapter's data through
     * resetData.
     */
    private List<WangDianInfo> wdInfoList1 = new ArrayList<WangDianInfo>();

    Gson gson;
    /**
     * Holds the most recent fetch task so the dialog's cancel listener can cancel it; each call to
     * iniGetWDList overwrites it with a new task.
     */
    WdInfo wdInfo;
    DeleteWdInfo deletewdInfo;

    /**
     * One listener for the back button, the add button and the empty view, chosen by comparing the
     * clicked view's identity.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_left) {
                finish();
            }
            if (v == btn_right) {
                Intent intent = new Intent(WdglActivity.this, TjwdActivity.class);
                // The result for request code 1111 is handled in onActivityResult, which reloads
                // the list.
                WdglActivity.this.startActivityForResult(intent, 1111);
            }
            if (v == wnr) {
                iniGetWDList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, and setFeatureInt only
        // afterwards, for the custom title layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_wdgl);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        btn_left = (Button) findViewById(R.id.btn_title_back);

        title.setText("网点管理");
        btn_right.setText("新增");

        btn_left.setOnClickListener(onClick);
        btn_right.setOnClickListener(onClick);

        // Order matters: initData binds the adapter to rslv, which initView sets, and starts a
        // fetch whose onPreExecute uses the progressDialog made in initVariable.
        initVariable();
        initView();
        initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_wdgl_lb);
        wnr = findViewById(R.id.inc_wnr);
        wnr.setOnClickListener(onClick);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
    }

    private void initData() {
        // Each row shows ManagerName and FName, and its delete icon opens a confirm dialog.
        wdInfoAdapter = new AAComAdapter<WangDianInfo>(this, R.layout.wdinfo_list_item, wdInfoList1, false) {
            @Override
            public void convert(AAViewHolder holder, final WangDianInfo item) {

                holder.setText(R.id.tv_wdinfo_list_item_name, item.ManagerName);
                holder.setText(R.id.tv_wdinfo_list_item_wd, item.FName);

                holder.getImage(R.id.iv_wdgl_list_item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final MyAlertDialog md = new MyAlertDialog(WdglActivity.this);
                        md.setTitle("删除网点");
                        md.setMessage("确定要删除该网点吗？");
                        md.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                // item is the final row object captured when the row was bound, so
                                // the FItemID sent is the one of the row whose icon was tapped.
                                initDeleteWd(item.FItemID);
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

        rslv.setAdapter(wdInfoAdapter);

        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带下拉刷新头部，位置需减一
                if (position - 1 < 0 || position - 1 >= wdInfoAdapter.getCount()) {
                    return;
                }
                // Both values come from the same adapter item, after the header offset has been
                // removed.
                String wdName = wdInfoAdapter.getItem(position - 1).FName;
                String wdId = wdInfoAdapter.getItem(position - 1).FItemID;
                Intent intent = new Intent(WdglActivity.this, WdxqActivity.class);
                intent.putExtra("wdName", wdName);
                intent.putExtra("wdID", wdId);
                WdglActivity.this.startActivity(intent);
            }
        });

        // First load of the list when the screen opens.
        iniGetWDList();
    }

    /**
     * Sends AccountID and UserId read from CommonMethod_Share. A new AsyncTask is made on each
     * call because an AsyncTask instance can execute only once.
     */
    private void iniGetWDList() {
        MessageRequest myMsgRequest = new MessageRequest("WLGZ/WLGZ.asmx/GetStaffManageCus");
        myMsgRequest.add("AccountID", CommonMethod_Share.getAccountId(WdglActivity.this));
        myMsgRequest.add("UserId", CommonMethod_Share.getUserId(WdglActivity.this));
        wdInfo = new WdInfo();
        wdInfo.execute(myMsgRequest);
    }

    /**
     * i is the FItemID of the row to delete, sent with the same account and user fields as the
     * list request.
     */
    private void initDeleteWd(String i) {
        MessageRequest myMsgRequest = new MessageRequest("WLGZ/WLGZ.asmx/DeleteStaffManageCus");
        myMsgRequest.add("AccountID", CommonMethod_Share.getAccountId(WdglActivity.this));
        myMsgRequest.add("UserId", CommonMethod_Share.getUserId(WdglActivity.this));
        myMsgRequest.add("FItemID", i);
        deletewdInfo = new DeleteWdInfo();
        deletewdInfo.execute(myMsgRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_OK with code 1111, so leaving the add screen without a result
        // leaves the list as it is.
        if (resultCode == RESULT_OK) {
            //1111是返回刷新请求码
            if (requestCode == 1111) {
                ShowDialog.showToast(WdglActivity.this, "刷新成功！");
                iniGetWDList();
            }
        }
    }

    @Override
    public void onRefresh() {
        iniGetWDList();
    }

    /**
     * Load-more runs the same full reload as pull-down refresh; no page or offset is sent.
     */
    @Override
    public void onLoadMore() {
        iniGetWDList();
    }

    class WdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            // Any exception leaves the response null, and onPostExecute reports null as a timeout.
            MessageResponse myMsgResponse = null;
            try {
                myMsgResponse = MyHttpReq.GetReturnMsg(params[0], WdglActivity.this);
            } catch (Exception e) {
            }
            return myMsgResponse;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Stops the refresh indicator when the loading dialog is cancelled, because
            // onPostExecute does not run for a cancelled task.
            rslv.complete();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                // Called before the result is checked, so the refresh indicator stops on every
                // outcome.
                rslv.complete();
                if (result == null) {
                    ShowDialog.showAlert(WdglActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {

                    rslv.setVisibility(View.VISIBLE);
                    wnr.setVisibility(View.GONE);
                    // The list is shown first and then hidden if the parsed message has no
                    // entries. For example, an empty JSON array leaves the adapter empty, hides
                    // rslv and shows wnr, while a single entry keeps rslv visible with one row.
                    wdInfoAdapter.resetData(GsonUtil.GsonToList(result.message, WangDianInfo.class));
                    if (GsonUtil.GsonToList(result.message, WangDianInfo.class).size() == 0) {
                        rslv.setVisibility(View.GONE);
                        wnr.setVisibility(View.VISIBLE);
                    }
                } else {
                    ShowDialog.showToast(WdglActivity.this, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Rebound on every run because the dialog is shared. Cancelling the dialog calls
                // cancel(true) on the current fetch, so onCancelled runs instead of onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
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

    /**
     * Runs the delete request with the same request, dialog and result pattern as WdInfo, but
     * reloads the list when it succeeds.
     */
    class DeleteWdInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse myMsgResponse = null;
            try {
                myMsgResponse = MyHttpReq.GetReturnMsg(params[0], WdglActivity.this);
            } catch (Exception e) {
            }
            return myMsgResponse;
        }

        /**
         * No refresh indicator is started by a delete, so cancelling has nothing to reset here.
         */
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
                    ShowDialog.showAlert(WdglActivity.this, "访问超时，请重试！");
                } else if (result.success.equals("true")) {
                    ShowDialog.showToast(WdglActivity.this, "删除成功！");
                    // Reloads so the deleted row disappears; the new fetch shows the shared dialog
                    // again with its own message and cancel listener.
                    iniGetWDList();
                } else {
                    ShowDialog.showToast(WdglActivity.this, "");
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
                    public void onCancel(DialogInterface dialog) {
                        // Reads the deletewdInfo field, which initDeleteWd has just set to this
                        // task.
                        deletewdInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("正在删除...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
