/*
 * Fetches the coordination type list from "coordination/coordination.asmx/TypeList" and shows each
 * type's Name in a list. onCreate sets up the custom title bar and the list, then initData starts
 * the XjlisReq AsyncTask. XjlisReq shows a loading dialog in onPreExecute and makes the HTTP call
 * in doInBackground. onPostExecute closes the dialog and either shows an alert or parses the JSON
 * reply into an XjsplisAdapter. The dialog field is created in onPreExecute and read in
 * onPostExecute, and AsyncTask calls those two in that order.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.XjsplisAdapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CoordinationType;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Xjsplis extends ActivityBase {

    ListView main_List;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and setFeatureInt has to run
        // after it, or the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_xjsplis);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ((TextView) this.findViewById(R.id.tv_title_show)).setText("选择模板");
        CommonMethod_1.initTitle(this);
        main_List = (ListView) findViewById(R.id.xjsplis_main_list);
        // main_List is assigned first because onPostExecute sets the adapter on it.
        initData();
    }

    private void initData() {
        // This request carries no parameters; only the endpoint path is sent.
        MessageRequest mr = new MessageRequest("coordination/coordination.asmx/TypeList");
        XjlisReq ss = new XjlisReq();
        ss.execute(mr);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    class XjlisReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // 获取消息
                MessageResponse mr = MyHttpReq.GetReturnMsg(
                        params[0], Xjsplis.this);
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
                // The dialog is dismissed before branching, so it closes whatever the outcome; any
                // exception in this block is caught and printed.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(Xjsplis.this, "访问超时！请重试！");
                } else if (result.success.equals("true")) {
                    List<String> data = new ArrayList<String>();
                    List<String> data2 = new ArrayList<String>();
                    // message holds a JSON array text, and the TypeToken keeps the element type
                    // for Gson; for example, a two-object array yields two CoordinationType
                    // entries.
                    List<CoordinationType> datas = gson.fromJson(result.message, new TypeToken<List<CoordinationType>>() {
                    }.getType());
                    // data and data2 stay index-aligned: entry i of data2 is the Template of the
                    // type whose Name is entry i of data.
                    for (int i = 0; i < datas.size(); i++) {
                        data.add(datas.get(i).Name);
                        data2.add(datas.get(i).Template);
                    }
                    XjsplisAdapter xjsplisAdapter = new XjsplisAdapter(Xjsplis.this);
                    // The adapter receives only the Name strings.
                    xjsplisAdapter.resetData(data);
                    main_List.setAdapter(xjsplisAdapter);
                    main_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    });
                } else {
                    // On a non-"true" result, the server's message text is shown as the alert.
                    ShowDialog.showAlert(Xjsplis.this, result.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // 初始化等待对话框
            try {
                // The dialog is built on the UI thread before doInBackground runs, so
                // onPostExecute can dismiss it.
                progressDialog = new LoadingDialog(Xjsplis.this);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                                // Cancelling only closes the dialog; the task keeps running and
                                // onPostExecute still fills the list.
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
