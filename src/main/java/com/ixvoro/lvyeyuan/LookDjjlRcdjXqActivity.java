/*
 * Shows one farmer's purchase history as a list of dates and amounts. onCreate reads the
 * "farmerID" extra, sets up the custom title bar, builds the adapter in initView and then calls
 * initData, which sends a GetFarmerInfo request on a GetFarmerInfo AsyncTask. When the reply
 * succeeds, the message is parsed as T_FarmerRecords and its lstBuyLog fills the list; an empty
 * log shows the empty view instead. A progress dialog stays up during the request, and cancelling
 * it cancels the task.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerBuyRecords;
import com.ixvoro.lvyeyuan.message.T_FarmerRecords;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看登记详情
 */
public class LookDjjlRcdjXqActivity extends ActivityBase {
    private String farmerID = "";
    Gson gson;// 解析json
    private LoadingDialog progressDialog;// 菊花
    private ListView lv_xq;
    private AAComAdapter<T_FarmerBuyRecords> gmxqAdapter;
    private List<T_FarmerBuyRecords> list1 = new ArrayList<T_FarmerBuyRecords>();
    private View wnr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, as Android requires, and
        // setFeatureInt then installs R.layout.title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_look_djjl_rcdj_xq);
        // This is null when the extra is absent, which replaces the "" default.
        farmerID = getIntent().getStringExtra("farmerID");
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        TextView title = (TextView) findViewById(R.id.tv_title_show);// ToolBar标题
        Button btn_left = (Button) findViewById(R.id.btn_title_back);// ToolBar左按钮
        Button btn_right = (Button) findViewById(R.id.btn_title_exit);// ToolBar右按钮
        title.setText("购买详情");
        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setVisibility(View.GONE);
        initVariable();
        initView();

        // initView runs first because the task's onPostExecute writes into gmxqAdapter.
        initData();
    }

    /**
     * 初始化变量
     */
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(LookDjjlRcdjXqActivity.this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        lv_xq = (ListView) findViewById(R.id.lv_lookdjjlrcdjxq_list);
        wnr = findViewById(R.id.view);
        //适配数据
        gmxqAdapter = new AAComAdapter<T_FarmerBuyRecords>(
                LookDjjlRcdjXqActivity.this, R.layout.rcdj_list_item, list1, false) {
            @Override
            public void convert(AAViewHolder helper, T_FarmerBuyRecords item) {
                helper.setText(R.id.tv_rcdj_item_date, item.AddTime);
                // The amount is BuyCount joined with ProductUnit as text, so 3 and 袋 give 3袋.
                helper.setText(R.id.tv_rcdj_item_gml, item.BuyCount + item.ProductUnit);
            }
        };
        lv_xq.setAdapter(gmxqAdapter);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The request carries the farmer ID, the fixed AppType "OA" and the stored user ID. No
        // paging parameters are sent, so the list is filled from a single reply.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerInfo");
        request.add("FarmerID", farmerID);
        request.add("AppType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(this));

        // A new task is created on every call, since an AsyncTask executes only once. The field
        // lets the dialog's cancel listener reach it.
        getFarmerInfo = new GetFarmerInfo();
        getFarmerInfo.execute(request);
    }

    GetFarmerInfo getFarmerInfo;

    /**
     * 获取农户信息
     */
    class GetFarmerInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], LookDjjlRcdjXqActivity.this);
            } catch (Exception e) {
                // Any exception turns into null, which is reported below as a timeout.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Nothing is undone on cancel. The dialog is already closed by the cancel, and the
            // list keeps whatever it showed, which is empty at first.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(LookDjjlRcdjXqActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // The message is a JSON object whose lstBuyLog holds the rows, and they
                        // replace the adapter data before the visibility check.
                        T_FarmerRecords tjr = gson.fromJson(result.message, T_FarmerRecords.class);
                        gmxqAdapter.resetData(tjr.lstBuyLog);

                        // An empty log swaps the list for the empty view; otherwise the list is
                        // shown.
                        if (tjr.lstBuyLog.size() == 0) {
                            lv_xq.setVisibility(View.GONE);
                            wnr.setVisibility(View.VISIBLE);
                        } else {
                            lv_xq.setVisibility(View.VISIBLE);
                            wnr.setVisibility(View.GONE);
                        }
                    } else {
                        // On failure the server's message is shown and the list is left as it was.
                        ShowDialog.showToast(LookDjjlRcdjXqActivity.this, result.message);
                    }
                }
            } catch (Exception e) {
                // An exception while parsing or updating views is only printed, so the screen
                // keeps its previous state.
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
                            public void onCancel(DialogInterface dialog) {
                                // This runs when the user cancels the dialog, stopping the latest
                                // task stored in getFarmerInfo.
                                getFarmerInfo.cancel(true);
                            }
                        });
                progressDialog.setMsg("正在获取农户购买信息...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
