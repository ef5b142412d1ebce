package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.XtspInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

public class Xtsp extends ActivityBase {

    /**
     * Each of the five row layouts opens one target screen; only xjsp opens its screen for a
     * result.
     */
    RelativeLayout xjsp, dssx, dzysx, spjlxc, thspjl;
    TextView dssxNum, dzysxNum;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_xtsp);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ((TextView) this.findViewById(R.id.tv_title_show)).setText("协同审批");
        CommonMethod_1.initTitle(this);

        // initView has to run before initListener and initData, because both use the views it
        // looks up.
        initView();
        initListener();
        initData();
        // Result code 1 is set up front, so the starting activity gets 1 whenever this screen
        // finishes.
        setResult(1);
    }

    private void initView() {
        xjsp = (RelativeLayout) findViewById(R.id.rl_xtsp_1);
        dssx = (RelativeLayout) findViewById(R.id.rl_xtsp_2);
        dzysx = (RelativeLayout) findViewById(R.id.rl_xtsp_3);
        spjlxc = (RelativeLayout) findViewById(R.id.rl_xtsp_4);
        thspjl = (RelativeLayout) findViewById(R.id.rl_xtsp_5);
        dssxNum = (TextView) findViewById(R.id.xtsp_text_2);
        dzysxNum = (TextView) findViewById(R.id.xtsp_text_3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("--------result", requestCode + "|" + resultCode);
        // The switch is on resultCode; only RESULT_OK coming back from request code 1 (the Xjsp
        // row) reloads the counts.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    initData();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This reloads each time the activity comes back from the stopped state, for example after
        // any screen launched below closes.
        initData();
    }

    private void initListener() {
        xjsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Xtsp.this, Xjsp.class);
                // Request code 1 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
        });
        dssx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Xtsp.this, WaitCheck.class);
                // The remaining rows use startActivity, so their return is seen only through
                // onRestart.
                startActivity(intent);
            }
        });
        dzysx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Xtsp.this, WaitKnow.class);
                startActivity(intent);
            }
        });

        spjlxc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Xtsp.this, SpQuery.class);
                startActivity(intent);
            }
        });

        thspjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Xtsp.this, BackRecord.class);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        MessageRequest mr = new MessageRequest("coordination/coordination.asmx/toDoCount");
        // UserID is read from the shared-preference helper, so the counts belong to the logged-in
        // user.
        mr.add("UserID", CommonMethod_Share.getUserId(Xtsp.this));
        XtReq ss = new XtReq();
        ss.execute(mr);
    }

    class XtReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // 获取消息
                MessageResponse mr = MyHttpReq.GetReturnMsg(params[0], Xtsp.this);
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
            // 更新界面
            try {
                // Dismissing first closes the dialog on every branch; exceptions here are printed
                // and otherwise ignored.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(Xtsp.this, "访问超时！请重试！");
                } else if (result.success.equals("true")) {
                    // message is parsed as one XtspInfo object; an SP of 3, for example, shows as
                    // "(3)" in dssxNum.
                    XtspInfo xtsp = gson.fromJson(result.message, XtspInfo.class);
                    dssxNum.setText("(" + xtsp.SP + ")");
                    dzysxNum.setText("(" + xtsp.ZY + ")");
                } else {
                    // A non-"true" success shows the server's message text.
                    ShowDialog.showAlert(Xtsp.this, result.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // 初始化等待对话框
            try {
                // A new dialog is made for each request, because each initData call creates a
                // fresh XtReq.
                progressDialog = new LoadingDialog(Xtsp.this);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface arg0) {
                        // Cancelling closes the dialog only; the request still completes and
                        // updates the counts.
                        arg0.dismiss();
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
