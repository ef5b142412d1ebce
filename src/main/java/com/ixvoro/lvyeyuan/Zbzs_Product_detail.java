/*
 * Shows the details of one product. It takes the product ID from the "product" extra and requests
 * the full record from the ZBZS/Product GetInfo service in a background task. On success it stores
 * the first returned record in product_Detail and fills six text fields and an image carousel from
 * it. A null or unsuccessful reply shows an alert instead and leaves the views as laid out.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.Product;
import com.ixvoro.lvyeyuan.message.Product_Detail;
import com.ixvoro.lvyeyuan.message.UserInfo;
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

/**
 * 
 *	ZBZS - 产品详细信息
 */
public class Zbzs_Product_detail extends ActivityBase {
	private Gson gson;
	private LoadingDialog progressDialog;
	private ViewFlow viewFlow;
	private TextView tv_gg,tv_hxmc,tv_fzdx,tv_syff,tv_zysx,tv_cptd;
	/**
	 * First record returned by the server, set in onPostExecute just before setValues reads it.
	 */
	private Product_Detail product_Detail;

	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	private List<String> lsImgPath = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.product_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView titleShow = (TextView) findViewById(R.id.tv_title_show);
		titleShow.setText("产品详细信息");

		CommonMethod_1.initTitle(Zbzs_Product_detail.this);
		
		initVariable();
		initView();
		initListener();
		// initVariable runs first because initData parses JSON with gson.
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		tv_gg = (TextView)findViewById(R.id.tv_gg);
		tv_hxmc = (TextView)findViewById(R.id.tv_hxmc);
		tv_fzdx = (TextView)findViewById(R.id.tv_fzdx);
		tv_syff = (TextView)findViewById(R.id.tv_syff);
		tv_zysx = (TextView)findViewById(R.id.tv_zysx);
		tv_cptd = (TextView)findViewById(R.id.tv_cptd);
	}

	private void initData() {
		// Only AccountID from the stored login and ID from the product extra go into the request;
		// UserID is read separately.
		String str = CommonMethod_Share.getFrShare(this,"Login_Resp");
		UserInfo ui = gson.fromJson(str, UserInfo.class);
		str = getIntent().getStringExtra("product");
		Product product= gson.fromJson(str, Product.class);
		MessageRequest reqXq = new MessageRequest("ZBZS/Product.asmx/GetInfo");
		reqXq.add("AccountID",ui.AccountID);
		reqXq.add("UserID",CommonMethod_Share.getUserId(this));
		reqXq.add("ID",product.ID);
		DdReq req = new DdReq();
		req.execute(reqXq);
	}

	/**
	 * Copies the product fields straight into the views, then collects image paths from the
	 * comma-separated Images value.
	 */
	private void setValues() {
		tv_gg.setText(product_Detail.GG);
		tv_hxmc.setText(product_Detail.CF_HL_JX);
		tv_fzdx.setText(product_Detail.FZDX);
		tv_syff.setText(product_Detail.SYFF);
		tv_zysx.setText(product_Detail.ZYSX);
		tv_cptd.setText(product_Detail.CPTD);
		
		String[] arrayImg = product_Detail.Images.split(",");
		for (int i = 0; i < arrayImg.length; i++) {  
			// Empty pieces are skipped, so "p1.png,,p2.png" gives two carousel images, and an
			// empty Images value hides the carousel.
			if(!arrayImg[i].equals("")){
				lsImgPath.add(arrayImg[i]);
			}
		} 
		setTopSpaner();
	}
	
	/**
	 * With no paths the carousel container is removed from layout; otherwise the ViewFlow gets an
	 * adapter over the paths, the circle indicator and an automatic flip timer.
	 */
	private void setTopSpaner() {
		FrameLayout flFlowContain = (FrameLayout) findViewById(R.id.topflowcontain);
		if (lsImgPath.size() == 0) {
			flFlowContain.setVisibility(View.GONE);
		} else {
			viewFlow = (ViewFlow) findViewById(R.id.viewflow); 
			ImageAdapter adapter=new ImageAdapter(Zbzs_Product_detail.this,lsImgPath,"");
			int ilen=lsImgPath.size();
			viewFlow.setAdapter(adapter);
			viewFlow.setmSideBuffer(ilen); 
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(4500); 
			viewFlow.setSelection(3000);
			viewFlow.startAutoFlowTimer(); 
		}
	}
	
	private void initListener() {
	}

	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... arg0) {
			try {
				// Any exception becomes a null result, which the UI thread reports as a timeout.
				return MyHttpReq.GetReturnMsg(arg0[0], Zbzs_Product_detail.this);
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
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Zbzs_Product_detail.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// A success reply carries a JSON array; an empty array throws on get(0) and is
					// caught below, so nothing is shown.
					Type listType = new TypeToken<List<Product_Detail>>() {}.getType();
					List<Product_Detail> lst = gson.fromJson(result.message, listType); 
					product_Detail = lst.get(0);
                    setValues();
				} else {
					ShowDialog.showAlert(Zbzs_Product_detail.this,
							result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			try {
				// Cancelling this dialog cancels the task, so onPostExecute does not run and the
				// reply is never applied.
				progressDialog = new LoadingDialog(Zbzs_Product_detail.this);
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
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
