/*
 * Shows the operators of one network point, whose ID and name arrive in the launching Intent, in a
 * refreshable swipe list, and lets the user add, edit, delete or mark an operator as manager. Each
 * server action builds a MessageRequest for a WLGZ web-service endpoint and runs it on its own
 * AsyncTask, sharing one LoadingDialog that onPreExecute shows and onPostExecute dismisses. A
 * successful set-manager or delete, and a RESULT_OK return from the add or edit screen, each reset
 * page to 1 and call initData, so the list is re-fetched from the server rather than patched
 * locally. CaoZyList parses result.message as a JSON list of WangDianOperator and switches between
 * the list and the empty view wnr.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.WangDianOperator;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener so the list's pull-down and load-more gestures call back into
 * onRefresh and onLoadMore.
 */
public class WdxqActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

    private TextView title;
    private Button btn_left;
    private Button btn_right;
    private RefreshSwipeMenuListView rslv;
    private String isManager = "";
    private AAComAdapter<WangDianOperator> wdczyAdapter;
    /**
     * Initial backing list handed to the adapter; later rows arrive through resetData or addData
     * in CaoZyList.
     */
    private List<WangDianOperator> wdczyList1 = new ArrayList<WangDianOperator>();
    private LoadingDialog progressDialog;
    Gson gson;
    private String wdID, wdName;//网点Id
    private ImageView iv_isManager, iv_xiugai, iv_delete;
    private TextView tv_view;
    /**
     * Set when an edit icon is tapped, holding the ID of the operator opened in BjryActivity.
     */
    private String operatorID;
    /**
     * Gates the progress dialog in SetManager and DeleteCzy and the delete success toast; it is
     * set to true before each delete.
     */
    private boolean flag = true;
    /**
     * Empty-state view shown in place of rslv when the first page comes back with no operators.
     */
    private View wnr;
    /**
     * Task references are kept in fields so that cancel listeners can reach caoZylist.
     */
    DeleteCzy deleteCzy;
    /**
     * Page number of the list request: 1 replaces the adapter's data, any higher value appends to
     * it.
     */
    private int page = 1;
    CaoZyList caoZylist;
    SetManager setManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
        // custom title layout to be installed.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_wdxq);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wdxq_title);
        //取得title上控件对象
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        //接收Intent
        Intent recieveIntent = getIntent();
        // wdID is sent as WangDianID in every request and is passed on to the add screen.
        wdID = recieveIntent.getStringExtra("wdID");
        wdName = recieveIntent.getStringExtra("wdName");
        // Falls back to a fixed title when the caller supplied no network point name.
        if (!TextUtils.isEmpty(wdName)) {
            title.setText(wdName);
        } else {
            title.setText("网点详情");
        }
        btn_right.setText("新增");
        btn_left.setOnClickListener(onClick);
        btn_right.setOnClickListener(onClick);
        // initVariable must run first because initView ends in initData, whose task uses
        // progressDialog in onPreExecute.
        initVariable();
        initView();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_wdxq_lb);
        wnr = findViewById(R.id.inc_wnr);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        wdczyAdapter = new AAComAdapter<WangDianOperator>(this,
                R.layout.czygl_list_item, wdczyList1, false) {
            @Override
            public void convert(AAViewHolder holder, final WangDianOperator item) {
                holder.setText(R.id.tv_czygl_name, item.Name);
                holder.setText(R.id.tv_czygl_phone, item.Mobile);
                holder.setText(R.id.tv_czygl_zwname, item.Duty);
                iv_xiugai = holder.getImage(R.id.iv_czygl_xg);
                iv_delete = holder.getImage(R.id.iv_czygl_delete);
                iv_isManager = holder.getImage(R.id.iv_czygl);
                tv_view = holder.getTV(R.id.tv_view);
                if (!TextUtils.isEmpty(item.IsManager)) {
                    if (item.IsManager.equals("1")) {
                        iv_delete.setVisibility(View.GONE);
                        tv_view.setVisibility(View.VISIBLE);
                        iv_isManager.setImageResource(R.drawable.checkbox_on);
                    } else {
                        iv_delete.setVisibility(View.VISIBLE);
                        tv_view.setVisibility(View.GONE);
                        iv_isManager.setImageResource(R.drawable.checkbox_off);
                    }
                }
                // Tapping the checkbox sends SetManager for this row's ID whatever its current
                // state; the list is then reloaded to show the server's result.
                iv_isManager.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initSetManager(item.ID);
                    }
                });
                iv_xiugai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the row's fields to BjryActivity; request code 2001 is matched in
                        // onActivityResult to reload the list.
                        Intent intent = new Intent(WdxqActivity.this, BjryActivity.class);
                        operatorID = item.ID;
                        intent.putExtra("operatorId", item.ID);
                        intent.putExtra("name", item.Name);
                        intent.putExtra("zw", item.Duty);
                        intent.putExtra("phone", item.Mobile);
                        intent.putExtra("password", item.Password);
                        intent.putExtra("wdID", item.WangDianID);
                        startActivityForResult(intent, 2001);
                    }
                });
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirmation dialog: only the positive button issues the delete, the
                        // negative button just closes it.
                        final MyAlertDialog md = new MyAlertDialog(WdxqActivity.this);
                        md.setTitle("删除操作员");
                        md.setMessage("确定要删除该操作员吗？");
                        md.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                md.dismiss();
                                flag = true;
                                initDelete(item.ID);
                            }
                        });
                        md.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                md.dismiss();
                            }
                        });
                        md.show();
                    }
                });
            }
        };
        rslv.setAdapter(wdczyAdapter);
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // First load of the list when the screen opens.
        page = 1;
        initData();

    }

    //配置Data
    private void initData() {
        // Requests the operator list for this network point, identified by account, user and wdID.
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetOperatorList");
        request.add("AccountID", CommonMethod_Share.getAccountId(WdxqActivity.this));
        request.add("WangDianID", wdID);
        request.add("UserType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(WdxqActivity.this));
        caoZylist = new CaoZyList();
        caoZylist.execute(request);
    }

    /**
     * Asks the server to make the given operator the manager of this network point; this endpoint
     * takes AppType where the list request takes UserType.
     */
    private void initSetManager(String ID) {
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SetManager");
        request.add("AccountID", CommonMethod_Share.getAccountId(WdxqActivity.this));
        request.add("AppType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(WdxqActivity.this));
        request.add("WangDianID", wdID);
        request.add("OperatorID", ID);
        setManager = new SetManager();
        setManager.execute(request);
    }

    class SetManager extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... arg0) {
            try {
                // Any exception is turned into null, which onPostExecute reports as a timeout
                // alert.
                return MyHttpReq.GetReturnMsg(arg0[0], WdxqActivity.this);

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
                // Dismissed first so the dialog closes on every outcome, including the null
                // result.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(WdxqActivity.this, "访问超时，请重试！");
                    return;
                }
                // success is compared as the string "true"; on success the list is reloaded,
                // otherwise the server's message is shown.
                if (result.success.equals("true")) {
                    ShowDialog.showToast(WdxqActivity.this, "设置成功！");
                    initData();
                } else {
                    ShowDialog.showToast(WdxqActivity.this, result.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels the task held in caoZylist.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        caoZylist.cancel(true);
                    }
                });
                // The dialog is only shown while flag is true.
                if (flag) {
                    progressDialog.setMsg("正在设置...");
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to remove the operator with the given ID from this network point.
     */
    private void initDelete(String id) {
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/DeleteOpreator");
        request.add("AccountID", CommonMethod_Share.getAccountId(WdxqActivity.this));
        request.add("UserID", CommonMethod_Share.getUserId(WdxqActivity.this));
        request.add("AppType", "OA");
        request.add("WangDianID", wdID);
        request.add("OperatorID", id);
        deleteCzy = new DeleteCzy();
        deleteCzy.execute(request);
    }

    class DeleteCzy extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... arg0) {
            try {
                return MyHttpReq.GetReturnMsg(arg0[0], WdxqActivity.this);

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
                    ShowDialog.showAlert(WdxqActivity.this, "访问超时，请重试！");
                    return;
                }
                // On success page is reset to 1 so the reload replaces the whole list rather than
                // appending to it.
                if (result.success.equals("true")) {
                    if (flag) {
                        ShowDialog.showToast(WdxqActivity.this, "删除成功！");
                    }
                    page = 1;
                    initData();
                } else {
                    ShowDialog.showToast(WdxqActivity.this, "");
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
                        caoZylist.cancel(true);
                    }
                });
                if (flag) {
                    progressDialog.setMsg("正在删除...");
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 按钮功能
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title's back button closes this screen.
            if (v == btn_left) {
                //空间返回键监听
                WdxqActivity.this.finish();
            }
            // Opens the add-operator screen for this network point; request code 3001 triggers a
            // reload on return.
            if (v == btn_right) {
                Intent intent = new Intent(WdxqActivity.this, TjryActivity.class);
                intent.putExtra("wdID", wdID);
                startActivityForResult(intent, 3001);
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the first page.
        page=1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // Also sets page to 1, so a load-more gesture re-fetches the first page and replaces the
        // list rather than appending.
        page=1;
        initData();
    }

    /**
     * Fetches the operator list and fills the adapter; CaoZyList is the only task whose dialog is
     * not gated by flag.
     */
    class CaoZyList extends
            AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], WdxqActivity.this);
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
                // Ends the list's refresh or load state before any branch, so it stops even when
                // the request failed.
                rslv.complete();
                if (result == null) {
                    ShowDialog.showAlert(WdxqActivity.this, "访问超时，请重试！");
                    return;
                }
                if (result.success.equals("true")) {
                    rslv.setVisibility(View.VISIBLE);
                    wnr.setVisibility(View.GONE);
                    // First page: the parsed list replaces the adapter data; for example 3
                    // operators show 3 rows, while 0 hides rslv and shows wnr.
                    if (page == 1) {
                        wdczyAdapter.resetData(GsonUtil.GsonToList(result.message,
                                WangDianOperator.class));
                        if(GsonUtil.GsonToList(result.message,
                                WangDianOperator.class).size()==0){
                            rslv.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // Later pages are appended; an empty page steps page back by one, for
                        // example from 3 to 2, so it points at the last page that returned data.
                        wdczyAdapter.addData(GsonUtil.GsonToList(result.message,
                                WangDianOperator.class));
                        if(GsonUtil.GsonToList(result.message,
                                WangDianOperator.class).size()==0) {
                            if (page > 1) {
                                page--;
                            }
                            rslv.setVisibility(View.VISIBLE);
                            ShowDialog.showToast(WdxqActivity.this, "没有更多内容了！");
                        }
                    }
                    rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, final View v, int pos, long arg3) {
                        }
                    });
                } else {
                    ShowDialog.showToast(WdxqActivity.this, "");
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
                        caoZylist.cancel(true);
                    }
                });
                // Shown before every list request, even when a set-manager or delete task has
                // already shown it with its own message.
                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads; both the edit code 2001 and the add code 3001 go back
        // to the first page.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2001) {
                page = 1;
                initData();
            }
            if (requestCode == 3001) {
                page = 1;
                initData();
            }
        }
    }
}
