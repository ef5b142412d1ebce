/*
 * Product statistics screen: on creation it fills the start field with
 * AAADateUtil.getDateForward(-31) and the end field with getDateForward(0), then fetches the
 * user's product list in the background into a hidden list. Picking a row sets the product
 * button's label, saves that label in preferences and keeps a seven-character product code in xh.
 * The commit button, once a product is picked, checks the date span and posts the statistics
 * request. A reply with data is handed as raw JSON to Cptj_list. Both fetches share one loading
 * dialog, and both date fields share one calendar and one picker listener, with isKs choosing
 * which field gets the date.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.CplxAdapter;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CptjInof;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Cptj extends ActivityBase implements View.OnClickListener{
    /**
     * Which date field the picker writes to: true for the start field et_ks, false for the end
     * field et_js; set just before each showDateDialog call and read again in gbdateLis.
     */
    private boolean isKs;
    private EditText et_ks,et_js;
    private Button btu_tj;
    private Button btn_commit;
    private Gson gson;
    private CplxAdapter dataAda;
    private ListView cplx_list;
    private LoadingDialog progressDialog;
    private CptjInof leixing;
    /**
     * Product list from the last successful MTcplx reply; the row click listener indexes it by
     * list position, so it must hold the same rows as the adapter.
     */
    private List<CptjInof> lsdata;
    MTkhtj mTkhtj;
    MTcplx mTcplx;
    /**
     * Product code sent as producttype: the first seven characters of the picked row's FNumber;
     * null until a row is picked in this session.
     */
    private String xh;
    /**
     * Label shown on btu_tj and saved as name2: the first two underscore-separated parts of
     * FFullName joined by '_', so for example A_B_C becomes A_B.
     */
    private String s2;
    private String s4;
    /**
     * Set to 1 once btu_tj has been tapped; together with xh it gates the commit button.
     */
    private int i=0;
    /**
     * Formats picked dates for the two fields; the same text is later parsed back by
     * showDateDialog.
     */
    DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by both fields: showDateDialog loads it from the field being edited, and gbdateLis
     * overwrites its year, month and day.
     */
    Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
    List<String> name= new ArrayList<String>();
    List<String> numeber =new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and the title layout
        // can only be set after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.cptj);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        TextView tv = (TextView) findViewById(R.id.tv_title_show);
        tv.setText("产品统计");
        CommonMethod_1.initTitle(this);
        btn_commit=(Button)CommonMethod_1.initButtonTitle(this);
        btn_commit.setText("统计");
        btn_commit.setVisibility(View.VISIBLE);

        initVariable();
        initView();
        initListener();
        initData();
        // Only the label is restored here; xh and i keep their initial values, so the commit
        // button still asks for a product until a row is picked again.
        SharedPreferences share=getSharedPreferences("cptj3", MODE_PRIVATE);
        String name2=share.getString("name2", "");
        String key2=share.getString("key2", "");
        if("1".equals(key2)){
            btu_tj.setText(name2);
        }
    }

    private void initVariable(){
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
        dataAda=new CplxAdapter(this);
    }
    private void initView(){
       et_ks = (EditText)findViewById(R.id.et_ks);
       // TYPE_NULL keeps the soft keyboard from opening, so the dates are set through the picker.
       et_ks.setInputType(InputType.TYPE_NULL);

        et_js =(EditText)findViewById(R.id.et_js);
        et_js.setInputType(InputType.TYPE_NULL);
        btu_tj=(Button)findViewById(R.id.et_cp);

       cplx_list=(ListView)findViewById(R.id.cplx_listview);
        cplx_list.setAdapter(dataAda);
        // The product list stays hidden until btu_tj is tapped or the start field gains focus.
        cplx_list.setVisibility(View.GONE);
    }

    private void initListener(){
        btn_commit.setOnClickListener(this);
        btu_tj.setOnClickListener(this);

        et_ks.setOnClickListener(this);
        // Focus and click both open the picker: focus covers the tap that first moves focus to the
        // field, and click covers later taps while the field already has focus. Gaining focus on
        // the start field also reveals the product list.
        et_ks.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true){
                    isKs = true;
                    showDateDialog();
                    cplx_list.setVisibility(View.VISIBLE);
                }
            }
        });

        et_js.setOnClickListener(this);
        et_js.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true){
                    isKs = false;
                    showDateDialog();
                } 
            }
        });
        cplx_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                int index = position;
                // Requires FFullName to contain at least one '_' and FNumber to be at least seven
                // characters long.
                String s1=lsdata.get(index).FFullName.toString();
                String[] s3 = s1.split("_",0);
                s2=s3[0].toString()+"_"+s3[1].toString();
                btu_tj.setText(s2);
                xh=lsdata.get(index).FNumber.toString().substring(0, 7);
                cplx_list.setVisibility(View.GONE);
                // key2 set to 1 marks that name2 holds a picked label, which onCreate restores
                // onto btu_tj on the next launch.
                SharedPreferences share=getSharedPreferences("cptj3", MODE_PRIVATE);
                SharedPreferences.Editor editor=share.edit();
                editor.putString("name2", s2);
                editor.putString("key2", "1");
                editor.commit();

            }
        });
    }

	@Override
	public void onClick(View v) {
		 if(v==btn_commit ){
			// i becomes 1 only when btu_tj is tapped, and xh is set only by picking a list row, so
			// both must have happened before uploadData runs.
			if(i==0||xh==null){
			ShowDialog.showAlert(this, "请选择产品");
			}else{
			uploadData();}}
		 if(v==btu_tj){
		 	    cplx_list.setVisibility(View.VISIBLE);
		 	    i=1;}
		 if(v==et_ks){
			   isKs = true;
			   showDateDialog(); 
		   }
		 if(v==et_js){
			 isKs = false;
			 showDateDialog(); 
		   }
	}


	private void initData(){
    	et_ks.setText(AAADateUtil.getDateForward(-31));
    	et_js.setText(AAADateUtil.getDateForward(0));
        getcplx();
    }
    private void getcplx(){
    	// The account id comes from the login reply JSON stored under Login_Resp; the user id is
    	// read separately from shared storage.
    	UserInfo info = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest req = new MessageRequest("Product/Product.asmx/UserProductList");
        req.add("accountid", info.AccountID);
        req.add("userid",CommonMethod_Share.getUserId(this));
        mTcplx = new MTcplx();
	    mTcplx.execute(req);
    }
    private void uploadData(){
    	// getDateBetw takes start then end; a result of 366 or more, or below 0, stops with a
    	// toast, while 0 through 365 let the request go out.
    	if((AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))) >365){
	       ShowDialog.showToast(this, "日期间隔不能超过365天");
	    }else if((AAADateUtil.getDateBetw(CommonMethod_1.getStrFrEdit(et_ks), CommonMethod_1.getStrFrEdit(et_js))) < 0){
	       ShowDialog.showToast(this, "日期间隔不能小于0");}
	    else{
        UserInfo info = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class); 
        // Unlike getcplx, this request also carries the role id, the two dates as shown in the
        // fields, and the seven-character product code in xh.
        MessageRequest req = new MessageRequest("K3/CkSk.asmx/GetCkStatByProductType");
        req.add("accountid", info.AccountID);
        req.add("userid", CommonMethod_Share.getUserId(this));
        req.add("roleid",CommonMethod_Share.getUserRole(myActivity).RoleID);
        req.add("startdate", CommonMethod_1.getStrFrEdit(et_ks));
        req.add("enddate", CommonMethod_1.getStrFrEdit(et_js));
        req.add("producttype",xh);

        mTkhtj = new MTkhtj();
	    mTkhtj.execute(req);
	   }
       }
    /**
     * Fetches the product list for the picker. Exceptions from the HTTP call are swallowed,
     * leaving a null result that onPostExecute reports as a timeout.
     */
    class MTcplx extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
        	MessageResponse msg = null;
	        try {
	            msg = MyHttpReq.GetReturnMsg(params[0], Cptj.this);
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
	            	 ShowDialog.showAlert(Cptj.this, "访问超时！请重试！");
	            } else if(result.success.equals("true")) {
	            	// A message exactly two characters long is reported as no results; a longer
	            	// one is parsed as a JSON list of CptjInof into lsdata and shown by the
	            	// adapter.
	            	if(result.message.length()==2){
	            		ShowDialog.showAlert(Cptj.this, "查询无结果");
	           	    }else{
	           	 
           	    	Type collectionType = new TypeToken<List<CptjInof>>(){}.getType();
           	    	lsdata=gson.fromJson(result.message, collectionType);
              	    dataAda.resetData(lsdata);
	           	}
	            }else{
	            	 ShowDialog.showAlert(Cptj.this, result.message);
	            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
	        try {
                // progressDialog is shared with MTkhtj, so each task installs its own cancel
                // listener before showing it; cancelling the dialog cancels this task, which then
                // gets onCancelled instead of onPostExecute.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                       mTcplx.cancel(true);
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
     * Runs the statistics query built by uploadData, with the same null, failure and two-character
     * handling as MTcplx; a reply with data is not parsed here.
     */
    class MTkhtj extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
        	MessageResponse msg = null;
	        try {
	            msg = MyHttpReq.GetReturnMsg(params[0], Cptj.this);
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
	            	 ShowDialog.showAlert(Cptj.this, "访问超时！请重试！");
	            } else if(result.success.equals("true")) {
	           	 	if(result.message.length()==2){
	           	 			ShowDialog.showAlert(Cptj.this, "查询无结果");
	           	 		}else{
	           	    	 // The raw JSON goes to Cptj_list under the cptj extra, which parses it
	           	    	 // there.
	           	    	 Intent intent2 = new Intent(Cptj.this,Cptj_list.class); 
	           	    	  intent2.putExtra("cptj", result.message);
	           	    	  startActivity(intent2);
	           	 		}
	            }else{
	            	 ShowDialog.showAlert(Cptj.this, result.message);
	            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
	        try {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                       mTkhtj.cancel(true);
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
     * The month arrives zero-based, as Calendar.MONTH expects, so it is stored unchanged; isKs
     * then decides whether et_ks or et_js gets the formatted date.
     */
    DatePickerDialog.OnDateSetListener gbdateLis  = new DatePickerDialog.OnDateSetListener(){ 
    	  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) { 
    	  dateAndTime.set(Calendar.YEAR, year);
    	  dateAndTime.set(Calendar.MONTH, month);
    	  dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	  if (isKs)
			{
				String temp = fmtDateAndTime.format(dateAndTime.getTime()); 
				// With a four-digit year the yyyy-MM-dd pattern gives exactly ten characters, so
				// this keeps the whole date.
				temp = temp.substring(0, 10);
				et_ks.setText(temp);
				
				temp = et_js.getText().toString();
			}
			else 
			{
				
				String temp = fmtDateAndTime.format(dateAndTime.getTime()); 
				temp = temp.substring(0, 10);
				et_js.setText(temp);
				
				
			} 
    	    } 
    	 };
    /**
     * Loads the calendar from the text of the field being edited, so the picker opens on that
     * field's current date, and passes its year, month and day to MyDataPickerDialog.
     */
    private void showDateDialog() {
    	Date dt;
    	if (isKs)
    	{
    		dt = AAADateUtil.getShotDateFromStr(et_ks.getText().toString());
    		dateAndTime.setTime(dt);
    	}
    	else
    	{
    		dt = AAADateUtil.getShotDateFromStr(et_js.getText().toString());
			dateAndTime.setTime(dt);
    	}
    	DatePickerDialog dateDia;
    	dateDia = new MyDataPickerDialog(this,
    	          DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis , dateAndTime.get(Calendar.YEAR),
    	          dateAndTime.get(Calendar.MONTH),
    	          dateAndTime.get(Calendar.DAY_OF_MONTH)
    	          ); 
    	dateDia.show(); 

    }
   }
