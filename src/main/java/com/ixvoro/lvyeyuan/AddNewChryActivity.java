/*
 * Shows a window-sized form for one farmer's phone, name, village, Mu and buy count. It then
 * either sends the farmer to the server as a meeting record (add, update or delete) or appends the
 * farmer to a list passed in as JSON and returns that list. onCreate copies intent extras into
 * fields, sizes the window, then calls initVariable, initView and initData in that order: the
 * views rely on the loading dialog, and the text watchers rely on the views. Typing in the phone
 * or name field starts GetFarmerList, whose results either fill the form or feed a five-row name
 * dropdown. The four AsyncTask subclasses share one LoadingDialog and report results on the UI
 * thread.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerIntroducCardSub;
import com.ixvoro.lvyeyuan.message.T_FarmerRecords;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyEditText;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddNewChryActivity extends ActivityBase {
    /**
     * Each of these is filled from the intent extra of the same name in onCreate and stays an
     * empty string when the extra is missing or empty, so the later equals checks and request
     * parameters never see null.
     */
    private String MeetingType="";
    private String MeetingID="";
    /**
     * Compared against the add and modify values in initView and on confirm; any other value falls
     * through to the add request.
     */
    private String addType=""; //新增和修改类型 
    private String ytjnh="";
    private String RecordID="";
    private String chryPhone="";
	private String chryName="";
	private String chryCz="";
	private String chryMs="";
	private String chryGml="";
	private String chrygmltype="";
	private String ytjsndh="";
	private String farmerID="";
	/**
	 * Set to "1" just before a phone lookup and "2" just before a name lookup. GetFarmerList reads
	 * it again in onPostExecute to decide where the result goes, so it reflects the latest search
	 * started.
	 */
	private String SearchType="";
	private String sndhtype="";
	private String lssID="";
	
	/**
	 * Results of the last successful lookup. Phone matches fill the form directly, and name
	 * matches feed the dropdown built by initPopName. Both lists are cleared on every successful
	 * response, whichever search it answers.
	 */
	private List<T_FarmerRecords> seaFarmerPhoneList=new ArrayList<T_FarmerRecords>();
	private List<T_FarmerRecords> seaFarmerNameList=new ArrayList<T_FarmerRecords>();
    
	/**
	 * Unit saved under GML_XSDW on every confirm press. It is used as the default unit when no
	 * chrygmltype extra is passed.
	 */
	private String purchaseUnit="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_chry);
        
    	Intent intent = getIntent();
    	// Each extra is taken only when non-empty, so a missing key keeps the empty default
    	// declared above rather than null.
    	if(!TextUtils.isEmpty(intent.getStringExtra("MeetingID"))){
        	MeetingID=intent.getStringExtra("MeetingID");
        }
    	if(!TextUtils.isEmpty(intent.getStringExtra("MeetingType"))){
    		MeetingType=intent.getStringExtra("MeetingType");
    	}

       	if(!TextUtils.isEmpty(intent.getStringExtra("addType"))){
        	addType=intent.getStringExtra("addType");
        }
        if(!TextUtils.isEmpty(intent.getStringExtra("chryPhone"))){
        	chryPhone=intent.getStringExtra("chryPhone");
        }
        if(!TextUtils.isEmpty(intent.getStringExtra("chryName"))){
        	chryName=intent.getStringExtra("chryName");
        }
        if(!TextUtils.isEmpty(intent.getStringExtra("chryCz"))){
        	chryCz=intent.getStringExtra("chryCz");
        }
        if(!TextUtils.isEmpty(intent.getStringExtra("chryMs"))){
        	chryMs=intent.getStringExtra("chryMs");
        }
        if(!TextUtils.isEmpty(intent.getStringExtra("chryGml"))){
        	chryGml=intent.getStringExtra("chryGml");
        }
        if(!TextUtils.isEmpty(intent.getStringExtra("RecordID"))){
        	RecordID=intent.getStringExtra("RecordID");
        }
        
        if(!TextUtils.isEmpty(intent.getStringExtra("ytjnh"))){
        	ytjnh=intent.getStringExtra("ytjnh");
        }
        
	       if(!TextUtils.isEmpty(intent.getStringExtra("ytjsndh"))){
	        	ytjsndh=intent.getStringExtra("ytjsndh");
	        }
	       if(!TextUtils.isEmpty(intent.getStringExtra("chrygmltype"))){
	        	chrygmltype=intent.getStringExtra("chrygmltype");
	        }
	       
	       if(!TextUtils.isEmpty(intent.getStringExtra("lssID"))){
	       		lssID=intent.getStringExtra("lssID");
	       }
	       if(!TextUtils.isEmpty(intent.getStringExtra("sndhtype"))){
		        	sndhtype=intent.getStringExtra("sndhtype");
		    }
	       // A non-empty title switches the whole screen to list mode: no server calls, and the
	       // confirm button appends to list instead.
	       if (!TextUtils.isEmpty(intent.getStringExtra("title"))) {
			  title_text=intent.getStringExtra("title");
		  }
	      if (!TextUtils.isEmpty(intent.getStringExtra("type"))) {
			  type=intent.getStringExtra("type");
		  }

		   // Phone of the other party in list mode; the confirm handler refuses a farmer whose
		   // phone equals it.
		   if (!TextUtils.isEmpty(intent.getStringExtra("tel"))) {
			   tel=intent.getStringExtra("tel");
		   }

		   // The list extra is a JSON array of T_FarmerIntroducCardSub. New entries are appended
		   // to it, and the whole list is sent back under the item key.
		   if (!TextUtils.isEmpty(intent.getStringExtra("list"))) {
			   list = GsonUtil.GsonToList(intent.getStringExtra("list"),T_FarmerIntroducCardSub.class);
		   }

	       //设置界面大小
    	Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值  
        // On a 1080 by 2160 display this gives a window 1026 wide and 1728 high.
        p.height = (int)(display.getHeight()*0.80); // 高度设置为屏幕的0.8 
        p.width = (int)(display.getWidth()*0.95); // 宽度设置为屏幕的0.95 
        getWindow().setAttributes(p);  
        getWindow().setGravity(Gravity.CENTER);//居中显示  
        
       // Read before initView, which uses it to pick the default unit.
       purchaseUnit=CommonMethod_Share.getFrShare(AddNewChryActivity.this, "GML_XSDW");
       
       // Order matters: initView reads the fields filled above, and initData attaches watchers to
       // views that initView has bound.
       initVariable();
       initView();
       initData();
    }
    
    Gson gson;
    private void initVariable(){
    	gson=new Gson();
    	// The single LoadingDialog is reused by every task below; each task's onPreExecute
    	// replaces its cancel listener and message.
    	progressDialog=new LoadingDialog(this);
	}
    
    private Button btn_back;
    private Button btn_delete;
    private Button btn_sure;
    private EditText et_phone;
    private ZdyEditText et_name;
    private ImageView iv_searchname;
    private EditText et_cz;
    private EditText et_ms;
    private EditText et_gml;
    private TextView tv_gmtype;
    private LinearLayout lin_gml;
    private TextView tv_bt;
    /**
     * Binds the views and picks the mode. With no title, addType chooses between add (delete
     * hidden) and modify (phone locked, delete shown). With a title, that title is shown, delete
     * is hidden, and lin_gml is visible only when type is "0".
     */
    private void initView(){
    	tv_bt=(TextView) findViewById(R.id.tv_title);
    	btn_back=(Button) findViewById(R.id.btn_addry_back);
    	btn_delete=(Button) findViewById(R.id.btn_addry_delete);
    	btn_sure=(Button) findViewById(R.id.btn_addry_sure);
    	et_phone=(EditText) findViewById(R.id.et_addry_phone);
    	et_cz=(EditText) findViewById(R.id.et_addry_cz);
    	et_ms=(EditText) findViewById(R.id.et_addry_ms);
    	et_gml=(EditText) findViewById(R.id.et_addry_gml);
    	et_name=(ZdyEditText) findViewById(R.id.et_addry_name);
    	iv_searchname=(ImageView) findViewById(R.id.iv_addry_search);
    	iv_searchname.setOnClickListener(onClick);
    	tv_gmtype=(TextView) findViewById(R.id.tv_addchry_gml);
		lin_gml = (LinearLayout) findViewById(R.id.lin_gml);
    	if (TextUtils.isEmpty(title_text)){
			if("新增".equals(addType)){
				btn_delete.setVisibility(View.GONE);
				tv_bt.setText("新增参会人员");
			}else if("修改".equals(addType)){
				// The update request sends no phone, so the phone is made non-editable for an
				// existing record.
				et_phone.setInputType(InputType.TYPE_NULL);
				btn_delete.setVisibility(View.VISIBLE);
				tv_bt.setText("修改参会人员");
			}
		}else{
			tv_bt.setText(title_text);
			lin_gml.setVisibility("0".equals(type)?View.VISIBLE:View.GONE);
			btn_delete.setVisibility(View.GONE);
		}

        //根据传过来的值赋值
        et_phone.setText(chryPhone);
        et_name.setText(chryName);
        // With no village passed in, the last village saved under DNH_CZ is used; AddChry and
        // XgChry store it after each success.
        if(TextUtils.isEmpty(chryCz)){
        	et_cz.setText(CommonMethod_Share.getFrShare(AddNewChryActivity.this, "DNH_CZ"));
        }else{
        	et_cz.setText(chryCz);
        }
        
        et_ms.setText(chryMs);
        et_gml.setText(chryGml);
        
        //如果地点已经有购买量单位则点击购买量单位默认
        if(TextUtils.isEmpty(chrygmltype)){
        	if(TextUtils.isEmpty(purchaseUnit)){
        		chrygmltype="盒";
        		tv_gmtype.setText("盒");
        	}else{
        		chrygmltype=purchaseUnit;
        		tv_gmtype.setText(chrygmltype);
        	}
        }else{
        	tv_gmtype.setText(chrygmltype);
        }
        
        
        btn_back.setOnClickListener(onClick);
    	btn_delete.setOnClickListener(onClick);
    	btn_sure.setOnClickListener(onClick);
    	tv_gmtype.setOnClickListener(onClick);
    	
    	// Any touch on the village field wipes its text, including the stored default. Returning
    	// false lets the EditText still take the touch for focus and cursor placement.
    	et_cz.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_cz.setText("");
				et_cz.setHint("村庄");
				return false;
			}
		});
    }
    
    /**
     * Attaches the live lookups. Programmatic setText calls, from lookup results, dropdown picks
     * or form resets, fire these watchers just as typing does.
     */
    private void initData(){
    	et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A lookup starts only when the phone has exactly 11 characters. For example,
				// typing the eleventh digit sends one request with SearchType 1, and shorter input
				// sends nothing.
				if(!TextUtils.isEmpty(CommonClass.getEditText(et_phone))&&(CommonClass.getEditText(et_phone).length()==11)){
					SearchType="1";
					initSearchFarmerList();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the phone also empties name, village, Mu and buy count, because these
				// were possibly filled from a phone match.
				if(TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
					et_name.setText("");
					et_cz.setText("");
					et_ms.setText("");
					et_gml.setText("");
				}
			}
		});
    	
    	et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change to a non-empty name starts a name lookup, including the name
				// written by a phone match in GetFarmerList.
				if(!TextUtils.isEmpty(CommonClass.getEditText(et_name))){
					SearchType="2";
					initSearchFarmerList();
				} 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    }
    
    /**
     * One listener serves all clickable views and tells them apart by reference comparison. Any
     * view not matched here is ignored.
     */
    View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==iv_searchname){
				initPopName();
			}
			
			if(v==btn_back){
				goback(null);
			}
			
			if(v==btn_delete){
				// Deletion runs only after the user confirms in MyAlertDialog; cancel just closes
				// the dialog.
				final MyAlertDialog md=new MyAlertDialog(AddNewChryActivity.this);
				md.setMessage("确定要删除吗？");
				md.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						md.dismiss();
						initDeleteGmjl();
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
			
			if(v==btn_sure){
				//记住当前选择的购买量单位
        		CommonMethod_Share.setToShare(AddNewChryActivity.this,"GML_XSDW", tv_gmtype.getText().toString());
				if(TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
					ShowDialog.showToast(AddNewChryActivity.this, "请输入手机号！");
					return;
				}
				if(!CommonClass.isMobileNO(CommonClass.getEditText(et_phone))){
					ShowDialog.showToast(AddNewChryActivity.this, "请输入正确格式的手机号！");
					return;
				}
				if(TextUtils.isEmpty(CommonClass.getEditText(et_name))){
					ShowDialog.showToast(AddNewChryActivity.this, "请输入姓名！");
					return;
				}
				if(TextUtils.isEmpty(CommonClass.getEditText(et_cz))){
					ShowDialog.showToast(AddNewChryActivity.this, "请输入村庄！");
					return;
				}
				if(TextUtils.isEmpty(CommonClass.getEditText(et_ms))){
					ShowDialog.showToast(AddNewChryActivity.this, "请输入亩数！");
					return;
				}
				// An empty buy count becomes "0", so the requests and the Integer.valueOf below
				// always receive a number.
				if(TextUtils.isEmpty(CommonClass.getEditText(et_gml))){
					et_gml.setText("0");
				}


				// Meeting mode: the form is validated and then sent to the server as an add or
				// update.
				if (TextUtils.isEmpty(title_text)){
					int ms;
					try {
						// Mu must be a whole number; for example, "12.5" or "abc" shows the
						// check-Mu toast and sends nothing.
						ms = Integer.parseInt(CommonClass.getEditText(et_ms));
					}catch (NumberFormatException e){
						ShowDialog.showToast(AddNewChryActivity.this, "请核对亩数是否正确！");
						return;
					}
					// A Mu above 10000, such as 12000, opens a confirmation. Its negative button
					// still submits as add or update, while its positive button clears Mu for
					// re-entry. Either way, this click returns without sending.
					if(ms>10000){
						new AlertDialog.Builder(AddNewChryActivity.this)
								.setMessage("请核对新增农户的亩数")
								.setNegativeButton("确定",  new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if("修改".equals(addType)){
											initXgChry();
										}else{
											initAddChry();
										}
									}
								}).setPositiveButton("亩数错误",  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								et_ms.setText("");
								et_ms.setHint("种地亩数");

							}
						}).create().show();
						return;
					}

					if("修改".equals(addType)){
						initXgChry();
					}else{
						initAddChry();
					}
				}else{
					// List mode: the farmer is kept locally, and nothing is sent to the server
					// from this screen.
					if(tel.equals(CommonClass.getEditText(et_phone))){
						ShowDialog.showToast(myActivity, "转介绍人不能与农户为同一人!");
						return;
					}


					try {
						if(Integer.parseInt(CommonClass.getEditText(et_ms))>10000){
							ShowDialog.showToast(myActivity, "请核对亩数是否正确！");
							return;
						}
					}catch (Exception e){
						e.printStackTrace();
						ShowDialog.showToast(myActivity, "请核对亩数是否正确！");
					}
					// The entry takes its unit from the text shown in tv_gmtype, not from
					// chrygmltype.
					T_FarmerIntroducCardSub item = new T_FarmerIntroducCardSub();
					item.RealName = CommonClass.getEditText(et_name);
					item.Mobile =CommonClass.getEditText(et_phone);
					item.Village = CommonClass.getEditText(et_cz);
					item.ProductUnit = tv_gmtype.getText().toString();
					try {
						// Mu and buy count must both parse as integers; a failure in either shows
						// the check-Mu toast and adds nothing.
						item.Mu = Integer.valueOf(CommonClass.getEditText(et_ms));
						item.BuyCountAll = Integer.valueOf(CommonClass.getEditText(et_gml));
					}catch (Exception e){
						e.printStackTrace();
						ShowDialog.showToast(myActivity, "请核对亩数是否正确！");
						return;
					}
					// Duplicate detection relies on T_FarmerIntroducCardSub's equals. A match
					// shows the duplicate-phone toast and leaves the list unchanged.
					if(list.contains(item)){
						ShowDialog.showToast(myActivity, "该手机号已存在，请勿重复添加！");
						return;
					}
					// The result is set again after every append, so when type is not "0", several
					// farmers can be added in one visit and the last setResult carries the whole
					// list.
					list.add(item);
					Intent intent1 = new Intent();
					intent1.putExtra("item", GsonUtil.GsonString(list));
					setResult(RESULT_OK, intent1);
					if("0".equals(type)){
						finish();
					}else{
						// Resets the form for the next entry. Clearing the phone also fires its
						// watcher, which clears the dependent fields a second time.
						tv_gmtype.setText("盒");
						et_gml.setText("");
						et_phone.setText("");
						et_name.setText("");
						et_cz.setText("");
						et_ms.setText("");
						ShowDialog.showToast(myActivity, "农户添加成功");
					}
				}
			}
			
			if(v==tv_gmtype){
				initGmTypeK(v);
			}
		}
	};
	
	/**
	 * Runs the farmer lookup off the UI thread. Any exception from the request becomes a null
	 * result, which onPostExecute reports as a timeout alert.
	 */
	class GetFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], AddNewChryActivity.this);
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
					ShowDialog.showAlert(AddNewChryActivity.this, "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
					seaFarmerPhoneList.clear();
					seaFarmerNameList.clear();
					if("1".equals(SearchType)){
						// The literal {totalCounts:0} message marks an empty result. Otherwise the
						// first phone match fills name, village and Mu, and sets farmerID; the
						// typed phone itself is kept.
						if(!"{totalCounts:0}".equals(result.message)){
							seaFarmerPhoneList.addAll(GsonUtil.GsonToList(result.message, T_FarmerRecords.class));
	
							et_name.setText(seaFarmerPhoneList.get(0).RealName);
							et_cz.setText(seaFarmerPhoneList.get(0).Village);
							et_ms.setText(String.valueOf(seaFarmerPhoneList.get(0).Mu));
							farmerID=seaFarmerPhoneList.get(0).FarmerID;
						}
					}else if("2".equals(SearchType)){
						// Name matches are only stored here; they appear when the search icon is
						// tapped and initPopName builds the dropdown.
						seaFarmerNameList.addAll(GsonUtil.GsonToList(result.message, T_FarmerRecords.class));
					}
				} else {
					ShowDialog.showToast(AddNewChryActivity.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Cancelling the shared dialog cancels the task through the getFarmerList field,
				// so that field must hold the running task.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getFarmerList.cancel(true);
					}
				});
				progressDialog.setMsg("获取农户列表中...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * Always the most recently started lookup, because each search replaces it.
	 */
	GetFarmerList getFarmerList;
	private LoadingDialog progressDialog;
	/**
	 * Both search types send the same parameters except Keyword, which is the phone for type 1 and
	 * the name for type 2. A new task object is needed each time because an AsyncTask can be
	 * executed only once.
	 */
	private void initSearchFarmerList(){
		MessageRequest requestMessage = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerListTop5");
		if("1".equals(SearchType)){
			requestMessage.add("SearchType", SearchType);
			requestMessage.add("RetailerID", lssID);
			requestMessage.add("Keyword", CommonClass.getEditText(et_phone));
			requestMessage.add("AppType", "OA");
			requestMessage.add("UserId", CommonMethod_Share.getUserId(AddNewChryActivity.this));
		}else if("2".equals(SearchType)){
			requestMessage.add("SearchType", SearchType);
			requestMessage.add("RetailerID", lssID);
			requestMessage.add("Keyword", CommonClass.getEditText(et_name));
			requestMessage.add("AppType", "OA");
			requestMessage.add("UserId", CommonMethod_Share.getUserId(AddNewChryActivity.this));
		}
		getFarmerList=new GetFarmerList();
		getFarmerList.execute(requestMessage);
	}
	
	/**
	 * Parallel lists: index i in each of the five refers to the same farmer from
	 * seaFarmerNameList, and the dropdown rows rely on that alignment.
	 */
	private List<String> dbPhoneList=new ArrayList<String>();
	private List<String> dbNameList=new ArrayList<String>();
	private List<String> dbCzList=new ArrayList<String>();
	private List<String> dbMsList=new ArrayList<String>();
	private List<String> dbFarmerIdList=new ArrayList<String>();
	
	/**
	 * Copies the stored name matches into the parallel lists before showing the dropdown. With no
	 * matches, only a not-found toast appears.
	 */
	private void initPopName(){
		if(seaFarmerNameList.size()>0){
			dbCzList.clear();
			dbFarmerIdList.clear();
			dbMsList.clear();
			dbNameList.clear();
			dbPhoneList.clear();
			for(int i=0;i<seaFarmerNameList.size();i++){
				dbPhoneList.add(seaFarmerNameList.get(i).Mobile);
				dbNameList.add(seaFarmerNameList.get(i).RealName);
				dbCzList.add(seaFarmerNameList.get(i).Village);
				dbMsList.add(String.valueOf(seaFarmerNameList.get(i).Mu));
				dbFarmerIdList.add(seaFarmerNameList.get(i).FarmerID);
			}
			initName(et_name);
		}else{
			ShowDialog.showToast(AddNewChryActivity.this, "未查询到农户！");
		}
	}
	
	/**
	 * Shows up to five names under the given field. For example, three matches make rows one to
	 * three visible and clickable, and hide rows four and five. More than five matches show only
	 * the first five.
	 */
	protected void initName(EditText text) {
		final View inflate = getLayoutInflater().inflate(
				R.layout.popwindow_dnname_item, null);
		final PopupWindow popupWindow = new PopupWindow(inflate,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		TextView tv_name=(TextView) inflate.findViewById(R.id.tv_pop_name1);
		TextView tv_name2=(TextView) inflate.findViewById(R.id.tv_pop_name2);
		TextView tv_name3=(TextView) inflate.findViewById(R.id.tv_pop_name3);
		TextView tv_name4=(TextView) inflate.findViewById(R.id.tv_pop_name4);
		TextView tv_name5=(TextView) inflate.findViewById(R.id.tv_pop_name5);
		
		if(dbNameList.size()==1){
			tv_name.setText(dbNameList.get(0));
			
			tv_name.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.GONE);
			tv_name3.setVisibility(View.GONE);
			tv_name4.setVisibility(View.GONE);
			tv_name5.setVisibility(View.GONE);
			
			tv_name.setClickable(true);
			tv_name2.setClickable(false);
			tv_name3.setClickable(false);
			tv_name4.setClickable(false);
			tv_name5.setClickable(false);
		}else if(dbNameList.size()==2){
			tv_name.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			
			tv_name.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.GONE);
			tv_name4.setVisibility(View.GONE);
			tv_name5.setVisibility(View.GONE);
			
			tv_name.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(false);
			tv_name4.setClickable(false);
			tv_name5.setClickable(false);
		}else if(dbNameList.size()==3){
			tv_name.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			
			tv_name.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.GONE);
			tv_name5.setVisibility(View.GONE);
			
			tv_name.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(false);
			tv_name5.setClickable(false);
		}else if(dbNameList.size()==4){
			tv_name.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			tv_name4.setText(dbNameList.get(3));
			
			tv_name.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.VISIBLE);
			tv_name5.setVisibility(View.GONE);
			
			tv_name.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(true);
			tv_name5.setClickable(false);
		}else if(dbNameList.size()==5){
			tv_name.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			tv_name4.setText(dbNameList.get(3));
			tv_name5.setText(dbNameList.get(4));
			
			tv_name.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.VISIBLE);
			tv_name5.setVisibility(View.VISIBLE);
			
			tv_name.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(true);
			tv_name5.setClickable(true);
		}else{
			tv_name.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			tv_name4.setText(dbNameList.get(3));
			tv_name5.setText(dbNameList.get(4));
			
			tv_name.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.VISIBLE);
			tv_name5.setVisibility(View.VISIBLE);
			
			tv_name.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(true);
			tv_name5.setClickable(true);
		}
		
		
		// Choosing a row copies that farmer's phone, name, village and Mu into the form and sets
		// farmerID. The phone write fires the phone watcher, and an 11-character phone starts
		// another phone lookup.
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone.setText(dbPhoneList.get(0));
				et_name.setText(dbNameList.get(0));
				et_cz.setText(dbCzList.get(0));
				et_ms.setText(dbMsList.get(0));
				farmerID=dbFarmerIdList.get(0);
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone.setText(dbPhoneList.get(1));
				et_name.setText(dbNameList.get(1));
				et_cz.setText(dbCzList.get(1));
				et_ms.setText(dbMsList.get(1));
				farmerID=dbFarmerIdList.get(1);
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone.setText(dbPhoneList.get(2));
				et_name.setText(dbNameList.get(2));
				et_cz.setText(dbCzList.get(2));
				et_ms.setText(dbMsList.get(2));
				farmerID=dbFarmerIdList.get(2);
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone.setText(dbPhoneList.get(3));
				et_name.setText(dbNameList.get(3));
				et_cz.setText(dbCzList.get(3));
				et_ms.setText(dbMsList.get(3));
				farmerID=dbFarmerIdList.get(3);
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_phone.setText(dbPhoneList.get(4));
				et_name.setText(dbNameList.get(4));
				et_cz.setText(dbCzList.get(4));
				et_ms.setText(dbMsList.get(4));
				farmerID=dbFarmerIdList.get(4);
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		// A non-null background lets the popup close on outside touches and back presses together
		// with the focusable and outside-touchable settings.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		text.getLocationOnScreen(location);
		popupWindow.showAsDropDown(text);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}
	
	AddChry addChry;
	/**
	 * Adds the farmer to the meeting. The unit sent is chrygmltype, which initView defaults and
	 * initGmTypeK updates. MeetingID, lssID and MeetingType come unchanged from the intent.
	 */
	protected void initAddChry(){
		MessageRequest requestMessage = new MessageRequest("FarmerRecords/Farmer.asmx/AddFarmerBuyRecords_ByMeeting");
		requestMessage.add("AppType", "OA");
		requestMessage.add("UserID", CommonMethod_Share.getUserId(AddNewChryActivity.this));
		requestMessage.add("MeetingID", MeetingID);
		requestMessage.add("RetailerID", lssID);
		requestMessage.add("AccountID", CommonMethod_Share.getAccountId(AddNewChryActivity.this));
		requestMessage.add("FarmerMobile", CommonClass.getEditText(et_phone));
		requestMessage.add("FarmerRealName", CommonClass.getEditText(et_name));
		requestMessage.add("FarmerVillage", CommonClass.getEditText(et_cz));
		requestMessage.add("FarmerMu", CommonClass.getEditText(et_ms));
		requestMessage.add("FarmerBuyCount", CommonClass.getEditText(et_gml));
		requestMessage.add("ProductUnit", chrygmltype);
		requestMessage.add("MeetingType", MeetingType);
		addChry=new AddChry();
		addChry.execute(requestMessage);
	}

	private String title_text = "";
	private String type = "";
	private String tel = "";
	private List<T_FarmerIntroducCardSub> list = new ArrayList<>();

	/**
	 * Posts the new record. On success, it saves the village as the next default, clears the form,
	 * sets RESULT_OK and closes the screen; on a server failure, it shows the server's message and
	 * keeps the form.
	 */
	class AddChry extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], AddNewChryActivity.this);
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
					ShowDialog.showAlert(AddNewChryActivity.this, "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
	        		// Saved before the reset so that the village written back two lines below
	        		// reads the value just stored.
	        		CommonMethod_Share.setToShare(AddNewChryActivity.this,"DNH_CZ", CommonClass.getEditText(et_cz));
					et_phone.setText("");
					et_name.setText("");
					et_cz.setText(CommonMethod_Share.getFrShare(AddNewChryActivity.this, "DNH_CZ"));
					et_ms.setText("");
					et_gml.setText("");
					ShowDialog.showToast(AddNewChryActivity.this, "新增参会人员成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ShowDialog.showToast(AddNewChryActivity.this, result.message);
				}
			}catch (Exception e){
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
						addChry.cancel(true);
					}
				});
				progressDialog.setMsg("正在新增参会人员...");
				// Unlike the lookup task, this task shows the shared dialog, which blocks further
				// input until the response arrives or the user cancels it.
				progressDialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	DeleteChry deleteChry;
	/**
	 * Deletes the record identified by RecordID, which comes from the intent. It is reached only
	 * from the confirm button of the delete dialog.
	 */
	private void initDeleteGmjl(){
		MessageRequest requestMessage = new MessageRequest("FarmerRecords/Farmer.asmx/DeleteFarmerBuyRecords_ByMeeting");
		requestMessage.add("AppType", "OA");
		requestMessage.add("UserID", CommonMethod_Share.getUserId(AddNewChryActivity.this));
		requestMessage.add("MeetingID", MeetingID);
		requestMessage.add("RetailerID", lssID);
		requestMessage.add("AccountID", CommonMethod_Share.getAccountId(AddNewChryActivity.this));
		requestMessage.add("RecordID", RecordID);
		requestMessage.add("MeetingType", MeetingType);
		deleteChry=new DeleteChry();
		deleteChry.execute(requestMessage);
	}
	class DeleteChry extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], AddNewChryActivity.this);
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
					ShowDialog.showAlert(AddNewChryActivity.this, "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
					ShowDialog.showToast(AddNewChryActivity.this, "删除参会人员成功");
					// RESULT_OK is set before goback so that the caller receives it when this
					// screen closes.
					setResult(RESULT_OK);
					goback(null);
				} else {
					ShowDialog.showToast(AddNewChryActivity.this, result.message);
				}
			}catch (Exception e){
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
						deleteChry.cancel(true);
					}
				});
				progressDialog.setMsg("正在删除参会人员...");
				progressDialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}
	XgChry xgChry;
	/**
	 * Updates the record identified by RecordID. The phone is not sent, which matches the locked
	 * phone field in modify mode.
	 */
	private void initXgChry(){
		MessageRequest requestMessage = new MessageRequest("FarmerRecords/Farmer.asmx/UpdateFarmerBuyRecords_ByMeeting");
		requestMessage.add("AppType", "OA");
		requestMessage.add("UserID", CommonMethod_Share.getUserId(AddNewChryActivity.this));
		requestMessage.add("MeetingID", MeetingID);
		requestMessage.add("RetailerID", lssID);
		requestMessage.add("AccountID", CommonMethod_Share.getAccountId(AddNewChryActivity.this));
		requestMessage.add("RecordID", RecordID);
		requestMessage.add("FarmerRealName", CommonClass.getEditText(et_name));
		requestMessage.add("FarmerVillage", CommonClass.getEditText(et_cz));
		requestMessage.add("FarmerMu", CommonClass.getEditText(et_ms));
		requestMessage.add("FarmerBuyCount", CommonClass.getEditText(et_gml));
		requestMessage.add("ProductUnit", chrygmltype);
		requestMessage.add("MeetingType", MeetingType);
		xgChry=new XgChry();
		xgChry.execute(requestMessage);
	}
	class XgChry extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], AddNewChryActivity.this);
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
					ShowDialog.showAlert(AddNewChryActivity.this, "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
	        		// As in AddChry, a successful save makes this village the default for the next
	        		// form opened without one.
	        		CommonMethod_Share.setToShare(AddNewChryActivity.this,"DNH_CZ", CommonClass.getEditText(et_cz));
					ShowDialog.showToast(AddNewChryActivity.this, "修改参会人员成功");
					setResult(RESULT_OK);
					goback(null);
				} else {
					ShowDialog.showToast(AddNewChryActivity.this, result.message);
				}
			}catch (Exception e){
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
						xgChry.cancel(true);
					}
				});
				progressDialog.setMsg("正在修改参会人员...");
				progressDialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Shows four unit choices as a dropdown whose width matches the tapped view. The chosen row's
	 * text becomes both chrygmltype and the label, and it is remembered under GML_XSDW only at the
	 * next confirm press.
	 */
	protected void initGmTypeK(View view){
		final View inflate = getLayoutInflater().inflate(
				R.layout.popwindow_gmtype_item, null);
		final PopupWindow popupWindow = new PopupWindow(inflate,
				view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		TextView tv_name=(TextView) inflate.findViewById(R.id.tv_pop_jian);
		TextView tv_name2=(TextView) inflate.findViewById(R.id.tv_pop_bao);
		TextView tv_name3=(TextView) inflate.findViewById(R.id.tv_pop_ping);
		TextView tv_name4=(TextView) inflate.findViewById(R.id.tv_pop_he);
		
		View.OnClickListener listener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes before the unit is read, so a tap on any of the four rows both
				// picks the unit and dismisses the list.
				popupWindow.dismiss();
					if (v instanceof TextView) {
						String text = ((TextView) v).getText().toString();
						try {
							chrygmltype=text;
							tv_gmtype.setText(chrygmltype);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
			}
		};
		tv_name4.setOnClickListener(listener);
		tv_name.setOnClickListener(listener);
		tv_name2.setOnClickListener(listener);
		tv_name3.setOnClickListener(listener);
		
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		popupWindow.showAsDropDown(view);
	}
	
}
