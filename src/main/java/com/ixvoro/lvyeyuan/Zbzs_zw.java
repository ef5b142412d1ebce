/*
 * Lists crop categories as tappable names grouped under headings. initData sends a GetCropList
 * request with the account and user IDs from the stored login response, and DdReq runs it behind a
 * cancellable loading dialog. On success the JSON reply becomes lsCrops, whose group names and
 * per-group item names are copied into parallel arrays that setViewValues inflates into title rows
 * and four-column content rows. Each cell's listener keeps its group and item index, which index
 * lsCrops again on tap to open Zwbcclx with that item's id and name.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.ZwzlAdapter;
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

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Zbzs_zw extends ActivityBase {
	private Gson gson = new Gson();
	/**
	 * Holds the last successful reply; the click handlers read from it by index, so its order must
	 * match the arrays given to setViewValues.
	 */
	private List<Crops> lsCrops;
	private LinearLayout container;
	private LayoutInflater inflat;
	ZwzlAdapter zwzlAdapter;
	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt
		// called after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zwzl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv_title_show = (TextView) this.findViewById(R.id.tv_title_show);
		tv_title_show.setText("作物种类");
		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initListener();
		// Runs last because the reply handler needs the inflater from initVariable and the
		// container from initView.
		initData();
	}

	private void initVariable() {
		progressDialog = new LoadingDialog(this);
		inflat = this.getLayoutInflater();
	}

	private void initView() {
		container = (LinearLayout) this.findViewById(R.id.zbzs_zs_container);
	}

	private void initListener() {

	}

	private void initData() {
		String llStr = CommonMethod_Share.getFrShare(this,"Login_Resp");
		UserInfo userinfo = gson.fromJson(llStr, UserInfo.class);
		// Unlike the detail request, this one carries no item ID, only the account and user.
		MessageRequest req = new MessageRequest("ZBZS/Crop.asmx/GetCropList");
		req.add("AccountID",userinfo.AccountID);
		req.add("UserID",CommonMethod_Share.getUserId(this));
		DdReq dr = new DdReq();
		dr.execute(req);
		
	}

	// Lays out each crop group as a title row followed by rows of up to four items
	private void setViewValues(String[] title,String[][] items){
		int A;
		int b;
		for (int i = 0; i < title.length; i++) {
			//title
			View convertView = inflat.inflate(R.layout.zwzl_item_title, null);
			TextView zwzl_item_title_tv = (TextView) convertView.findViewById(R.id.zwzl_item_title_tv);
			zwzl_item_title_tv.setText(title[i]);
			container.addView(convertView);
			//content
			A = items[i].length/4;
			b= items[i].length%4;
			// Cell k of row j shows name 4*j+k, and its listener gets that same index so a tap
			// maps back to the right CropList entry.
			for (int j = 0; j < A; j++) {
				convertView = inflat.inflate(R.layout.zwzl_item_content, null);
				TextView zwzl_item_content_tv1 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv1);
				TextView zwzl_item_content_tv2 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv2);
				TextView zwzl_item_content_tv3 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv3);
				TextView zwzl_item_content_tv4 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv4);
				zwzl_item_content_tv1.setText(items[i][4*j+0]);
				zwzl_item_content_tv1.setOnClickListener(new OnItemclk(i, 4*j+0));
				zwzl_item_content_tv2.setText(items[i][4*j+1]);
				zwzl_item_content_tv2.setOnClickListener(new OnItemclk(i, 4*j+1));
				zwzl_item_content_tv3.setText(items[i][4*j+2]);
				zwzl_item_content_tv3.setOnClickListener(new OnItemclk(i, 4*j+2));
				zwzl_item_content_tv4.setText(items[i][4*j+3]);
				zwzl_item_content_tv4.setOnClickListener(new OnItemclk(i, 4*j+3));
				container.addView(convertView);
			}
			// The partial row fills only the first b cells and leaves the others as the layout
			// defines them; when b is 0 no extra row is added, and a group with no items shows
			// only its title.
			if(b!=0){
				//content
				convertView = inflat.inflate(R.layout.zwzl_item_content, null);
				final TextView zwzl_item_content_tv1 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv1);
				final TextView zwzl_item_content_tv2 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv2);
				final TextView zwzl_item_content_tv3 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv3);
				final TextView zwzl_item_content_tv4 = (TextView) convertView.findViewById(R.id.zwzl_item_content_tv4);
				// b is a remainder of division by four, so only the values 1 to 3 reach this
				// switch.
				switch (b) {
				case 1:
					zwzl_item_content_tv1.setText(items[i][4*A+0]);
					zwzl_item_content_tv1.setOnClickListener(new OnItemclk(i, 4*A+0));
					break;
				case 2:
					zwzl_item_content_tv1.setText(items[i][4*A+0]);
					zwzl_item_content_tv1.setOnClickListener(new OnItemclk(i, 4*A+0));
					zwzl_item_content_tv2.setText(items[i][4*A+1]);
					zwzl_item_content_tv2.setOnClickListener(new OnItemclk(i, 4*A+1));
					break;
				case 3:
					zwzl_item_content_tv1.setText(items[i][4*A+0]);
					zwzl_item_content_tv1.setOnClickListener(new OnItemclk(i, 4*A+0));
					zwzl_item_content_tv2.setText(items[i][4*A+1]);
					zwzl_item_content_tv2.setOnClickListener(new OnItemclk(i, 4*A+1));
					zwzl_item_content_tv3.setText(items[i][4*A+2]);
					zwzl_item_content_tv3.setOnClickListener(new OnItemclk(i, 4*A+2));
					break;
				default:
					
					break;
				}
				
				container.addView(convertView);
			}
		}
		
	}
	/**
	 * Looks up the tapped child in lsCrops by group and child position and opens Zwbcclx with its
	 * id and name; returning false leaves the click unconsumed.
	 */
	ExpandableListView.OnChildClickListener onChildclk = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent intent = new Intent(Zbzs_zw.this,Zwbcclx.class);
			intent.putExtra("id", lsCrops.get(groupPosition).CropList.get(childPosition).ID);
			intent.putExtra("name", lsCrops.get(groupPosition).CropList.get(childPosition).Name);
			startActivity(intent);
			
			return false;
		}
	};
	/**
	 * Click handler for one grid cell, where pos1 is the group index in lsCrops and pos2 the item
	 * index within that group's CropList.
	 */
	class OnItemclk implements View.OnClickListener{
		private int pos1;
		private int pos2;
		
	public OnItemclk(int pos1, int pos2) {
		this.pos2 = pos2;
		this.pos1 = pos1;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Zbzs_zw.this,Zwbcclx.class);
		intent.putExtra("id", lsCrops.get(pos1).CropList.get(pos2).ID);
		intent.putExtra("name", lsCrops.get(pos1).CropList.get(pos2).Name);
		startActivity(intent);
	}
		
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
				MessageResponse resp = MyHttpReq.GetReturnMsg(params[0],Zbzs_zw.this);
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
				// The dialog is closed first so it goes away on success, failure and a null reply
				// alike.
				progressDialog.dismiss();
				if (resp == null) {
					ShowDialog.showAlert(Zbzs_zw.this, "访问超时！请重试！");
				} else {
					if (resp.success.equals("true")) {
						Type itemsType = new TypeToken<List<Crops>>(){}.getType();
						// message is parsed as a JSON array of Crops, each giving a group Name and
						// its CropList of items.
						lsCrops = gson.fromJson(resp.message, itemsType);
						// title[i] and items[i][j] mirror lsCrops.get(i) and its CropList.get(j),
						// so grid positions and list positions stay the same.
						String[] title = new String[lsCrops.size()];
						String[][] items = new String[lsCrops.size()][];
						for (int i = 0; i < lsCrops.size(); i++) {
							title[i] = lsCrops.get(i).Name;
							items[i] = new String[lsCrops.get(i).CropList.size()];
							for (int j = 0; j < lsCrops.get(i).CropList.size(); j++) {
								items[i][j] = lsCrops.get(i).CropList.get(j).Name;
							}
						}
						
						setViewValues(title, items);
					} else {
						ShowDialog.showAlert(Zbzs_zw.this, resp.message);
					}
				}
			} catch (Exception e) {
				// Any exception while parsing or building the views is only logged, so the screen
				// stays as it was.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Zbzs_zw.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the loading dialog cancels the task with interruption, so
						// onCancelled runs instead of onPostExecute and no grid is built.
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
