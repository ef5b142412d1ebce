/*
 * Builds and submits a new Dbd record. On start, initData runs two tasks at once: MTallcykh fills
 * cklist with stock choices and MTallcycp fills cplist with product choices. The two stock buttons
 * open a filterable picker over cklist and keep the chosen Value in their tags. A reusable popup
 * picks a product from cplist and a quantity, and setSaveCP appends the line to tjcplist, which
 * backs the list adapter. Tapping a line asks for confirmation before removing it. Submit runs
 * setSaveValus, which validates the form, serialises a DbdInfo into "jsonInfo" and posts it
 * through DyddReq. On success, DyddReq sets RESULT_OK and leaves the screen.
 */
package com.ixvoro.lvyeyuan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.CK_Dialog;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CycpInfo;
import com.ixvoro.lvyeyuan.message.DbdInfo;
import com.ixvoro.lvyeyuan.message.DbdProductInfo;
import com.ixvoro.lvyeyuan.message.DicInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import java.util.ArrayList;
import java.util.List;

public class DbdAdd extends ActivityBase implements OnClickListener {
	/**提交*/
	private Button btn_add;
	private Button btn_dcck;
	private ZdyListView main_list;
	private AAComAdapter<DbdProductInfo> adapter;
	private Button btn_drck;
	private Button btn_tjcp;
	private Dialog dialog;
	private Button btn_tjbjx;
	private Button btn_tjbfh;

	/**
	 * The list starts empty and is replaced as a whole by MTallcykh, so a picker opened before
	 * that response arrives lists nothing.
	 */
	private List<DicInfo> cklist = new ArrayList<DicInfo>();
	private List<CycpInfo> cplist = new ArrayList<CycpInfo>();
	/**
	 * Pending product lines. The adapter is always reset from this list, so adapter positions
	 * equal indexes in it.
	 */
	private List<DbdProductInfo> tjcplist = new ArrayList<DbdProductInfo>();

