/*
 * Shows the details of a returned approval item identified by the "Number" intent extra. onCreate
 * sets the custom title, binds the views and starts BcdReq. BcdReq posts the coordination Info
 * request off the UI thread. In onPostExecute it parses result.message into Info. Its SP, Img and
 * File fields are JSON strings of their own and are parsed again into lists. The screen then shows
 * the template name, the submitter, the submit time, the handler of the first SP entry and the
 * HTML content.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FileModel;
import com.ixvoro.lvyeyuan.message.ImgModel;
import com.ixvoro.lvyeyuan.message.Info;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.SpModel;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BackCheckDetail extends ActivityBase {
	private TextView tv_type, tv_subman, tv_subtime,tv_zyr,tv_spqk,tv_thr,tv_thyy;
	private EditText et_mode_detail;
	private LinearLayout photo_contain, files_contain;
	/**
	 * Shared by BcdReq for both the outer Info parse and the nested list parses.
	 */
	private Gson gson = new Gson();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_back_check_detail);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv = (TextView) findViewById(R.id.tv_title_show);
		tv.setText("退回审批详情");
		CommonMethod_1.initTitle(this);
		initView();
		// initView runs first so the views exist when the request result arrives.
		initData();

	}

	private void initView() {
		tv_type = (TextView) findViewById(R.id.bcd_tv_type);
		tv_subman = (TextView) findViewById(R.id.bcd_tv_submitman);
		tv_subtime = (TextView) findViewById(R.id.bcd_tv_date);
		et_mode_detail = (EditText) findViewById(R.id.bcd_et_detail_mode);
		photo_contain = (LinearLayout) findViewById(R.id.bcd_imgcontainer);
		files_contain = (LinearLayout) findViewById(R.id.bcd_fj);
		tv_zyr=(TextView)findViewById(R.id.bcd_tv_zyr);
		tv_spqk=(TextView)findViewById(R.id.bcd_tv_spqk);
		tv_thr=(TextView)findViewById(R.id.bcd_tv_thr);
		tv_thyy=(TextView)findViewById(R.id.bcd_tv_thyy);
	}

	private void initData() {
		MessageRequest re = new MessageRequest("coordination/coordination.asmx/Info");
		// The intent's "Number" is the only request parameter.
		re.add("Number", getIntent().getStringExtra("Number"));
		BcdReq r = new BcdReq();
		r.execute(re);
	}

	class BcdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		/**
		 * Created per task in onPreExecute and dismissed in onPostExecute.
		 */
		private LoadingDialog progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout alert.
				return MyHttpReq.GetReturnMsg(params[0], BackCheckDetail.this);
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
					ShowDialog.showAlert(BackCheckDetail.this, "访问超时！请重试！");
				} else {
					if (result.success.equals("true")) {
						// The nested fields hold JSON text. A TypeToken keeps each list's element
						// type, which a plain List.class would lose.
						Info info = gson.fromJson(result.message, Info.class);
						List<SpModel> mlss = gson.fromJson(info.SP,
								new TypeToken<List<SpModel>>() {
								}.getType());
						List<ImgModel> mImgList = gson.fromJson(info.Img,
								new TypeToken<List<ImgModel>>() {
								}.getType());
						List<FileModel> mFileList = gson.fromJson(info.File,
								new TypeToken<List<FileModel>>() {
								}.getType());
						tv_type.setText(info.TempName);
						tv_subman.setText(info.FQRName);
						// The approval status shows the JBRName of the first SP entry.
						tv_spqk.setText(mlss.get(0).JBRName);
						tv_subtime.setText(info.FQSJ);
						// FQNR holds HTML, which Html.fromHtml turns into styled text.
						et_mode_detail.setText(Html.fromHtml(info.FQNR));
					} else {
						ShowDialog.showAlert(BackCheckDetail.this,
								result.message);
					}
				}
			} catch (Exception e) {
				// A parse or view error is only logged, so the fields keep whatever they already
				// showed.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(BackCheckDetail.this);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling only closes the dialog. The request keeps running and
								// onPostExecute still fills the views.
								dialog.dismiss();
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
