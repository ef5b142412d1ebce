/*
 * Displays two server-loaded lists of records, one fetched with IsSubmit "0" and one with IsSubmit
 * "1", and lets the user submit or delete entries of the "0" list. onCreate builds the views and
 * loads the "0" list, and onStart reloads it each time the screen becomes visible. The title
 * confirm button sends the IDs in dataAda2's checkedList to the submit endpoint, and a long press
 * sends one ID to the delete endpoint. Every request runs in its own AsyncTask with a cancellable
 * loading dialog. A successful response's message is parsed with Gson into PrintCkdInfo lists, and
 * after a submit or delete the "0" list is fetched again.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.Dyckd_Adapter;
import com.ixvoro.lvyeyuan.adapter.Dyckd_Adapter2;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Serves as the click listener for the two tab buttons and the "new" title button, telling them
 * apart by reference in onClick.
 */
public class Dyckd extends ActivityBase implements OnClickListener{
	
	private Button but_wei,but_yi;//标题
	private LinearLayout lin_wei,lin_yi;//内容
	private ImageView img_wei,img_yi;
	private TextView text_ts;
	private ListView main_list1,main_list2;//select list
	private Gson gson = new Gson();
	private Dyckd_Adapter dataAda1,dataAda3;
	private Dyckd_Adapter2 dataAda2;
	/**
	 * Collects the comma-terminated ID prefix for a submit; it is reset before each build.
	 */
	String id1 = "";
	/**
	 * Hold the last parsed results for IsSubmit "1" and IsSubmit "0" respectively; both stay null
	 * until their first successful load.
	 */
	List<PrintCkdInfo> lsdata1,lsdata2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dyckd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dyckd_title);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_show);
		Button btn_commit = (Button) findViewById(R.id.btn_title_queding);
		btn_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dataAda2 is only created in DyddReq2.onPostExecute, so the button does nothing
				// until the first successful load of the unsubmitted list.
				if(dataAda2 != null && dataAda2.checkedList != null){
				final MyAlertDialog mad = new MyAlertDialog(Dyckd.this);
				mad.setMessage("是否提交已选中的"+dataAda2.checkedList.size()+"个出库单？");
				mad.setPositiveButton("是", new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mad.dismiss();
						if(dataAda2.checkedList.size()>0){
							id1 = "";
							// Appends every ID except the last one, each followed by a comma; for
							// IDs a, b, c it runs for i = 0 and 1, giving "a,b,". With one item
							// the bound is -1, so the loop is skipped and id1 stays empty.
							for(int i=0;i<= dataAda2.checkedList.size()-2;i++){
								id1+=dataAda2.checkedList.get(i).ID+",";
							}
							 mtTj = new MtTj();
							// Reads the login response that was stored as JSON in shared
							// preferences and parses it to get AccountID.
							UserInfo login = gson.fromJson(CommonMethod_Share.getFrShare(Dyckd.this, "Login_Resp"), UserInfo.class);
							MessageRequest mreq = new MessageRequest("K3/PrintCkd.asmx/SubmitK3");
							mreq.add("AccountID", login.AccountID);
							mreq.add("UserID", CommonMethod_Share.getUserId(Dyckd.this));
							// Adds the last ID without a trailing comma, which turns "a,b," into
							// "a,b,c", or gives just "a" for a single selection.
							mreq.add("CkdIDs", id1+dataAda2.checkedList.get(dataAda2.checkedList.size()-1).ID);
							mtTj.execute(mreq);
						}else{
							ShowDialog.showAlert(Dyckd.this,"请选择要提交的出库单！");
						}
					}
				});
				mad.setNegativeButton("否", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mad.dismiss();
					}
				});
				mad.show();}
			}
		});
		tv_title.setText("区片开单");
		CommonMethod_1.initTitle(this);
		// btn_add must be set here, before initListener registers this activity as its click
		// listener.
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("新建");
		btn_add.setVisibility(View.VISIBLE);
		// initVariable has to run before initView, because initView attaches dataAda1 to
		// main_list1.
		initVariable();
		initView();
		initListener();
		initData2();
	}
	
	private void initVariable(){
		dataAda1 = new Dyckd_Adapter(Dyckd.this);
		dataAda3 = new Dyckd_Adapter(Dyckd.this);
	}
	
	private void initView(){
		but_wei = (Button) findViewById(R.id.but_wei);
		but_yi = (Button) findViewById(R.id.but_yi);
		lin_wei = (LinearLayout) findViewById(R.id.lin_wei);
		lin_yi = (LinearLayout) findViewById(R.id.lin_yi);
		// The screen starts on the unsubmitted panel: lin_yi is hidden, and img_wei is invisible
		// while img_yi stays visible.
		lin_yi.setVisibility(View.GONE);
		img_wei = (ImageView) findViewById(R.id.img_wei);
		img_wei.setVisibility(View.INVISIBLE);
		img_yi = (ImageView) findViewById(R.id.img_yi);
		text_ts = (TextView) findViewById(R.id.text_ts);
		text_ts.setVisibility(View.GONE);
		main_list2 = (ListView) findViewById(R.id.main_list2);
		main_list2.setAdapter(dataAda2);//dataAda2未初始化，NULL引用
		main_list1 = (ListView) findViewById(R.id.main_list1);
		main_list1.setAdapter(dataAda1);
	}
	private void initListener(){
		btn_add.setOnClickListener(this);
		but_wei.setOnClickListener(this);
		but_yi.setOnClickListener(this);
		
		main_list1.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				Intent i=new Intent(Dyckd.this,Dyckd_detaile.class);
				// Passes the tapped record to the detail screen as the "dyckd" extra.
				i.putExtra("dyckd", dataAda1.getItem(postion));
				Dyckd.this.startActivity(i);
			}
		});
		
		main_list2.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				Intent i=new Intent(Dyckd.this,Dyckd_detaile2.class);
				i.putExtra("dyckd", dataAda2.getItem(postion));
				Dyckd.this.startActivity(i);
			
			}
		});
		main_list2.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position is kept in the field p2 because the confirm callback runs later and
				// reads the record from it.
				p2 = position;
				final MyAlertDialog mad = new MyAlertDialog(Dyckd.this);
				// Reads the record straight from the adapter's datalist2, so the position must
				// index that list.
				mad.setMessage("是否删除("+dataAda2.datalist2.get(p2).CustomerName+")出库单？");
				mad.setPositiveButton("是", new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mad.dismiss();
					    
						UserInfo login = gson.fromJson(CommonMethod_Share.getFrShare(Dyckd.this, "Login_Resp"), UserInfo.class);
						MessageRequest mreq = new MessageRequest("K3/PrintCkd.asmx/DeletePrintCkd");
						mreq.add("AccountID", login.AccountID);
						mreq.add("UserID", CommonMethod_Share.getUserId(Dyckd.this));
						mreq.add("CkdID", dataAda2.datalist2.get(p2).ID);
						mtsc = new Mtsc();
						mtsc.execute(mreq);
					}
				});
				mad.setNegativeButton("否", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mad.dismiss();
					}
				});
				mad.show();
				// Returning true consumes the long press, so the plain item click does not also
				// open the detail screen.
				return true;
			}
		});
	}
	
	/**
	 * Loads the IsSubmit "1" list into main_list1 via DyddReq1; it is called when the but_yi tab
	 * is chosen.
	 */
	public void initData1(){
		UserInfo login = gson.fromJson(CommonMethod_Share.getFrShare(Dyckd.this, "Login_Resp"), UserInfo.class);
		MessageRequest mreq = new MessageRequest("K3/PrintCkd.asmx/PrintCkdList");
		mreq.add("AccountID", login.AccountID);
		mreq.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
		mreq.add("UserID", CommonMethod_Share.getUserId(this));
		mreq.add("IsSubmit", "1");
		new DyddReq1().execute(mreq);
	}
	/**
	 * Loads the IsSubmit "0" list via DyddReq2, which rebuilds main_list2's adapter.
	 */
	public void initData2(){
		UserInfo login = gson.fromJson(CommonMethod_Share.getFrShare(Dyckd.this, "Login_Resp"), UserInfo.class);
		MessageRequest mreq = new MessageRequest("K3/PrintCkd.asmx/PrintCkdList");
		mreq.add("AccountID", login.AccountID);
		mreq.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
		mreq.add("UserID", CommonMethod_Share.getUserId(this));
		mreq.add("IsSubmit", "0");
		new DyddReq2().execute(mreq);
	}
	
	@Override
	protected void onStart() {
		// onStart also runs when returning from the detail or add screens, so the unsubmitted list
		// is refreshed after changes made there; on first launch this adds to the load that
		// onCreate starts.
		super.onStart();
		initData2();
	}
	class DyddReq1 extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception during the request becomes a null result, which onPostExecute
				// reports as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], Dyckd.this);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread; a cancelled task gets onCancelled instead, so this handler is
		 * skipped after the dialog is cancelled.
		 */
		protected void onPostExecute(MessageResponse msgrsp) {
			try {
				progressDialog.dismiss();
				if (msgrsp == null) {
					ShowDialog.showAlert(Dyckd.this, "访问超时！请重试！");
				} else if (msgrsp.success.equals("true")) {
					// The TypeToken supplies the generic List<PrintCkdInfo> type that Gson cannot
					// infer from a plain class.
					lsdata1 = gson.fromJson(msgrsp.message, new TypeToken<List<PrintCkdInfo>>() {
					}.getType());
					dataAda1.resetData(lsdata1);
				} else {
					ShowDialog.showAlert(Dyckd.this, msgrsp.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Dyckd.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the loading dialog cancels this task with interruption
						// allowed.
						cancel(true);

					}
				}); 
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	class DyddReq2 extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Dyckd.this);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse msgrsp) {
			try {
				progressDialog.dismiss();
				if (msgrsp == null) {
					ShowDialog.showAlert(Dyckd.this, "访问超时！请重试！");
				} else if (msgrsp.success.equals("true")) {
					lsdata2 = gson.fromJson(msgrsp.message, new TypeToken<List<PrintCkdInfo>>() {
					}.getType());
					// A new adapter replaces the old one on each load, so dataAda2 and its
					// checkedList always refer to the latest list shown.
					dataAda2 =new Dyckd_Adapter2(Dyckd.this, lsdata2);
					main_list2.setAdapter(dataAda2);
					dataAda3.resetData(lsdata2);
					
					try {
						// text_ts is shown only when at least one unsubmitted record exists, and
						// hidden for an empty or null list.
						if (lsdata2 != null && lsdata2.size() > 0) {
							text_ts.setVisibility(View.VISIBLE);
						} else {
							text_ts.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ShowDialog.showAlert(Dyckd.this, msgrsp.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Dyckd.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);

					}
				}); 
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Holds the current submit task so that its dialog's cancel listener can reach it; it is
	 * replaced on each submit.
	 */
	MtTj mtTj;
	private Button btn_add;
	/**
	 * Position of the long-pressed row in main_list2, shared between the long-press handler and
	 * its confirm callback.
	 */
	int p2;
	class MtTj extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Dyckd.this);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse msgrsp) {
			try {
				progressDialog.dismiss();
				if (msgrsp == null) {
					ShowDialog.showAlert(Dyckd.this, "访问超时！请重试！");
				} else if (msgrsp.success.equals("true")) {
					ShowDialog.showAlert(Dyckd.this, "提交保存成功！");
					// The list is reloaded on both success and failure, so the view reflects the
					// server state either way.
					initData2();
				} else {
					initData2();
					ShowDialog.showAlert(Dyckd.this, "提交保存失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Dyckd.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// This cancels whichever task mtTj refers to, which is the one started
						// most recently.
						mtTj.cancel(true);

					}
				}); 
				progressDialog.setMsg("正在提交数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	Mtsc mtsc;
	class Mtsc extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Dyckd.this);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(MessageResponse msgrsp) {
			try {
				progressDialog.dismiss();
				if (msgrsp == null) {
					ShowDialog.showAlert(Dyckd.this, "访问超时！请重试！");
				} else if (msgrsp.success.equals("true")) {
					ShowDialog.showAlert(Dyckd.this, "删除成功！");
					initData2();
				} else {
					// As with submit, both outcomes reload the unsubmitted list before or after
					// the alert.
					initData2();
					ShowDialog.showAlert(Dyckd.this, "删除失败，不支持批量删除");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Dyckd.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mtsc.cancel(true);

					}
				}); 
				progressDialog.setMsg("正在提交数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void onClick(View v) {
        // Switching to the unsubmitted tab shows lin_wei, swaps the indicator images and starts a
        // reload.
        if(v == but_wei){
        	img_yi.setVisibility(View.VISIBLE);
        	img_wei.setVisibility(View.INVISIBLE);
        	lin_yi.setVisibility(View.GONE);
        	lin_wei.setVisibility(View.VISIBLE);
        	initData2();
        	try {
				// initData2 is asynchronous, so lsdata2 here still holds the previous load;
				// DyddReq2 sets text_ts again once new data arrives.
				if (lsdata2 != null && lsdata2.size() > 0) {
					text_ts.setVisibility(View.VISIBLE);
				} else {
					text_ts.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        if(v == but_yi){
        	// The hint is hidden on the submitted tab regardless of data.
        	text_ts.setVisibility(View.GONE);
        	img_yi.setVisibility(View.INVISIBLE);
        	img_wei.setVisibility(View.VISIBLE);
        	lin_yi.setVisibility(View.VISIBLE);
        	lin_wei.setVisibility(View.GONE);
        	initData1();
        }
        if(v == btn_add){
        	// Opens the screen for creating a new record; onStart reloads the list when this
        	// screen returns.
        	Intent i=new Intent(Dyckd.this,DyckdAdd.class);
			Dyckd.this.startActivity(i);
        }
	}
	
}
