/*
 * Loads crop groups from the server and lets the user pick one crop, returning its ID and Name as
 * "id" and "name" with RESULT_OK. onCreate reads the account id from the stored login response and
 * starts DdReq. The task shows the loading dialog, fetches in the background and, on success,
 * decodes a List<Crops> and passes it to setViewValues. That method builds the screen by hand: a
 * title view per group, then rows of four text cells, each cell wired to return its crop.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.Crops;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 选择作物类型：作物种类同 Zbzs_zw（每组一个标题，每行四个作物），点击一个作物返回其 id、name
 */
public class Zbzs_Zw_Choice extends ActivityBase {

	/**
	 * The four cell ids of one row layout; index j % 4 picks the cell for the j-th crop of a
	 * group.
	 */
	private static final int[] ITEM_IDS = { R.id.zwzl_item_content_tv1, R.id.zwzl_item_content_tv2,
			R.id.zwzl_item_content_tv3, R.id.zwzl_item_content_tv4 };

	private Gson gson = new Gson();
	private LinearLayout container;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zwzl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("选择作物");
		CommonMethod_1.initTitle(this);
		container = (LinearLayout) findViewById(R.id.zbzs_zs_container);
		progressDialog = new LoadingDialog(this);

		// The account id comes from the login response stored under "Login_Resp"; the user id
		// comes from getUserId.
		UserInfo userinfo = gson.fromJson(CommonMethod_Share.getFrShare(this, "Login_Resp"), UserInfo.class);
		MessageRequest req = new MessageRequest("ZBZS/Crop.asmx/GetCropList");
		req.add("AccountID", userinfo.AccountID);
		req.add("UserID", CommonMethod_Share.getUserId(this));
		new DdReq().execute(req);
	}

	private void setViewValues(List<Crops> lsCrops) {
		for (Crops crops : lsCrops) {
			View title = getLayoutInflater().inflate(R.layout.zwzl_item_title, null);
			((TextView) title.findViewById(R.id.zwzl_item_title_tv)).setText(crops.Name);
			container.addView(title);
			// row is replaced whenever j % 4 == 0, which is true at j = 0, so every lookup has a
			// row. With six crops, rows start at j = 0 and j = 4, and the second row's last two
			// cells keep their layout defaults.
			View row = null;
			for (int j = 0; j < crops.CropList.size(); j++) {
				if (j % 4 == 0) {
					row = getLayoutInflater().inflate(R.layout.zwzl_item_content, null);
					container.addView(row);
				}
				// Final so each click listener keeps its own crop.
				final Crops.CropItem crop = crops.CropList.get(j);
				TextView tv = (TextView) row.findViewById(ITEM_IDS[j % 4]);
				tv.setText(crop.Name);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent data = new Intent();
						data.putExtra("id", crop.ID);
						data.putExtra("name", crop.Name);
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		}
	}

	class DdReq extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				return MyHttpReq.GetReturnMsg(params[0], Zbzs_Zw_Choice.this);
			} catch (Exception e) {
				// Every exception becomes null, which onPostExecute reports as a timeout.
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse resp) {
			// The dialog is dismissed first, so it closes whether the result succeeds, fails or is
			// null.
			progressDialog.dismiss();
			if (resp == null) {
				ShowDialog.showAlert(Zbzs_Zw_Choice.this, "访问超时！请重试！");
			} else if (resp.success.equals("true")) {
				List<Crops> lsCrops = gson.fromJson(resp.message, new TypeToken<List<Crops>>() {}.getType());
				setViewValues(lsCrops);
			} else {
				ShowDialog.showAlert(Zbzs_Zw_Choice.this, resp.message);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMsg("正在获取数据...");
			progressDialog.show();
		}
	}
}
