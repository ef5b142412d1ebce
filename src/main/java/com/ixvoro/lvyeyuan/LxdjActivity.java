/*
 * Registers a flow of logistics codes to one retailer, either as a shipment or a return. The user
 * first picks a retailer through SearchLssActivity (request 101), then adds codes by typing or
 * scanning (request 102). Every change sends the whole code list to a server check, and that reply
 * replaces the adapter contents, so the adapter is the only store of codes. getListWLM reads the
 * codes back from the adapter. Saving posts every listed code to the shipment or return endpoint
 * chosen by the radio group, and a retailer must be picked before adding, scanning or saving.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FC_Check_WLM_Sub;
import com.ixvoro.lvyeyuan.message.LX_Info_Main;
import com.ixvoro.lvyeyuan.message.LX_Info_Sub;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

//流向管理--流向登记页面
public class LxdjActivity extends ActivityBase implements OnClickListener {
	private RadioGroup rad_group;
	private RadioButton rad_fh, rad_th;
	private EditText edi_time, edi_lss, edi_code, edi_bz;
	private ImageView img_code;
	private Button btn_add, btn_save;
	private TextView tv_codenum;
	private ZdyListView listview;
	private AAComAdapter<FC_Check_WLM_Sub> adapter;
	/**
	 * wdID comes from the launching intent. xzLssId and xzlssDp are filled only by the
	 * retailer-picker result; xzlssDp is the name shown in edi_lss and compared against special
	 * retailer kinds on save.
	 */
	private String wdID, xzLssId, xzlssDp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the custom title bar cannot be
		// installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_lxdj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv_show = (TextView) findViewById(R.id.tv_title_show);
		tv_show.setText("流向登记");
		Button btn = CommonMethod_1.initButtonTitle(LxdjActivity.this);
		btn.setText("历史");
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LxdjActivity.this, LxLscxActivity.class);
				intent.putExtra("wdID", wdID);
				startActivity(intent);
			}
		});

		initView();

		// wdID is read after initView, but the listener that initView fires sees an empty list,
		// and setCheckCode returns before building a request, so the null wdID is never sent.
		wdID = getIntent().getStringExtra("wdID");
	}

	private void initView() {
		rad_group = (RadioGroup) findViewById(R.id.rad_group);
		rad_fh = (RadioButton) findViewById(R.id.rad_fh);
		rad_th = (RadioButton) findViewById(R.id.rad_th);
		edi_time = (EditText) findViewById(R.id.edi_time);
		edi_lss = (EditText) findViewById(R.id.edi_lss);
		edi_code = (EditText) findViewById(R.id.edi_code);
		img_code = (ImageView) findViewById(R.id.img_code);
		btn_add = (Button) findViewById(R.id.btn_add);
		edi_bz = (EditText) findViewById(R.id.edi_bz);
		tv_codenum = (TextView) findViewById(R.id.tv_codenum);
		listview = (ZdyListView) findViewById(R.id.listview);
		btn_save = (Button) findViewById(R.id.btn_save);

		adapter = new AAComAdapter<FC_Check_WLM_Sub>(myActivity, R.layout.activity_lxdj_item) {
			@Override
			public void convert(final AAViewHolder holder, FC_Check_WLM_Sub item) {
				// Builds the row text. For example, WLM "A1", type "C" and Info "x" give "物流码:A1
				// (C类)" with "x" on a second line.
				String str_info = TextUtils.isEmpty(item.Info) ? "" : "\n" + item.Info;
				String str_type = TextUtils.isEmpty(item.WLMType) ? "" : "(" + item.WLMType + "类)";
				holder.setText(R.id.tv_code, String.format("物流码:%1$s %2$s%3$s", item.WLM, str_type, str_info));
				// Type C codes, and codes whose Info or WLM contains 淡储, are shown in red; every
				// other row gets the normal colour back, because recycled row views keep their
				// last colour.
				if ("C".equals(item.WLMType) || (item.Info != null && item.Info.contains("淡储")) || item.WLM.contains("淡储")) {
					holder.getTV(R.id.tv_code).setTextColor(Color.RED);
				} else {
					holder.getTV(R.id.tv_code).setTextColor(getResources().getColor(R.color.qian_color));
				}

				holder.getImage(R.id.img_del).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, not when the row was bound, so the
						// row that was actually tapped is deleted.
						showDelDialog(holder.getPosition());
					}
				});
			}
		};

		listview.setAdapter(adapter);

		edi_lss.setOnClickListener(this);
		img_code.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// Switching between shipment and return relabels and recolours the save button, then
		// re-checks the current list against the other check endpoint.
		rad_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				btn_save.setText(rb.getText().toString());
				if (rb == rad_fh) {
					btn_save.setBackgroundResource(R.drawable.button_login_background);
				} else if (rb == rad_th) {
					btn_save.setBackgroundResource(R.drawable.button_red_background);
				}
				setCheckCode(getListWLM());
			}
		});

		edi_time.setText(CommonClass.getTime());
		// Checking the button here fires the listener above, which sets the save button's initial
		// text and background.
		rad_fh.setChecked(true);

		setCodeNum();
	}

	@Override
	public void onClick(View v) {
		if (v == edi_lss) {
			Intent intent = new Intent(LxdjActivity.this, SearchLssActivity.class);
			intent.putExtra("wdID", wdID);
			intent.putExtra("tag", "流向登记");
			startActivityForResult(intent, 101);
		}
		if (v == img_code) {
			// Both the shown retailer name and its id are required. The name can be empty while
			// the id is still set, for example after a save clears the field.
			if (TextUtils.isEmpty(getViewText(edi_lss)) || TextUtils.isEmpty(xzLssId)) {
				ShowDialog.showToast(LxdjActivity.this, "请选择零售商！");
				return;
			}
			Intent intent = new Intent();
			intent.setClass(LxdjActivity.this, MipcaActivityCapture.class);
			intent.putExtra("type", "流向登记");
			// The current codes go to the scanner as JSON. The list it returns in onActivityResult
			// is what gets checked, and the server reply to that check replaces the adapter.
			intent.putExtra("list", GsonUtil.GsonString(getListWLM()));
			startActivityForResult(intent, 102);
		}
		if (v == btn_add) {
			if (TextUtils.isEmpty(getViewText(edi_lss)) || TextUtils.isEmpty(xzLssId)) {
				ShowDialog.showToast(LxdjActivity.this, "请选择零售商！");
				return;
			}
			// The code is upper-cased before validation and the duplicate test, so "ab1" and "AB1"
			// count as the same code.
			String code = getViewText(edi_code).toUpperCase();
			if (!CommonClass.getQRCodeMatches(myActivity, code, true)) {
				return;
			}
			if (getListWLM().contains(code)) {
				ShowDialog.showToast(myActivity, "物流码已存在，请勿重复添加！");
				return;
			}
			// A copy is sent for checking, and the adapter is untouched until the server answers.
			// If the check fails, the code is not added and stays in the input box.
			List<String> foodList = getListWLM();
			foodList.add(code);
			setCheckCode(foodList);
		}
		if (v == btn_save) {
			if (TextUtils.isEmpty(getViewText(edi_lss)) || TextUtils.isEmpty(xzLssId)) {
				ShowDialog.showToast(LxdjActivity.this, "请选择零售商！");
				return;
			}
			if (adapter.getCount() == 0) {
				ShowDialog.showToast(LxdjActivity.this, "请添加物流码！");
				return;
			}

			// Only when wdID is "0" and the retailer is of one of these two kinds must the remark
			// be filled in.
			if ("0".equals(wdID) && TextUtils.isEmpty(getViewText(edi_bz)) && "大农户".equals(xzlssDp)) {
				ShowDialog.showToast(LxdjActivity.this, "请在备注中输入大农户的姓名和电话");
				return;
			}
			if ("0".equals(wdID) && TextUtils.isEmpty(getViewText(edi_bz)) && "农民会".equals(xzlssDp)) {
				ShowDialog.showToast(LxdjActivity.this, "请在备注中填写农民会的日期和人数");
				return;
			}

			for (int i = 0; i < adapter.getCount(); i++) {
				FC_Check_WLM_Sub item = adapter.getItem(i);
				// Any row the server marked IsCanSubmit "0" blocks the whole save until the user
				// deletes it.
				if ("0".equals(item.IsCanSubmit)) {
					ShowDialog.showToast(myActivity, "列表中存在无需处理的正常物流码，请删除后重新提交!");
					return;
				}
			}

			setSave();
		}
	}

	/**
	 * Returns a new list on each call, so callers may add to it without touching the adapter.
	 */
	private List<String> getListWLM() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add(adapter.getItem(i).WLM);
		}
		return list;
	}

	private void setCodeNum() {
		// With 3 codes this shows "已录入 (3)件", with the 3 coloured red through HTML.
		String msg = String.format("已录入" + " (%1$s)" + "件",
				CommonClass.getColorHtmlText(LxdjActivity.this, R.color.red_color, String.valueOf(adapter.getCount())));
		tv_codenum.setText(Html.fromHtml(msg));
	}

	// 提示删除
	private void showDelDialog(final int index) {
		final MyAlertDialog md = new MyAlertDialog(myActivity);
		md.setTitle("删除物流码");
		md.setMessage("确定要删除" + adapter.getItem(index).WLM + "吗？");
		md.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				md.dismiss();
				// Deletion is local only; the remaining codes are not re-checked with the server.
				adapter.removeData(index);
				setCodeNum();
			}
		});
		md.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				md.dismiss();
			}
		});
		md.show();
	}

	private void setSave() {
		LX_Info_Main m = new LX_Info_Main();
		m.LX_ScanTime = getViewText(edi_time);
		m.LX_TargetID = xzLssId;
		m.LX_Target = getViewText(edi_lss);
		m.LX_ScanUser = CommonMethod_Share.getWangDianOperatorName(LxdjActivity.this);
		m.Remark = getViewText(edi_bz);
		// The declared count equals the number of sub-entries added below.
		m.LX_Number = String.valueOf(adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			LX_Info_Sub s = new LX_Info_Sub();
			s.WLM = adapter.getItem(i).WLM;
			m.lstSubInfo.add(s);
		}

		String url = "";
		// The endpoint follows the radio state at the moment of saving, the same way setCheckCode
		// chooses its endpoint.
		if (rad_fh.isChecked()) {
			url = "WLGZ/WLGZ.asmx/SaveLXInfo_ByStaff";
		} else {
			url = "WLGZ/WLGZ.asmx/SaveLXInfo_TH_ByStaff";
		}
		MessageRequest request = new MessageRequest(url);
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserID", CommonMethod_Share.getUserId(myActivity));
		request.add("WangDianID", wdID);
		request.add("jsonInfo", GsonUtil.GsonString(m));

		new MyAsyncTask(myActivity, true) {
			@Override
			protected void onSuccess(String result) {
				// RESULT_OK tells the caller that a record was saved. The retailer field is
				// emptied, so the next add, scan or save requires picking a retailer again.
				setResult(RESULT_OK);
				ShowDialog.showToast(myActivity, "操作成功");
				edi_lss.setText("");
				edi_bz.setText("");
				adapter.clearData();
				setCodeNum();
				edi_time.setText(CommonClass.getTime());// 更新当前时间
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	// 检测二维码列表中的状态
	private void setCheckCode(List<String> list) {
		// An empty list sends no request, and the counter is still refreshed, for example after
		// switching mode with no codes.
		if (list.size() == 0) {
			setCodeNum();
			return;
		}

		String url = "";
		if (rad_fh.isChecked()) {
			url = "WLGZ/WLGZ.asmx/CheckWLM";
		} else {
			url = "WLGZ/WLGZ.asmx/CheckWLM_TH";
		}

		MessageRequest request = new MessageRequest(url);
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("AppType", "OA");
		request.add("UserID", CommonMethod_Share.getUserId(myActivity));
		request.add("WangDianID", wdID);
		request.add("RetailerID", xzLssId);
		// The whole list is sent every time, and the reply is taken as the complete new list with
		// its status fields.
		request.add("jsonInfo", GsonUtil.GsonString(list));
		new MyAsyncTask(myActivity, true) {
			@Override
			protected void onSuccess(String result) {
				List<FC_Check_WLM_Sub> list = GsonUtil.GsonToList(result, FC_Check_WLM_Sub.class);
				// The input box is cleared only on success, so a rejected typed code stays
				// editable.
				adapter.resetData(list);
				edi_code.setText("");
				setCodeNum();
			}

			@Override
			protected void onError() {
				// A failed check leaves the previous list in place and only refreshes the counter.
				setCodeNum();
			}
		}.execute(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 101) {
				xzLssId = data.getStringExtra("lssID");
				xzlssDp = data.getStringExtra("xzlssDp");
				edi_lss.setText(xzlssDp);
				Log.v("mylog", xzLssId + xzlssDp + data.toString());
				// Changing the retailer can change each code's status, so the existing list is
				// checked again for the new retailer.
				setCheckCode(getListWLM());
			}
			if (requestCode == 102) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				// The scanner returns a JSON array of code strings, and that array becomes the
				// list sent for checking.
				List<String> foodList = GsonUtil.GsonToList(scanResult, String.class);
				setCheckCode(foodList);
			}
		}
	}

}
