/*
 * Shows the detail record for one item whose ID arrives in the launching intent under "id".
 * onCreate sets up the custom title and views, then initData sends a GetInfo request carrying the
 * account and user IDs from the stored login response. DdReq runs that request off the main thread
 * behind a cancellable loading dialog. On a successful reply the first record of the returned JSON
 * list fills five text views, and its comma-separated image paths feed an auto-scrolling ViewFlow
 * carousel, which is hidden when there are no paths.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.Zbzs_bchlx_detaile_bean;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

public class Zbzs_bch_detaile extends Activity {
	private String ID = "";
	private TextView tv_Illname;
	private TextView tv_zz;
	private TextView tv_tdgl;
	private TextView tv_fzfs;
	private TextView tv_zysx;
	private Zbzs_bchlx_detaile_bean item;
	private Gson gson;
	private List<String> lsImgPath = new ArrayList<String>();
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
    Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
    private ViewFlow viewFlow;
	private LoadingDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title layout to be applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_bch_detaile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv_title_show = (TextView) this.findViewById(R.id.tv_title_show);
		tv_title_show.setText("详细信息");
		CommonMethod_1.initTitle(this);
		// The order matters: initData needs gson and ID from initVariable, and the later setValues
		// writes into the views found by initView.
		initVariable();
		initView();
		initListener();
		initData();
	}
	private void initVariable() {
		// getStringExtra yields null when the intent has no "id" extra, replacing the empty
		// default, and that value goes into the request unchanged.
		ID = getIntent().getStringExtra("id");
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	private void initView() {
		tv_Illname = (TextView) this.findViewById(R.id.zbzs_detaile_illname);
		tv_zz = (TextView) this.findViewById(R.id.zbzs_detaile_zz);
		tv_tdgl = (TextView) this.findViewById(R.id.zbzs_detaile_tdgl);
		tv_fzfs = (TextView) this.findViewById(R.id.zbzs_detaile_fzfs);
		tv_zysx = (TextView) this.findViewById(R.id.zbzs_detaile_zysx);
	}
	private void initListener() {
	}
	private void initData() {
		// The stored login response is JSON that is parsed back into UserInfo, and only its
		// AccountID is used here.
		String llStr = CommonMethod_Share.getFrShare(this,"Login_Resp");
		UserInfo userinfo = gson.fromJson(llStr, UserInfo.class);
		MessageRequest req = new MessageRequest("ZBZS/Crop.asmx/GetInfo");
		req.add("AccountID",userinfo.AccountID);
		req.add("UserID",CommonMethod_Share.getUserId(this));
		req.add("ID",ID);
		DdReq dr = new DdReq();
		dr.execute(req);
	}
	private void setValues(){
		tv_Illname.setText(item.IllName);
		tv_zz.setText(item.ZZ);
		tv_tdgl.setText(item.TDGL);
		tv_fzfs.setText(item.FZFS);
		tv_zysx.setText(item.ZYSX);
		// Images is a comma-separated list of image paths
		String[] imgs = item.Images.split(",");
		// Empty entries are skipped, so "a.jpg,,b.jpg" yields two paths; the list is never cleared
		// here, so it is filled once per successful reply.
		for (int i = 0; i < imgs.length; i++) {
			if(!imgs[i].equals(""))
			lsImgPath.add(imgs[i]);
		}
		setTopSpaner();
	}
	private void setTopSpaner(){
		FrameLayout fl = (FrameLayout) this.findViewById(R.id.topflowcontain);
		// With no paths the whole carousel frame is removed from the layout and no adapter,
		// indicator or timer is set up.
		if(lsImgPath.size()==0){
			fl.setVisibility(View.GONE);
			return;
		}
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		ImageAdapter adapter = new ImageAdapter(this, lsImgPath,"");
        viewFlow.setAdapter(adapter);
        viewFlow.setmSideBuffer(lsImgPath.size()); // 实际图片张数，

        // The circle indicator is bound to the flow so its dots follow the current image.
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(4500);
        viewFlow.setSelection(3000); // 设置初始位置
        
        // 启动自动播放
        viewFlow.startAutoFlowTimer();
	}
	/**
	 * Sends the request on a background thread and applies the reply on the UI thread;
	 * doInBackground turns any exception into null, which onPostExecute reports as a timeout
	 * alert.
	 */
	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				MessageResponse resp = MyHttpReq.GetReturnMsg(params[0],Zbzs_bch_detaile.this);
				return resp;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse resp) {
			try {
				// The dialog is dismissed first, so it closes whatever the outcome of the reply.
				progressDialog.dismiss();
				if (resp == null) {
					ShowDialog.showAlert(Zbzs_bch_detaile.this,
							"访问超时！请重试！");
				} else {
					// success is compared as the string "true"; message then holds a JSON array
					// and only its first element is shown, with any exception from parsing or
					// setValues caught and logged below.
					if (resp.success.equals("true")) {
						Type itemsType = new TypeToken<List<Zbzs_bchlx_detaile_bean>>() {
						}.getType();
						List<Zbzs_bchlx_detaile_bean> bean = gson
								.fromJson(resp.message, itemsType);
						item = bean.get(0);
						setValues();
					} else {
						ShowDialog.showAlert(Zbzs_bch_detaile.this,resp.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Zbzs_bch_detaile.this);
				// Cancelling the dialog cancels the task with interruption, and AsyncTask then
				// calls onCancelled instead of onPostExecute.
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
	}
}
