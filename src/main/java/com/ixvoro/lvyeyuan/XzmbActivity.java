/*
 * Shows a dialog-sized screen for picking a text-message template, with a system-template tab and
 * a "my templates" tab. The chosen template text goes back to the caller as the "msgContentMb"
 * extra with RESULT_OK. Each tab loads its list through its own AsyncTask, which posts a
 * MessageRequest through MyHttpReq and fills an AAComAdapter from the JSON in the response. All
 * three tasks share one LoadingDialog. The "my templates" tab can also delete a template, and
 * after a successful delete its list is fetched again.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.dialog.ZdyDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerSmsTpl;
import com.ixvoro.lvyeyuan.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class XzmbActivity extends ActivityBase {

    private TextView tv_back;
    private Button btn_back;
    private TextView tv_mymb;
    private TextView tv_xtmb;
    private View view_my;
    private View view_xt;

    private LinearLayout ll_mymb;
    private LinearLayout ll_xtmb;

    private ListView lv_mymb;
    private ListView lv_xtmb;
    private AAComAdapter<T_FarmerSmsTpl_Retailer> myMbAdapter;

    private LoadingDialog progressDialog;
    Gson gson;

    /**
     * Set to the tapped item's ID when a "my templates" row is clicked, before the dialog is
     * shown, and read later by initDeleteMsg to choose which template to delete.
     */
    private String msgID = "";
    private String msgContent = "";
    /**
     * Replaced in onCreate by the "wdID" intent extra, which is null if the caller did not supply
     * it, and sent as WangDianID when fetching system templates.
     */
    private String wdID="";

    /**
     * Holds the retailer templates from the latest fetch. GetMyMb only appends to it, so initData
     * clears it before each request.
     */
    private List<T_FarmerSmsTpl_Retailer> myMbList = new ArrayList<>();
    /**
     * Only the empty list the "my templates" adapter starts with; resetData later swaps in
     * myMbList.
     */
    private List<T_FarmerSmsTpl_Retailer> myMbList1 = new ArrayList<>();
    /**
     * Cleared and refilled on each system-template response, then handed to xtMbAdapter.
     */
    private List<T_FarmerSmsTpl> MbList = new ArrayList<>();
    private List<T_FarmerSmsTpl> msgMbXmList1 = new ArrayList<>();
    private List<T_FarmerSmsTpl> msgMbYmList1 = new ArrayList<>();
    private List<T_FarmerSmsTpl> msgMbXmList = new ArrayList<>();
    private List<T_FarmerSmsTpl> msgMbYmList = new ArrayList<>();

    private AAComAdapter<T_FarmerSmsTpl> xtMbAdapter;

    /**
     * Placeholder views shown in place of each list when the server returns no templates.
     */
    private View my_wnr;
    private View xt_wnr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xzmb);

        // Read before initGetXtMb runs, because that request sends this value.
        wdID=getIntent().getStringExtra("wdID");

        // Sizes the window to a centred box that is a fixed share of the screen. For example, a
        // 1080×1920 display gives a width of 972 and a height of 1344 (the fractions are truncated
        // to int).
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.7);
        p.width = (int) (d.getWidth() * 0.9);
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);

        // The order matters: progressDialog must exist before any task's onPreExecute, and
        // xtMbAdapter must be built in initView before GetXtMb's onPostExecute calls resetData on
        // it.
        initVariable();
        initView();
        initGetXtMb();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        // 初始化view
        tv_back = (TextView) findViewById(R.id.tv_xzmb_back);
        btn_back = (Button) findViewById(R.id.btn_xzmb_back);
        tv_mymb = (TextView) findViewById(R.id.tv_xzmb_mymb);
        tv_xtmb = (TextView) findViewById(R.id.tv_xzmb_xtmb);
        view_my = findViewById(R.id.view_xzmb_my);
        view_xt = findViewById(R.id.view_xzmb_xt);

        ll_mymb = (LinearLayout) findViewById(R.id.ll_xzmb_mymb);
        ll_xtmb = (LinearLayout) findViewById(R.id.ll_xtmb_xm);
        lv_mymb = (ListView) findViewById(R.id.mymbfrag_list);
        lv_xtmb = (ListView) findViewById(R.id.xtmbfrag_xt_list);

        my_wnr = findViewById(R.id.view);
        xt_wnr = findViewById(R.id.view_xt);

        // The screen opens on the system-template tab, which matches the fetch started at the end
        // of onCreate.
        ll_mymb.setVisibility(View.GONE);
        ll_xtmb.setVisibility(View.VISIBLE);
        tv_mymb.setTextColor(getResources().getColor(R.color.qian_color));
        view_my.setBackgroundColor(getResources().getColor(R.color.gray));
        tv_xtmb.setTextColor(getResources().getColor(R.color.green));
        view_xt.setBackgroundColor(getResources().getColor(R.color.green));

        // 设置监听
        tv_mymb.setOnClickListener(onClick);
        tv_xtmb.setOnClickListener(onClick);
        tv_back.setOnClickListener(onClick);
        btn_back.setOnClickListener(onClick);

        // Starts bound to an empty list; the rows come only from resetData after GetXtMb succeeds.
        xtMbAdapter = new AAComAdapter<T_FarmerSmsTpl>(this, R.layout.msgmb_item, msgMbXmList1, false) {

            @Override
            public void convert(AAViewHolder holder, T_FarmerSmsTpl item) {
                holder.setText(R.id.tv_msgmb_item_content, item.TplContent);
            }
        };

        lv_xtmb.setAdapter(xtMbAdapter);
        lv_xtmb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a system template finishes right away, with no confirmation dialog, and
                // passes null to goback.
                msgContent = xtMbAdapter.getItem(position).TplContent;
                Intent intent = new Intent();
                intent.putExtra("msgContentMb", msgContent);
                setResult(RESULT_OK, intent);
                goback(null);
            }
        });
    }

    /**
     * Fetches the retailer's own templates for the current account and user.
     */
    private void initData() {
        myMbList.clear();
        MessageRequest mr = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsRetailerTplList");
        mr.add("AccountID", CommonMethod_Share.getAccountId(this));
        mr.add("AppType", "OA");
        mr.add("UserID", CommonMethod_Share.getUserId(this));
        getMyMb = new GetMyMb();
        getMyMb.execute(mr);
    }

    /**
     * Deletes the template whose ID was last stored in msgID; a successful reply leads to a
     * refetch through initData.
     */
    private void initDeleteMsg() {
        MessageRequest mr = new MessageRequest("FarmerRecords/Farmer.asmx/DeleteSmsRetailerTpl");
        mr.add("AccountID", CommonMethod_Share.getAccountId(this));
        mr.add("AppType", "OA");
        mr.add("TplID", msgID);
        mr.add("UserID", CommonMethod_Share.getUserId(this));
        deleteMyMb = new DeleteMyMb();
        deleteMyMb.execute(mr);
    }


    /**
     * Runs on every click of the "my templates" tab, so a new adapter and click listener replace
     * the old ones each time.
     */
    private void initMyMbView() {
        // 设置adapter
        myMbAdapter = new AAComAdapter<T_FarmerSmsTpl_Retailer>(this, R.layout.msgmb_item, myMbList1, false) {

            @Override
            public void convert(AAViewHolder holder, T_FarmerSmsTpl_Retailer item) {
                holder.setText(R.id.tv_msgmb_item_content, item.TplContent);
            }
        };

        lv_mymb.setAdapter(myMbAdapter);
        lv_mymb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is final so the two button handlers below can read the same row after
                // the dialog opens.
                msgID = String.valueOf(myMbAdapter.getItem(position).ID);

                final ZdyDialog md = new ZdyDialog(XzmbActivity.this);
                md.setTitle("我的模板");
                md.setMessage(myMbAdapter.getItem(position).TplContent);
                // Deleting dismisses the dialog at once; the list is refreshed only after the
                // server confirms.
                md.setPositiveButton("删除该模板", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initDeleteMsg();
                        md.dismiss();
                    }
                });
                md.setNegativeButton("选择该模板", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same result as picking a system template: the text goes back under
                        // "msgContentMb" with RESULT_OK.
                        msgContent = myMbAdapter.getItem(position).TplContent;
                        Intent intent = new Intent();
                        intent.putExtra("msgContentMb", msgContent);
                        setResult(RESULT_OK, intent);
                        goback(null);
                        md.dismiss();
                    }
                });
                md.show();
            }
        });
    }

    // 切换模板标签及返回
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tab click restyles both tab labels and underlines, then swaps which container
            // is visible before loading data.
            if (v == tv_mymb) {
                tv_mymb.setTextColor(getResources().getColor(R.color.green));
                view_my.setBackgroundColor(getResources().getColor(R.color.green));
                tv_xtmb.setTextColor(getResources().getColor(R.color.qian_color));
                view_xt.setBackgroundColor(getResources().getColor(R.color.gray));

                ll_mymb.setVisibility(View.VISIBLE);
                ll_xtmb.setVisibility(View.GONE);
                // initMyMbView must run before initData, because GetMyMb's onPostExecute calls
                // resetData on myMbAdapter.
                initMyMbView();
                initData();
            }

            if (v == tv_xtmb) {
                tv_mymb.setTextColor(getResources().getColor(R.color.qian_color));
                view_my.setBackgroundColor(getResources().getColor(R.color.gray));
                tv_xtmb.setTextColor(getResources().getColor(R.color.green));
                view_xt.setBackgroundColor(getResources().getColor(R.color.green));

                ll_mymb.setVisibility(View.GONE);
                ll_xtmb.setVisibility(View.VISIBLE);
                // The system list is fetched again from the server on every switch back to this
                // tab.
                initGetXtMb();
            }

            if (v == tv_back) {
                goback(tv_back);
            }

            if (v == btn_back) {
                goback(btn_back);
            }
        }
    };

    /**
     * Each field holds the most recent task of its kind, so the progress dialog's cancel listener
     * can cancel that running instance. A new instance is made for every request, since an
     * AsyncTask can be executed only once.
     */
    GetXtMb getXtMb;
    GetMyMb getMyMb;
    DeleteMyMb deleteMyMb;

    /**
     * The two cleared lists are not read anywhere else in this class; the displayed rows come from
     * MbList.
     */
    private void initGetXtMb() {
        msgMbXmList.clear();
        msgMbYmList.clear();
        MessageRequest mr = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsSystemTplList");
        mr.add("AccountID", CommonMethod_Share.getAccountId(this));
        mr.add("WangDianID", wdID );
        mr.add("AppType", "OA");
        mr.add("UserID", CommonMethod_Share.getUserId(this));
        getXtMb = new GetXtMb();
        getXtMb.execute(mr);
    }

    /**
     * Loads system templates: the network call runs on the worker thread and the result is applied
     * on the UI thread.
     */
    class GetXtMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... mr) {
            try {
                // Any exception from the request becomes a null result, which onPostExecute
                // reports as a timeout.
                MessageResponse resp = MyHttpReq.GetReturnMsg(mr[0], XzmbActivity.this);
                return resp;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse resp) {
            super.onPostExecute(resp);
            try {
                progressDialog.dismiss();
                // A null response means doInBackground caught an exception; any other response
                // with success not equal to "true" shows the server's message as a toast.
                if (resp == null) {
                    ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
                } else if (resp.success.equals("true")) {
                    MbList.clear();
                    // On success the message field carries a JSON array, which GsonUtil parses
                    // into a list of template objects.
                    List<T_FarmerSmsTpl> MsgTpls = GsonUtil.GsonToList(resp.message, T_FarmerSmsTpl.class);
                    MbList.addAll(MsgTpls);
                    xtMbAdapter.resetData(MbList);
                    // An empty result hides the list and shows the xt_wnr placeholder; otherwise
                    // the reverse.
                    if (MbList.size() != 0){
                        xt_wnr.setVisibility(View.GONE);
                        lv_xtmb.setVisibility(View.VISIBLE);
                    }else {
                        xt_wnr.setVisibility(View.VISIBLE);
                        lv_xtmb.setVisibility(View.GONE);
                    }
                } else {
                    ShowDialog.showToast(XzmbActivity.this, resp.message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The shared dialog's cancel listener is replaced on every task start, so
                // cancelling the dialog stops only the task that showed it last.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getXtMb.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取系统模板...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GetMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... mr) {
            try {
                MessageResponse resp = MyHttpReq.GetReturnMsg(mr[0], XzmbActivity.this);
                return resp;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse resp) {
            super.onPostExecute(resp);
            try {
                // The dialog is dismissed first, so it closes on every path, including a parse
                // failure that ends in the catch below.
                progressDialog.dismiss();
                if (resp == null) {
                    ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
                } else if (resp.success.equals("true")) {
                    List<T_FarmerSmsTpl_Retailer> MsgTpls = GsonUtil.GsonToList(resp.message, T_FarmerSmsTpl_Retailer.class);
                    // Appends rather than replaces; it relies on initData having cleared myMbList
                    // before the request.
                    myMbList.addAll(MsgTpls);
                    myMbAdapter.resetData(myMbList);
                    // Same empty-state toggle as the system tab, using the my_wnr placeholder.
                    if (myMbList.size()==0){
                        lv_mymb.setVisibility(View.GONE);
                        my_wnr.setVisibility(View.VISIBLE);
                    }else {
                        lv_mymb.setVisibility(View.VISIBLE);
                        my_wnr.setVisibility(View.GONE);
                    }

                } else {
                    ShowDialog.showToast(XzmbActivity.this, resp.message);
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
                        getMyMb.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取我的模板...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class DeleteMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... mr) {
            try {
                MessageResponse resp = MyHttpReq.GetReturnMsg(mr[0], XzmbActivity.this);
                return resp;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse resp) {
            super.onPostExecute(resp);
            try {
                progressDialog.dismiss();
                if (resp == null) {
                    ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
                } else if (resp.success.equals("true")) {
                    // A successful delete refetches the whole list instead of removing the row
                    // locally. initData clears myMbList first, so the deleted template disappears.
                    initData();
                } else {
                    ShowDialog.showToast(XzmbActivity.this, resp.message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Points the shared dialog's cancel action at the delete task while it runs.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        deleteMyMb.cancel(true);
                    }
                });
                progressDialog.setMsg("正在删除我的模板...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
