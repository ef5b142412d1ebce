/*
 * Shows one retailer's farmer attendance records for a single meeting, fetched from the
 * GetBigMeetingInfo web service by the inner AsyncTask. The results appear as a header of meeting
 * totals above a swipe list with one row per farmer. onCreate reads the meeting, retailer and
 * state extras, then calls initVariable, initView and initData in that order, so the Gson
 * instance, loading dialog and views exist before the task's callbacks use them. Each successful
 * load replaces the shown rows, copies them into gmslSndhList and refreshes the state and
 * confirmation flags that control row editing and the action bar. Adding or editing a farmer
 * reloads the page, while confirming purchases hands the list to another screen and then closes
 * this one.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerBigMeeting;
import com.ixvoro.lvyeyuan.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class LookDjjlSndhActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener{
    private TextView title;
    private Button btn_left,btn_right;
    private String sndhID="",lssID="",lssName="";
    /**
     * Starts as the "state" extra and is replaced by the server's State after each load; "1"
     * allows changes while purchases are unconfirmed, and "0" hides every edit control.
     */
    private String state="";
    private LoadingDialog progressDialog;
    private RefreshSwipeMenuListView lv_chry;
    private LinearLayout ll_cz;
    private TextView tv_add,tv_sure,tv_hyname,tv_hylocation,tv_hytime,tv_hyrs,tv_hyljmu,tv_hyljxl;
    Gson gson;
    GetSndhXq getSndhXq;
    private AAComAdapter<T_FarmerBuyRecords_Meeting> sndhAdapter;
    private T_FarmerBigMeeting farmerBigMeeting;
    private List<T_FarmerBuyRecords_Meeting> sndhList=new ArrayList<>();
    /**
     * Holds the rows from the last successful load; it stays empty before the first load, which
     * makes the confirm button show the add-participants toast.
     */
    private List<T_FarmerBuyRecords_Meeting> gmslSndhList=new ArrayList<>();
    /**
     * Is "1" once the first retailer's purchase records are confirmed; the confirm button then
     * refuses to continue, and the edit links and action bar are hidden.
     */
    private String qrgmlState="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        // Android requires custom title features to be requested before setContentView; the title
        // layout itself can only be attached afterwards, as the later setFeatureInt call does.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_look_djjl_sndh);
        Intent intent=getIntent();
        lssID=intent.getStringExtra("lssID");
        sndhID =intent.getStringExtra("sndhID");
        lssName=intent.getStringExtra("lssName");
        state = intent.getStringExtra("state");
        getWindow().setFeatureInt(Window. FEATURE_CUSTOM_TITLE , R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        title.setText(lssName+"的势能大会详情");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_right.setVisibility(View.GONE);
       // Order matters here: initData starts the task, whose callbacks use progressDialog, gson
       // and the views created by the two earlier calls.
       initVariable();
        initView();
        initData();
    }

    /**
     * 初始化变量值.
     */
    private void initVariable() {
        gson=new Gson();
        progressDialog=new LoadingDialog(this);
    }

    private void initView(){
        View headView=View.inflate(this,R.layout.lookdjjl_sndh_title,null);
        lv_chry=(RefreshSwipeMenuListView)findViewById(R.id.lv_sndh_chlist);
        tv_add=(TextView)findViewById(R.id.tv_sndh_addchry);
        tv_sure=(TextView)findViewById(R.id.tv_sndh_sure);
        ll_cz=(LinearLayout)findViewById(R.id.ll_sndh_cz);
        tv_hyname=(TextView)headView.findViewById(R.id.tv_sndh_title_hymc);
        tv_hylocation=(TextView)headView.findViewById(R.id.tv_sndh_title_hylocation);
        tv_hytime=(TextView)headView.findViewById(R.id.tv_sndh_title_hytime);
        tv_hyrs=(TextView)headView.findViewById(R.id.tv_sndh_chcount);
        tv_hyljmu=(TextView)headView.findViewById(R.id.tv_sndh_ljms);
        tv_hyljxl=(TextView)headView.findViewById(R.id.tv_sndh_xlcount);
        lv_chry.setOnRefreshListener(this);
        lv_chry.setListViewMode(3);
        tv_add.setOnClickListener(onClick);
        tv_sure.setOnClickListener(onClick);
        lv_chry.addHeaderView(headView);
        sndhAdapter=new AAComAdapter<T_FarmerBuyRecords_Meeting>(this,R.layout.sndhxq_list_item,sndhList,false) {
            @Override
            public void convert(AAViewHolder holder, final T_FarmerBuyRecords_Meeting t) {
                holder.setText(R.id.tv_nmhfrag_item_name, t.RealName);
                holder.setText(R.id.tv_nmhfrag_item_phone, t.Mobile);
                holder.setText(R.id.tv_nmhfrag_item_gml, t.BuyCount + t.ProductUnit);
                TextView tv_ms = holder.getTV(R.id.tv_nmhfrag_item_ms);
                // Large acreages get smaller text, presumably so they fit the cell: 12000 is drawn
                // at 10sp, while 9999 stays at 16sp.
                if (t.Mu >= 10000) {
                    tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tv_ms.setText(String.valueOf(t.Mu));
                } else {
                    tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv_ms.setText(String.valueOf(t.Mu));
                }
                TextView tv_xg = holder.getTV(R.id.tv_nmhfrag_item_xg);
                //state 为 1 且购买信息未确认时才可修改
                if("1".equals(state)){
                    tv_xg.setVisibility("1".equals(qrgmlState)?View.INVISIBLE:View.VISIBLE);
                }else if("0".equals(state)){
                    tv_xg.setVisibility(View.INVISIBLE);
                }
                tv_xg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LookDjjlSndhActivity.this, AddNewChryActivity.class);
                        intent.putExtra("MeetingID",String.valueOf(t.MeetingMainID));
                        intent.putExtra("MeetingType",String.valueOf(t.MeetingType));
                        intent.putExtra("addType", "修改");
                        intent.putExtra("sndhtype", "势能大会");
                        intent.putExtra("RecordID",String.valueOf(t.ID));
                        intent.putExtra("chryPhone",t.Mobile);
                        intent.putExtra("chryName",t.RealName);
                        intent.putExtra("chryCz",t.Village);
                        intent.putExtra("chryMs",String.valueOf(t.Mu));
                        intent.putExtra("chryGml",String.valueOf(t.BuyCount));
                        // Spaces are removed from the unit before it is handed to the edit screen,
                        // so " kg " arrives as "kg".
                        intent.putExtra("chrygmltype",t.ProductUnit.replaceAll(" ",""));
                        intent.putExtra("lssID",String.valueOf(t.RetailerID));
                        // Request code 1111 is shared with the add button; a RESULT_OK reply to
                        // either reloads the page.
                        startActivityForResult(intent, 1111);
                    }
                });
            }
        };

        lv_chry.setAdapter(sndhAdapter);
    }