	private EditText edi_sl;
	private Button btn_cp;
	private Button btn_xq;
	private EditText edi_bz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dbd_add);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.title);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title_show);
		tv_title.setText("新建区片调拨单");
		btn_add = CommonMethod_1.initButtonTitle(this);
		btn_add.setText("提交");
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		btn_dcck = (Button) findViewById(R.id.btn_dcck);
		btn_drck = (Button) findViewById(R.id.btn_drck);
		btn_tjcp = (Button) findViewById(R.id.btn_tjcp);
		main_list = (ZdyListView) findViewById(R.id.main_list);
		edi_bz = (EditText) findViewById(R.id.edi_bz);
		adapter=new AAComAdapter<DbdProductInfo>(myActivity, R.layout.dbd_add_item) {
			@Override
			public void convert(AAViewHolder holder, DbdProductInfo _info) {
				View root = holder.getRela(R.id.rel_head);
				// Only the first row shows the rel_head header, so the header appears once above
				// the product lines.
				root.setVisibility(holder.getPosition() == 0 ? View.VISIBLE : View.GONE);
				holder.setText(R.id.tv_name, _info.ProductName);
				holder.setText(R.id.tv_sl, _info.Count);
			}
		};
		main_list.setAdapter(adapter);
		main_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				final MyAlertDialog dialog = new MyAlertDialog(DbdAdd.this);
				dialog.setTitle("删除");
				dialog.setMessage("确定要删除 "+adapter.getItem(position).ProductName+"?");
				dialog.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						// Removal by position works because the adapter mirrors tjcplist. For
						// example, with [A, B, C], tapping B (position 1) removes index 1, and the
						// adapter is reset to [A, C].
						tjcplist.remove(position);
						adapter.resetData(tjcplist);
					}
				});
				dialog.setNegativeButton("取消",new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
	}

	private void initListener() {
		btn_add.setOnClickListener(this);
		btn_dcck.setOnClickListener(this);
		btn_drck.setOnClickListener(this);
		btn_tjcp.setOnClickListener(this);
	}
	private void initData() {
		//添加产品dialog
		View dialogView=getLayoutInflater().inflate(R.layout.dbd_add_tjcp, null);
		dialog=new Dialog(this, R.style.mydialog);
		dialog.setContentView(dialogView);
		setParams(dialog);
		btn_cp = (Button) dialogView.findViewById(R.id.btn_xzcp);
		edi_sl = (EditText) dialogView.findViewById(R.id.edi_sl);
		btn_tjbjx=(Button) dialogView.findViewById(R.id.btn_tjjx);
		btn_tjbfh=(Button) dialogView.findViewById(R.id.btn_tjfh);
		btn_xq=(Button) dialogView.findViewById(R.id.btn_qx);
		btn_cp.setOnClickListener(this);
		btn_tjbjx.setOnClickListener(this);
		btn_tjbfh.setOnClickListener(this);
		btn_xq.setOnClickListener(this);
		
		//查询仓库列表
		UserInfo info = (UserInfo) GsonUtil.GsonToBean(CommonMethod_Share.getFrShare(this,"Login_Resp"), UserInfo.class);
		MessageRequest Req = new MessageRequest("K3/CkSk.asmx/GetStockList");
		Req.add("UserID",  CommonMethod_Share.getUserId(this));
		Req.add("AccountID", info.AccountID);
		MTallcykh DbCx = new  MTallcykh();
		// Both lookups start together, and each shows and dismisses its own loading dialog.
		DbCx.execute(Req);
		//查询产品列表
		MessageRequest Req2 = new MessageRequest("Product/Product.asmx/UserProductList");
		Req2.add("userid",  CommonMethod_Share.getUserId(this));
		Req2.add("accountid", info.AccountID);
		MTallcycp DbCx2 = new  MTallcycp();
		DbCx2.execute(Req2);
	}

	@Override
	public void onClick(final View v) {
		// Each branch compares v with a different button, so one click runs at most one branch.
		if(v==btn_add){
			setSaveValus();
		}
		if (v == btn_dcck || v==btn_drck) {
			// One picker serves both stock buttons. The final v records which button opened it, so
			// the choice goes to that button.
			CK_Dialog<DicInfo> ck_dialog = new CK_Dialog(myActivity);
			ck_dialog.setList(cklist);
			ck_dialog.setCKCallBack(new CK_Dialog.CKCallBack() {
				@Override
				public String getText(Object item) {
					return ((DicInfo) item).Name;
				}
				@Override
				public List TextWatcher(String input) {
					List<DicInfo> new_list = new ArrayList<DicInfo>();
					for (int i = 0; i < cklist.size(); i++) {
						if (cklist.get(i).Name.contains(input)) {
							new_list.add(cklist.get(i));
						}
					}
					return new_list;
				}
				@Override
				public void onItemClick(Object obj) {
					DicInfo bean = (DicInfo) obj;
					
					if(v==btn_dcck){
						// Tags hold the selected Value. A pick equal to the other button's Value
						// is rejected, so the two stocks always differ. A null tag never equals a
						// Value, so the first pick is always accepted.
						if(bean.Value.equals(btn_drck.getTag())){
							ShowDialog.showToast(DbdAdd.this, "调出仓库和调入仓库不能一样，请重新选择");
							return;
						}
						btn_dcck.setText(bean.Name);
						btn_dcck.setTag(bean.Value);
					}
					if(v==btn_drck){
						if(bean.Value.equals(btn_dcck.getTag())){
							ShowDialog.showToast(DbdAdd.this, "调出仓库和调入仓库不能一样，请重新选择");
							return;
						}
						btn_drck.setText(bean.Name);
						btn_drck.setTag(bean.Value);
					}
					
				}
			});
			ck_dialog.show();
		}
		
		if(v==btn_tjcp){
			dialog.show();
		}
		if(v==btn_cp){
			CK_Dialog<CycpInfo> ck_dialog = new CK_Dialog(myActivity);
			ck_dialog.setList(cplist);
			ck_dialog.setCKCallBack(new CK_Dialog.CKCallBack() {
				@Override
				public String getText(Object item) {
					return ((CycpInfo) item).FName;
				}
				@Override
				public List TextWatcher(String input) {
					List<CycpInfo> new_list = new ArrayList<CycpInfo>();
					for (int i = 0; i < cplist.size(); i++) {
						if (cplist.get(i).FName.contains(input)) {
							new_list.add(cplist.get(i));
						}
					}
					return new_list;
				}
				@Override
				public void onItemClick(Object obj) {
					CycpInfo bean = (CycpInfo) obj;
					btn_cp.setText(bean.FName);
					// The whole product is stored as JSON in the tag, so setSaveCP can rebuild it
					// without searching cplist again.
					btn_cp.setTag(GsonUtil.GsonString(obj));
				}
			});
			ck_dialog.show();
		}
		// This button adds the line and keeps the popup open for the next product.
		if(v==btn_tjbjx){
			setSaveCP();
		}
		if(v==btn_tjbfh){
			// This button adds the line and then closes the popup. The popup closes even if
			// setSaveCP returned early on a validation toast.
			setSaveCP();
			dialog.dismiss();
		}
		if(v==btn_xq){
			// Cancel closes the popup and clears the product and quantity, so the next open starts
			// blank.
			dialog.dismiss();
			btn_cp.setText("");
			btn_cp.setTag("");
			edi_sl.setText("");
		}
	}
	//添加产品保存按钮
	private void setSaveCP() {
		// TextUtils.isEmpty treats both a never-set null tag and the "" set after clearing as no
		// product selected.
		if(TextUtils.isEmpty((String)btn_cp.getTag())){
			ShowDialog.showToast(this, "请选择产品");
			return;
		}
		if(TextUtils.isEmpty(edi_sl.getText().toString())){
			ShowDialog.showToast(this, "请填写数量");
			return;
		}
		UserInfo info = (UserInfo) GsonUtil.GsonToBean(CommonMethod_Share.getFrShare(this,"Login_Resp"),UserInfo.class);
		// The JSON held in the tag is parsed back, and a null parse result stops the add with a
		// toast.
		CycpInfo cycpInfo = GsonUtil.GsonToBean((String)btn_cp.getTag(), CycpInfo.class);
		if(cycpInfo==null){
			ShowDialog.showToast(this, "产品添加失败，请重新选择产品");
			return;
		}
		DbdProductInfo reqinfo = new DbdProductInfo();
		reqinfo.AccountID = info.AccountID;
		reqinfo.UserID = CommonMethod_Share.getUserId(this);
		reqinfo.ProductName=cycpInfo.FName;
		reqinfo.ProductFItemID = cycpInfo.FItemID;
		reqinfo.ProductNumber = cycpInfo.FNumber;
		// The quantity is kept exactly as typed and is not parsed as a number.
		reqinfo.Count = edi_sl.getText().toString();
		tjcplist.add(reqinfo);
		adapter.resetData(tjcplist);
		// The inputs are cleared after each add, so a product cannot be added twice by mistake
		// with the same selection.
		btn_cp.setText("");
		btn_cp.setTag("");
		edi_sl.setText("");
	}
	//功能-保存调拨单
	private void setSaveValus() {
		// A null tag means the stock button was never picked, because a tag is set only in the
		// picker callback.
		if(btn_dcck.getTag()==null){
			ShowDialog.showToast(this, "请选择调出仓库");
			return;
		}
		if(btn_drck.getTag()==null){
			ShowDialog.showToast(this, "请选择调入仓库");
			return;
		}
		// At least one product line is required before submitting.
		if(tjcplist.size()==0){
			ShowDialog.showToast(this, "请添加产品信息");
			return;
		}
		
		UserInfo info = (UserInfo) GsonUtil.GsonToBean(CommonMethod_Share.getFrShare(this,"Login_Resp"),UserInfo.class);
		DbdInfo reqinfo = new DbdInfo();
		reqinfo.AccountID = info.AccountID;
		reqinfo.UserID = CommonMethod_Share.getUserId(this);
		reqinfo.Remark = edi_bz.getText().toString();
		reqinfo.InStockName = btn_drck.getText().toString();
		// The tags set in the picker become the FItemID fields, and the button texts become the
		// names.
		reqinfo.InStockFItemID = (String)btn_drck.getTag();
		reqinfo.OutStockName = btn_dcck.getText().toString() ;
		reqinfo.OutStockFItemID = (String)btn_dcck.getTag();
		reqinfo.ProductList.addAll(tjcplist);
		
		MessageRequest req = new MessageRequest("K3/CkSk.asmx/SaveDbd");
		req.add("UserID",  CommonMethod_Share.getUserId(this));
		req.add("AccountID", info.AccountID);
		req.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
		// The whole record, including every product line, travels as one JSON string parameter.
		req.add("jsonInfo", GsonUtil.GsonString(reqinfo));
		saveReq = new DyddReq();
		saveReq.execute(req);
	}
	DyddReq saveReq;
	//获取仓库接口
	class MTallcykh extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		private LoadingDialog progressDialog;
		/**
		 * Runs the GetStockList call off the UI thread. Any exception becomes null, which
		 * onPostExecute reports as a timeout.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse ret = null;
			try {
				ret = MyHttpReq.GetReturnMsg(params[0], DbdAdd.this);
			} catch (Exception e) {
				ret = null;
			}
			return ret;
		}
	
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	
		@Override
		protected void onPostExecute(MessageResponse ret) {
			try {
				progressDialog.dismiss();
				if (ret == null) {
					ShowDialog.showAlert(DbdAdd.this, "访问超时！请重试！");
					return;
				}
				if (ret.success.equals("true")) {
					// The reference is replaced rather than filled, and the pickers read cklist
					// only when they are opened, so they see the new data.
					cklist=GsonUtil.GsonToList(ret.message, DicInfo.class);
				} else {
					ShowDialog.showAlert(DbdAdd.this, ret.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(DbdAdd.this);
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						MTallcykh.this.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//获取产品列表接口
	class MTallcycp extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		LoadingDialog progressDialog;
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse ret = null;
			try {
				ret = MyHttpReq.GetReturnMsg(params[0], DbdAdd.this);
			} catch (Exception e) {
				ret = null;
			}
			return ret;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(MessageResponse ret) {
			try {
				progressDialog.dismiss();
				if (ret == null) {
					ShowDialog.showAlert(DbdAdd.this, "访问超时！请重试！");
					return;
				}
				if (ret.success.equals("true")) {
					// Replacing cplist takes effect the next time the product picker is opened.
					cplist = GsonUtil.GsonToList(ret.message, CycpInfo.class);
					
				} else {
					ShowDialog.showAlert(DbdAdd.this, ret.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(DbdAdd.this);
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						MTallcycp.this.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	//保存调拨单接口
	class DyddReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse ret = null;
			try {
				ret = MyHttpReq.GetReturnMsg(params[0],DbdAdd.this);
			} catch (Exception e) {
				ret = null;
			}
			return ret;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(MessageResponse ret) {
			try {
				progressDialog.dismiss();
				if (ret == null) {
					ShowDialog.showAlert(DbdAdd.this, "访问超时！请重试！");
					return;
				}
				if (ret.success.equals("true")) {
					ShowDialog.showToast(DbdAdd.this, "提交成功");
					// RESULT_OK must be set before leaving, because Dbd reloads its list only for
					// this result on request code 1001.
					setResult(RESULT_OK);
					goback(null);
				} else {
					ShowDialog.showAlert(DbdAdd.this, ret.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			try {
				this.progressDialog = new LoadingDialog(DbdAdd.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						// Cancelling the loading dialog cancels the save task, so onPostExecute
						// does not run and the screen stays open.
						DyddReq.this.cancel(true);
					}
				});
				progressDialog.setMsg("正在提交数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Centres the product popup and sizes its width from this activity's visible window frame.
	 */
	private void setParams(Dialog dialog) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		LayoutParams attr = dialog.getWindow().getAttributes();
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The width is 5/6 of the visible frame, computed in int arithmetic. For example, 1080 × 5
		// = 5400, and 5400 / 6 = 900 px. The height keeps the dialog's own setting.
		lp.width = (int)(frame.width() * 5/6);
		Log.i("tag", "dialog hei ="+lp.height);
		dialogWindow.setAttributes(lp); 
	}
}
