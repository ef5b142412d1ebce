/*
 * An order report list screen that loads the user's orders from "K3/Order.asmx/OrderList" and
 * shows them through Ddsb_Adapter. Data is requested from onCreate and again from every onStart,
 * so the list is fetched again each time the screen becomes visible. The title-bar button and the
 * activity's onClick open DdsbAdd for a new entry. Row taps open DdsbAdd for rows whose IsEdit is
 * "1" and Ddsb_detaile for the rest, passing the row as the "dyckd" extra. The inner AsyncTask
 * shows a cancellable loading dialog, runs the HTTP call in the background and replaces the
 * adapter's data on success.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Ddsb_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.OrderInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Ddsb extends ActivityBase implements View.OnClickListener {

    /**
     * The title-bar button returned by initButtonTitle, relabelled and made visible in onCreate.
     */
    Button btn_add;
    private ListView main_list;
    private Ddsb_Adapter dataAda;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ddsb);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ((TextView) findViewById(R.id.tv_title_show)).setText("订单上报");
        CommonMethod_1.initTitle(this);
        btn_add = CommonMethod_1.initButtonTitle(this);
        btn_add.setText("新建");
        btn_add.setVisibility(View.VISIBLE);
        // initVariable must run before initView, which attaches dataAda to the list, and
        // initListener needs both btn_add and main_list to be set.
        initVariable();
        initView();
        initListener();
        initData();
    }

    private void initVariable() {
        dataAda = new Ddsb_Adapter(this);
    }

    private void initView() {
        main_list = (ListView) findViewById(R.id.main_list);
        main_list.setAdapter(dataAda);
    }

    private void initListener() {
        // The activity itself is the listener, so this button is handled by onClick below.
        btn_add.setOnClickListener(this);
        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // IsEdit is compared as the string "1"; the row object travels in the intent under
                // "dyckd".
                if (dataAda.getItem(position).IsEdit.equals("1")) {
                    Intent intent = new Intent(Ddsb.this, DdsbAdd.class);
                    intent.putExtra("dyckd", dataAda.getItem(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Ddsb.this,
                            Ddsb_detaile.class);
                    intent.putExtra("dyckd", dataAda.getItem(position));
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // The account ID is taken from the login response stored as JSON under "Login_Resp".
        UserInfo userInfo = gson.fromJson(
                CommonMethod_Share.getFrShare(this, "Login_Resp"),
                UserInfo.class);

        MessageRequest request = new MessageRequest(
                "K3/Order.asmx/OrderList");
        request.add("AccountID", userInfo.AccountID);
        request.add("RoleID",
                CommonMethod_Share.getUserRole(myActivity).RoleID);
        request.add("UserID", CommonMethod_Share.getUserId(this));
        // A fresh task is created each time because an AsyncTask instance can execute only once.
        new DdReq().execute(request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, DdsbAdd.class));
    }

    class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... arg0) {
            try {
                // Any exception becomes null, and onPostExecute reports that as a timeout alert.
                return MyHttpReq.GetReturnMsg(arg0[0], Ddsb.this);
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(MessageResponse loginResult) {
            try {
                // The dialog is dismissed before branching so it closes on success, on failure and
                // on timeout.
                progressDialog.dismiss();
                if (loginResult == null) {
                    ShowDialog.showAlert(Ddsb.this, "访问超时！请重试！");
                } else {
                    // success is the string "true"; on failure message carries the server's text
                    // and is shown unchanged.
                    if (loginResult.success.equals("true")) {
                        // The TypeToken gives Gson the full generic type List<OrderInfo>, which a
                        // plain class literal cannot express.
                        Type type = new TypeToken<List<OrderInfo>>() {
                        }.getType();
                        List<OrderInfo> data = gson.fromJson(
                                loginResult.message, type);
                        // resetData replaces the adapter's rows with the new list.
                        dataAda.resetData(data);
                    } else {
                        ShowDialog.showAlert(Ddsb.this,
                                loginResult.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new LoadingDialog(Ddsb.this);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels the task, so onCancelled runs instead of
                        // onPostExecute and the list keeps its previous rows.
                        DdReq.this.cancel(true);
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
