/*
 * Lists the user's saved products. On creation a background task posts the user id and account id
 * to Product/Product.asmx/UserProductList and feeds the returned list to Cycpgl_Adapter. An empty
 * list reveals tv_add instead, and a failed or missing reply raises an alert. The title-bar add
 * button opens Tjcycpgl. The fetch runs only from onCreate, so the list shows what was loaded when
 * the screen was created.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Cycpgl_Adapter;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CycpInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Cycpgl extends ActivityBase implements View.OnClickListener{
    Button   btn_add ;
    ListView listView;
    Cycpgl_Adapter cycpgl_Adapter;
    private Gson gson;
    LoadingDialog progressDialog;
    MTallcycp mTallcycp;
    private TextView tv_add;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView; the title text and the add
        // button are set up only after the title layout is installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.cycpgl);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        TextView tv = (TextView) findViewById(R.id.tv_title_show);
        tv.setText("常用产品管理");
       
        btn_add =(Button)CommonMethod_1.initButtonTitle(this);
        btn_add.setText("添加");
        initVariable();
        initView();
        initListener();
        initData();
    }
    private void initVariable(){
        cycpgl_Adapter=new Cycpgl_Adapter(this);
        gson=new Gson();
        progressDialog=new LoadingDialog(this);
    }
    private void initView(){
    	listView=(ListView)findViewById(R.id.main_list);
    	listView.setAdapter(cycpgl_Adapter);
    	tv_add=(TextView)findViewById(R.id.tv_add);
    }
    private void initListener(){
    	btn_add.setOnClickListener(this);
    }
    private void initData(){
    	// mTallcycp is kept in a field so the loading dialog's cancel listener can reach it. The
    	// account id comes from the login reply JSON stored under Login_Resp.
    	mTallcycp=new MTallcycp();
    	UserInfo info=gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
    	MessageRequest req = new MessageRequest("Product/Product.asmx/UserProductList");
    	req.add("userid",CommonMethod_Share.getUserId(this));
    	req.add("accountid", info.AccountID);
    	mTallcycp.execute(req);
    }
    @Override
    public void onClick(View v) {
    	if(  v == btn_add){
    		Intent intent =new Intent(Cycpgl.this,Tjcycpgl.class);
    		startActivity(intent);
    	}
    }
    /**
     * Exceptions from the HTTP call are swallowed, leaving a null result that onPostExecute
     * reports as a timeout alert.
     */
    class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse msg = null;
            try {
                msg = MyHttpReq.GetReturnMsg(params[0], Cycpgl.this);
            } catch (Exception e) {
            }
            return msg;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            try {
                progressDialog.dismiss();
                if (null == result) {
                    ShowDialog.showAlert(Cycpgl.this, "访问超时！请重试！");
                } else if (result.success.equals("true")) {
                	Type collectionType=new TypeToken<List<CycpInfo>>(){}.getType();
                	List<CycpInfo> cycpInfo=gson.fromJson(result.message, collectionType);
                	// An empty list shows tv_add and leaves the adapter untouched; a non-empty one
                	// replaces the adapter's rows.
                	if(cycpInfo.size()==0){
                		tv_add.setVisibility(View.VISIBLE);
                	}else{
                	cycpgl_Adapter.resetData(cycpInfo);}

                } else {
                    ShowDialog.showAlert(Cycpgl.this, result.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cancelling the loading dialog cancels the task, so onCancelled runs instead of
                // onPostExecute and no list is shown.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mTallcycp.cancel(true);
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