private void initData(){
    MessageRequest messageRequest=new MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingInfo");
    messageRequest.add("AppType","OA");
    messageRequest.add("UserID",CommonMethod_Share.getUserId(LookDjjlSndhActivity.this));
    messageRequest.add("MeetingID",sndhID);
    messageRequest.add("RetailerID",lssID);
    getSndhXq = new GetSndhXq();
    getSndhXq.execute(messageRequest);
}

    @Override
    public void onRefresh() {
        initData();
    }
    @Override
    public void onLoadMore() {
        initData();
    }
    View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view==tv_add){
                Intent intent=new Intent(LookDjjlSndhActivity.this,AddNewChryActivity.class);
                intent.putExtra("MeetingID",sndhID);
                intent.putExtra("addType","新增");
                intent.putExtra("sndhtype","势能大会");
                intent.putExtra("MeetingType",String.valueOf(1));
                intent.putExtra("lssID",lssID);
                // Before the first successful load there is no meeting object, so an empty string
                // is passed instead of the serialized meeting.
                if(null==farmerBigMeeting){
                    intent.putExtra("ytjsndh","");
                }else{
                    intent.putExtra("ytjsndh", GsonUtil.GsonString(farmerBigMeeting));
                }
                startActivityForResult(intent,1111);
            }
            if(view==tv_sure){
                if(gmslSndhList.size()==0){
                    ShowDialog.showToast(LookDjjlSndhActivity.this,"请添加参会人员！");
                }else{
                    if("1".equals(qrgmlState)){
                        ShowDialog.showToast(LookDjjlSndhActivity.this,"农户购买信息已确认无法修改!");
                    }else{
                        Intent intent=new Intent(LookDjjlSndhActivity.this,QrGmslActivity.class);
                        // Passes the farmers from the last load to the confirmation screen as a
                        // JSON string.
                        intent.putExtra("gmsl", GsonUtil.GsonString(gmslSndhList));
                        intent.putExtra("sndhID",sndhID);
                        intent.putExtra("lssID", lssID);
                        startActivityForResult(intent,1001);
                    }

                }

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super .onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 1111:
                    // Marks this screen's own result as OK so the screen that opened it knows
                    // records changed, then reloads the list to show the added or edited farmer.
                    setResult(RESULT_OK);
                    initData();
                    break;
                case 1001:
                    // After purchases are confirmed, this screen passes OK back and closes instead
                    // of reloading.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }



    class GetSndhXq extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception during the request is turned into a null result, which
                // onPostExecute reports as a timeout.
                return MyHttpReq.GetReturnMsg(params[0],LookDjjlSndhActivity.this);
            } catch (Exception e) {
                return null;
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final MessageResponse result) {
            super.onPostExecute(result);

            try {
                // The dialog and the list's refresh indicator are cleared before the result is
                // checked, so they close on success, failure and null alike.
                progressDialog.dismiss();
                lv_chry.complete();
                if (result == null) {
                    ShowDialog.showAlert(LookDjjlSndhActivity.this,
                            "访问超时，请重试！");
                }else{
                    if (result.success.equals("true")) {
                        // Cleared before parsing; if parsing or a later step throws, the list
                        // stays empty until the next successful load.
                        gmslSndhList.clear();
                        farmerBigMeeting=gson.fromJson(result.message, T_FarmerBigMeeting.class);
                        // Only the first retailer in lstRetailer is read throughout; an empty list
                        // throws here, and the outer catch swallows it, leaving the header and
                        // rows unchanged.
                        double AllConvertBagCount=farmerBigMeeting.lstRetailer.get(0).AllConvertBagCount;
                        tv_hyname.setText(farmerBigMeeting.MeetingName);
                        tv_hylocation.setText(farmerBigMeeting.MeetingAddr);
                        // Drops the last three characters of the time string; for example,
                        // "2020-05-01 10:30:00" becomes "2020-05-01 10:30". A string shorter than
                        // three characters throws and is caught below.
                        tv_hytime.setText(farmerBigMeeting.MeetingTime.substring(0,farmerBigMeeting.MeetingTime.length()-3));
                        tv_hyrs.setText(farmerBigMeeting.lstRetailer.get(0).lstFarmer.size()+"人");
                        tv_hyljmu.setText(farmerBigMeeting.lstRetailer.get(0).AllMu+"亩");
                        // The displayed piece count is CommonClass.div applied to
                        // AllConvertBagCount with 200 and 2.
                        tv_hyljxl.setText(CommonClass.div(AllConvertBagCount,200,2)+"件");
                        //确认状态
                        state=farmerBigMeeting.State;
                        qrgmlState=farmerBigMeeting.lstRetailer.get(0).IsConfirm;
                        //state 为 1 且购买信息未确认时才显示操作栏
                        if("1".equals(state)){
                            ll_cz.setVisibility("1".equals(qrgmlState)?View.GONE:View.VISIBLE);
                        }else if("0".equals(state)){
                            ll_cz.setVisibility(View.GONE);
                        }
                        // The adapter takes the new farmer list for display, while gmslSndhList
                        // receives its own copy of the same elements for the confirm step.
                        sndhAdapter.resetData(farmerBigMeeting.lstRetailer.get(0).lstFarmer);
                        gmslSndhList.addAll(farmerBigMeeting.lstRetailer.get(0).lstFarmer);
                    }else {
                        ShowDialog.showToast(LookDjjlSndhActivity.this,result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Cancelling the dialog cancels whatever task the getSndhXq field holds; initData
                // assigns the field before execute, so this is the task being started.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getSndhXq.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取势能大会内容...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
