/*
 * Builds or shows one prize-exchange record: a blank form when the intent has no "ID" extra,
 * otherwise a loaded record that is editable or read-only according to its IsCanEdit flag. Years,
 * prizes, sites and outlets come from separate async requests and fill popups. Choosing a site
 * reloads its outlets, and site, outlet and year together fetch a scan count that initDBJS
 * compares with rule count times quantity. Chosen IDs live in view tags and photos in
 * image_path_list. On submit UploadPhoto uploads each photo lacking a server ID one at a time,
 * then upData posts the whole record.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ChoicePhotoDialog;
import com.ixvoro.lvyeyuan.dialog.CityDialog;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog.showTwoBtnfaec;
import com.ixvoro.lvyeyuan.message.CityInfo;
import com.ixvoro.lvyeyuan.message.ConfigInfo;
import com.ixvoro.lvyeyuan.message.ImageBean;
import com.ixvoro.lvyeyuan.message.JsonBean;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.PrizeConfigInfo;
import com.ixvoro.lvyeyuan.message.PrizeExchangeInfo;
import com.ixvoro.lvyeyuan.message.PrizeInfo;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.message.RoleWangDianInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.FileUtils;
import com.ixvoro.lvyeyuan.util.GlideUtil;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.MyPopupWindow;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form keeps its chosen IDs in view tags: et_xzwd holds the site ID, et_xzlss the outlet ID,
 * et_dhnf the year value, et_jldh the prize ID, tv_smjs the scan count and tv_dbjs the per-prize
 * rule count, the last two read back as strings. A null tag means nothing is chosen, and a "0"
 * site or outlet tag is sent as an empty string.
 */
public class Jpdh_addActivity extends ActivityBase implements OnClickListener {
	private ZdyListView listview;
	private LinearLayout lin_main;
	private TextView tv_smjs, tv_dbjs, tv_state;
	private Button btn_left, btn_right, btn_qrsh;
	private TextView title;
	private EditText et_xzlss, et_xzwd, et_jldh, et_num, et_dhnf, et_ys,
			et_gg, et_cz_name, et_cz_sfz, et_cz_sjh, et_lssgx, et_tcdd,
			et_sjr_xm, et_sjr_dh, et_sjrdz, et_bz;

	private CheckBox box_fp;
	private LinearLayout lin_sfzsm, lin_ok;

	private ImageView img_sfz_z, img_sfz_f, img_xy, img_dkzm, img_sfz_z_del,
			img_sfz_f_del, img_xy_del, img_dkzm_del;
	private Button btn_ok;
	private LoadingDialog loadingDialog;

	/**
	 * Empty for a new record; otherwise the record ID from the intent, which switches initDBJS,
	 * initScanCount and upSaveReceived to detail behaviour.
	 */
	private String ID = "";
	/**
	 * Starts empty for a new record and is replaced by the loaded record in detail mode; upData
	 * writes the form into this same object, so fields the form never sets keep their loaded
	 * values when saved.
	 */
	private PrizeExchangeInfo pExchangeInfo = new PrizeExchangeInfo();
	private AAComAdapter<JsonBean> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_jpdh_add);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		title.setText("百件奖励");
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setVisibility(View.GONE);
		loadingDialog = new LoadingDialog(myActivity);
		initView();
		// An empty or missing "ID" extra opens the blank form, whose lookups start at once and
		// whose layout is shown immediately; detail mode shows the layout only after its load
		// succeeds.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("ID"))) {
			ID = getIntent().getStringExtra("ID");
			title.setText("百件奖励详情");
			initXQ();
		} else {
			initPeiZhi();
			initPrizeList();
			initGetRoleWdList();
			lin_main.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		lin_main = (LinearLayout) findViewById(R.id.lin_main);
		et_xzlss = (EditText) findViewById(R.id.et_xzlss);
		et_xzwd = (EditText) findViewById(R.id.et_xzwd);
		et_xzwd = (EditText) findViewById(R.id.et_xzwd);
		et_xzlss = (EditText) findViewById(R.id.et_xzlss);
		et_jldh = (EditText) findViewById(R.id.et_jldh);
		et_dhnf = (EditText) findViewById(R.id.et_dhnf);
		et_dhnf.setOnClickListener(this);
		et_jldh.setOnClickListener(this);
		et_ys = (EditText) findViewById(R.id.et_ys);
		et_gg = (EditText) findViewById(R.id.et_gg);
		et_num = (EditText) findViewById(R.id.et_num);

		lin_sfzsm = (LinearLayout) findViewById(R.id.lin_sfzsm);
		lin_sfzsm.setOnClickListener(this);
		tv_smjs = (TextView) findViewById(R.id.tv_smjs);
		tv_dbjs = (TextView) findViewById(R.id.tv_dbjs);
		tv_state = (TextView) findViewById(R.id.tv_state);

		et_cz_name = (EditText) findViewById(R.id.et_cz_name);
		et_cz_sfz = (EditText) findViewById(R.id.et_cz_sfz);
		et_cz_sjh = (EditText) findViewById(R.id.et_cz_sjh);
		et_lssgx = (EditText) findViewById(R.id.et_lssgx);
		et_lssgx.setOnClickListener(this);
		et_tcdd = (EditText) findViewById(R.id.et_tcdd);
		et_tcdd.setOnClickListener(this);

		box_fp = (CheckBox) findViewById(R.id.box_fp);
		et_sjr_xm = (EditText) findViewById(R.id.et_sjr_xm);
		et_sjr_dh = (EditText) findViewById(R.id.et_sjr_dh);
		et_sjrdz = (EditText) findViewById(R.id.et_sjrdz);

		img_sfz_z = (ImageView) findViewById(R.id.img_sfz_z);
		img_sfz_z_del = (ImageView) findViewById(R.id.img_sfz_z_del);
		img_sfz_z.setOnClickListener(this);
		img_sfz_z_del.setOnClickListener(this);
		img_sfz_f = (ImageView) findViewById(R.id.img_sfz_f);
		img_sfz_f_del = (ImageView) findViewById(R.id.img_sfz_f_del);
		img_sfz_f.setOnClickListener(this);
		img_sfz_f_del.setOnClickListener(this);
		img_xy = (ImageView) findViewById(R.id.img_xy);
		img_xy_del = (ImageView) findViewById(R.id.img_xy_del);
		img_xy.setOnClickListener(this);
		img_xy_del.setOnClickListener(this);
		img_dkzm = (ImageView) findViewById(R.id.img_dkzm);
		img_dkzm_del = (ImageView) findViewById(R.id.img_dkzm_del);
		img_dkzm.setOnClickListener(this);
		img_dkzm_del.setOnClickListener(this);

		et_bz = (EditText) findViewById(R.id.et_bz);
		listview = (ZdyListView) findViewById(R.id.listview);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_qrsh = (Button) findViewById(R.id.btn_qrsh);
		lin_ok = (LinearLayout) findViewById(R.id.lin_ok);

		et_xzlss.setOnClickListener(this);
		et_xzwd.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_qrsh.setOnClickListener(this);

		// Each row shows a stage title, the stage's JSON as "key：value" lines and an optional
		// photo. For {"a":"1","b":"2"} the text becomes "a：1" with "b：2" on the next line; text
		// that does not parse as a JSON object is shown raw.
		adapter = new AAComAdapter<JsonBean>(myActivity,
				R.layout.activity_jpdh_add_json_item) {

			@Override
			public void convert(AAViewHolder holder, final JsonBean item) {
				holder.setText(R.id.tv_title, item.name);

				if (TextUtils.isEmpty(item.json)) {
					holder.getTV(R.id.tv_json).setVisibility(View.GONE);
				} else {
					holder.getTV(R.id.tv_json).setVisibility(View.VISIBLE);
					try {
						StringBuffer str = new StringBuffer();
						JSONObject obj = new JSONObject(item.json);
						for (Iterator iterator = obj.keys(); iterator
								.hasNext();) {
							String key = iterator.next().toString();
							String value = obj.getString(key) + "";
							// The newline goes only between pairs, so the first pair has no
							// leading break.
							if (!TextUtils.isEmpty(str.toString()))
								str.append("\n");
							str.append(key + "：" + value);
						}
						holder.setText(R.id.tv_json, str.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						holder.setText(R.id.tv_json, item.json);
					}
				}

				if (!TextUtils.isEmpty(item.path)) {
					GlideUtil.getInstance(myActivity).withNo(item.path,
							holder.getImage(R.id.img_sjtp));
					holder.getImage(R.id.img_sjtp).setVisibility(View.VISIBLE);
				} else {
					holder.getImage(R.id.img_sjtp).setVisibility(View.GONE);
				}

				// The listener is set on every row, but the image is hidden when the row has no
				// path.
				holder.getImage(R.id.img_sjtp).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(myActivity,
										LookPhotoActivity.class);
								intent.putExtra("photofile", item.path);
								startActivity(intent);
							}
						});
			}
		};
		listview.setAdapter(adapter);

		// Ticking box_fp copies the owner's name and mobile into the recipient fields; both owner
		// fields must be filled first, or the box is unticked again with a toast. Unticking clears
		// only the recipient name and phone, not the address.
		box_fp.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					if (TextUtils.isEmpty(getViewText(et_cz_name))
							|| TextUtils.isEmpty(getViewText(et_cz_sjh))) {
						ShowDialog.showToast(myActivity, "请补全车主信息");
						box_fp.setChecked(false);
					} else {
						et_sjr_xm.setText(getViewText(et_cz_name));
						et_sjr_dh.setText(getViewText(et_cz_sjh));
					}
				} else {
					et_sjr_xm.getText().clear();
					et_sjr_dh.getText().clear();
				}
			}
		});

		// Every edit of the quantity recomputes the required scan count and the pass state.
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				initDBJS();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Walks the view tree depth first and disables every EditText it reaches, making the detail
	 * view read-only; other leaf views are left as they are.
	 */
	private void setGroupView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				setGroupView(group.getChildAt(i));
			}
		} else {
			if (view instanceof View) {
				if (view instanceof EditText) {
					view.setFocusable(false);
					view.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Loads the saved record, fills the form and the stage list, then chooses edit or read-only
	 * mode from IsCanEdit.
	 */
	private void initXQ() {
		MessageRequest request = new MessageRequest(
				"Prize/Prize.asmx/GetPrizeExchangeInfo");
		request.add("ID", ID);
		request.add("UserID", CommonMethod_Share.getUserId(myActivity));
		new MyAsyncTask(myActivity, true) {

			@Override
			protected void onSuccess(String body) {
				lin_main.setVisibility(View.VISIBLE);
				pExchangeInfo = GsonUtil.GsonToBean(body,
						PrizeExchangeInfo.class);
				et_xzwd.setText(pExchangeInfo.WangDianName);
				et_xzwd.setTag(pExchangeInfo.WangDianID);
				et_xzlss.setText(pExchangeInfo.RetailerName);
				et_xzlss.setTag(pExchangeInfo.RetailerID);
				et_dhnf.setText(pExchangeInfo.ExchangeYear);
				et_jldh.setText(pExchangeInfo.PrizeName);
				et_jldh.setTag(pExchangeInfo.PrizeID);
				et_ys.setText(pExchangeInfo.PrizeColor);
				et_gg.setText(pExchangeInfo.PrizeModel);
				et_num.setText(pExchangeInfo.PrizeCount);

				// The rule count goes into a tag that initDBJS reads rather than being shown
				// directly.
				tv_dbjs.setTag(pExchangeInfo.ExchangeRules);
				tv_state.setText(pExchangeInfo.IsAchieve);

				et_cz_name.setText(pExchangeInfo.OwnerName);
				et_cz_sfz.setText(pExchangeInfo.OwnerCardID);
				et_cz_sjh.setText(pExchangeInfo.OwnerMobile);
				et_lssgx.setText(pExchangeInfo.OwnerRaletion);
				et_tcdd.setText(pExchangeInfo.ReceiveCity);
				et_sjr_xm.setText(pExchangeInfo.InvoiceSendName);
				et_sjr_dh.setText(pExchangeInfo.InvoiceSendMobile);
				et_sjrdz.setText(pExchangeInfo.InvoiceSendAddr);

				et_bz.setText(pExchangeInfo.Remark);

				// Stage rows are built in a fixed order; the receive row is added only when
				// ReceiveTime is set, with a one-key JSON object and the receive photo.
				List<JsonBean> list = new ArrayList<>();
				list.add(new JsonBean("信息审核", pExchangeInfo.AuditJsonInfo));
				list.add(new JsonBean("财务收款", pExchangeInfo.ReceiveJsonInfo));
				list.add(new JsonBean("奖励下单", pExchangeInfo.PrizeSendJsonInfo));
				list.add(new JsonBean("奖励到达", pExchangeInfo.PrizeArrivedJsonInfo));
				list.add(new JsonBean("发票邮寄信息", pExchangeInfo.InvoiceSendJsonInfo));
				try {
					if (!TextUtils.isEmpty(pExchangeInfo.ReceiveTime)) {
						JSONObject obj = new JSONObject();
						obj.put("领取时间", pExchangeInfo.ReceiveTime);
						list.add(new JsonBean("奖励领取", obj.toString(),
								pExchangeInfo.ReceiveImgUrl));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(new JsonBean("财务退款", pExchangeInfo.ReturnJsonInfo));
				// Drops stages whose JSON is empty; i-- steps back after each removal so the
				// element that shifted into slot i is checked too. Example: with entries 2 and 3
				// both empty, removing 2 moves 3 into its slot, and without the step back it would
				// be skipped.
				for (int i = 0; i < list.size(); i++) {
					if (TextUtils.isEmpty(list.get(i).json)) {
						list.remove(i);
						i--;
					}
				}
				StringBuffer str = new StringBuffer();
				str.append("添加时间："+pExchangeInfo.AddTime).append("\n当前状态："+pExchangeInfo.CurrentStateName);
				// The header row with add time and current state is inserted after the filter, so
				// it always stays first and is never removed.
				list.add(0, new JsonBean(str.toString()));

				adapter.resetData(list);
				listview.setVisibility(View.VISIBLE);

				GlideUtil.getInstance(myActivity).withNo(
						pExchangeInfo.AttrPathCard1Url, img_sfz_z);
				GlideUtil.getInstance(myActivity).withNo(
						pExchangeInfo.AttrPathCard2Url, img_sfz_f);
				GlideUtil.getInstance(myActivity).withNo(
						pExchangeInfo.AttrPathPaperUrl, img_xy);
				GlideUtil.getInstance(myActivity).withNo(
						pExchangeInfo.AttrPathPayInfoUrl, img_dkzm);

				// Seeds the image map with each saved photo's URL as Path and its server
				// attachment ID, so unchanged photos are not uploaded again on submit and a tap
				// opens them for viewing.
				image_path_list
						.put(img_sfz_z, new ImageBean(
								pExchangeInfo.AttrPathCard1Url,
								pExchangeInfo.AttrPathCard1));
				image_path_list
						.put(img_sfz_f, new ImageBean(
								pExchangeInfo.AttrPathCard2Url,
								pExchangeInfo.AttrPathCard2));
				image_path_list.put(img_xy, new ImageBean(
						pExchangeInfo.AttrPathPaperUrl,
						pExchangeInfo.AttrPathPaper));
				image_path_list.put(img_dkzm, new ImageBean(
						pExchangeInfo.AttrPathPayInfoUrl,
						pExchangeInfo.AttrPathPayInfo));

				Log.d("mylog", "IsCanEdit:" + pExchangeInfo.IsCanEdit);

				// Config loads in both branches so the year and owner-relation lists exist; its
				// reply also restores the saved year.
				initPeiZhi();
				if ("1".equals(pExchangeInfo.IsCanEdit)) {
					initDBJS();
					initPrizeList();
					initGetRoleWdList();
					// Reloads the outlets for the saved site. That call also clears et_xzlss's
					// text and tag and resets the scan count, so the saved outlet is put back;
					// the config load then asks its scan count.
					initGetLssList(pExchangeInfo.WangDianID);
					et_xzlss.setText(pExchangeInfo.RetailerName);
					et_xzlss.setTag(pExchangeInfo.RetailerID);
					// Shows delete icons for the saved photos that have a URL.
					initImagedel();
				} else {
					// Read-only mode hides the ID-card recognition entry, box_fp and submit, then
					// disables all EditTexts.
					lin_sfzsm.setVisibility(View.GONE);
					box_fp.setVisibility(View.GONE);
					btn_ok.setVisibility(View.GONE);

					et_dhnf.setBackgroundResource(R.drawable.edi_shape);
					et_xzwd.setBackgroundResource(R.drawable.edi_shape);
					et_xzlss.setBackgroundResource(R.drawable.edi_shape);
					et_jldh.setBackgroundResource(R.drawable.edi_shape);
					et_lssgx.setBackgroundResource(R.drawable.edi_shape);
					setGroupView(lin_main);
					// Photo slots with no saved path are disabled, so tapping them cannot open the
					// picker; filled slots stay clickable for viewing.
					for (Map.Entry<ImageView, ImageBean> entry : image_path_list
							.entrySet()) {
						if (entry.getValue() == null
								|| TextUtils.isEmpty(entry.getValue().Path)) {
							entry.getKey().setEnabled(false);
						}
					}
				}

				// A missing or non-numeric state ID leaves 0, which hides the receive button.
				int CurrentStateID = 0;
				try {
					CurrentStateID = Integer.valueOf(pExchangeInfo.CurrentStateID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("mylog", "IsAchieve:" + pExchangeInfo.IsAchieve);
				// The receive button appears only while IsReceive is "0"; an achieved record needs
				// state 7 or higher, any other record 6. Example: IsAchieve "0" with state 6 shows
				// it, IsAchieve "1" with state 6 hides it.
				if ("1".equals(pExchangeInfo.IsAchieve)) {// 已达标需7,否则显示需6
					btn_qrsh.setVisibility(("0".equals(pExchangeInfo.IsReceive) && CurrentStateID >= 7) ? View.VISIBLE
							: View.GONE);
				} else {
					btn_qrsh.setVisibility(("0".equals(pExchangeInfo.IsReceive) && CurrentStateID >= 6) ? View.VISIBLE
							: View.GONE);
				}

				// In detail mode this sets the pass text from IsAchieve and the required count
				// from the loaded rule and quantity.
				initDBJS();
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Options for the owner-relation popup; each config reply appends to this list.
	 */
	public List<ConfigInfo> OwnerRaletionList = new ArrayList<>();
	/**
	 * Year options for the year popup, replaced by each config reply.
	 */
	public List<ConfigInfo> YearList = new ArrayList<>();
	/**
	 * Loads the config: years, owner relations, city list and page title.
	 */
	private void initPeiZhi() {
		MessageRequest request = new MessageRequest(
				"Prize/Prize.asmx/GetConfigInfo");
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserID", CommonMethod_Share.getUserId(myActivity));
		new MyAsyncTask(myActivity, true) {

			@Override
			protected void onSuccess(String body) {
				PrizeConfigInfo info = GsonUtil.GsonToBean(body,
						PrizeConfigInfo.class);
				if (info == null)
					return;
				YearList = info.YearList;
				// Restores the record's year into the form; a match also requests the scan count,
				// which returns early until site and outlet tags are set.
				for (ConfigInfo cInfo : info.YearList) {
					if (cInfo.ConfigKey.equals(pExchangeInfo.ExchangeYear)) {
						et_dhnf.setText(cInfo.ConfigKey);
						et_dhnf.setTag(cInfo.ConfigValue);
						initScanCount();
					}
				}
				if (info != null) {
					// Replaces the title set in onCreate with the server's.
					title.setText(info.Title);
					OwnerRaletionList.addAll(info.OwnerRaletionList);
					// Stores the city list as JSON under "cityinfo" in shared storage.
					CommonMethod_Share.setToShare(myActivity, "cityinfo",
							GsonUtil.GsonString(info.CityList));
				}
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Prize choices for the prize popup; until the reply arrives a tap shows an empty list.
	 */
	private List<PrizeInfo> PrizeInfo_list = new ArrayList<>();
	private void initPrizeList() {
		MessageRequest request = new MessageRequest(
				"Prize/Prize.asmx/PrizeList");
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserID", CommonMethod_Share.getUserId(myActivity));
		new MyAsyncTask(myActivity, true) {

			@Override
			protected void onSuccess(String body) {
				PrizeInfo_list = GsonUtil.GsonToList(body, PrizeInfo.class);
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Asks for the outlet's scan count for the chosen year; it needs site, outlet and year tags
	 * and does nothing otherwise. It is called after each of those changes, so the count follows
	 * the latest choice.
	 */
	private void initScanCount() {
		if (et_xzwd.getTag() == null || et_xzlss.getTag() == null
				|| et_dhnf.getTag() == null) {
			return;
		}
		MessageRequest request = new MessageRequest(
				"Prize/Prize.asmx/GetRetailerScanCount");
		request.add("WangDianID",
				"0".equals((String) et_xzwd.getTag()) ? "" : (String) et_xzwd
						.getTag());
		request.add("RetailerID",
				"0".equals((String) et_xzlss.getTag()) ? "" : (String) et_xzlss
						.getTag());
		request.add("ExchangeYear", (String) et_dhnf.getTag());
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		// The second argument is true only for a new record.
		new MyAsyncTask(myActivity, TextUtils.isEmpty(ID)) {

			@Override
			protected void onSuccess(String body) {
				// The reply body is used as the count as is, shown with a unit suffix and kept as
				// the tag that initDBJS parses.
				tv_smjs.setText(body + "件");
				tv_smjs.setTag(body);
				initDBJS();
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Sites the user manages; a leading entry with FItemID "0" is dropped, and only the first
	 * element is checked for that.
	 */
	private List<RoleWangDianInfo> roleWdList = new ArrayList<>();
	private void initGetRoleWdList() {
		MessageRequest request = new MessageRequest(
				"Staff/Staff.asmx/GetStaffManageCus");
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserID", CommonMethod_Share.getUserId(myActivity));
		request.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
		new MyAsyncTask(myActivity, true) {

			@Override
			protected void onSuccess(String body) {
				roleWdList = GsonUtil.GsonToList(body, RoleWangDianInfo.class);
				if (roleWdList.size() > 0
						&& "0".equals(roleWdList.get(0).FItemID)) {
					roleWdList.remove(0);
				}
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	private List<RetailerInfo> lssList = new ArrayList<>();
	/**
	 * Loads up to 500 outlets of one site. Clearing the outlet and scan count first keeps an
	 * outlet from another site from being counted or sent before the user picks again.
	 */
	private void initGetLssList(final String WangDianID) {
		et_xzlss.setText("");
		et_xzlss.setTag(null);
		tv_smjs.setText("0件");
		tv_smjs.setTag(null);

		MessageRequest request = new MessageRequest(
				"WLGZ/WLGZ.asmx/GetRetailerList");
		request.add("limit", "500");
		request.add("page", "1");
		request.add("Keyword", "");
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("WangDianID", WangDianID);
		request.add("AppType", "OA");
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));

		new MyAsyncTask(myActivity, true) {

			@Override
			protected void onSuccess(String body) {
				lssList = GsonUtil.GsonToList(body, RetailerInfo.class);
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Required scans equal rule count times quantity; missing tags count as 0 and an empty
	 * quantity as 1. Example: rule 100 and quantity 2 give 200; a new record with 150 scans shows
	 * "未达标", with 200 "达标". A loaded record takes its state from IsAchieve instead.
	 */
	private void initDBJS() {
		int scanCount = tv_smjs.getTag() == null ? 0 : Integer.valueOf((String) tv_smjs
				.getTag());
		int RuleCount = tv_dbjs.getTag()==null?0:Integer.valueOf((String) tv_dbjs.getTag());
				
		int PrizeCount = TextUtils.isEmpty(getViewText(et_num)) ? 1 : Integer.valueOf(getViewText(et_num));
		tv_dbjs.setText("奖励所需扫码件数" + (RuleCount * PrizeCount)+ "件");
		Log.d("mylog", "ID:"+ID);
		if (TextUtils.isEmpty(ID)) {
			tv_state.setText(scanCount < (RuleCount * PrizeCount) ? "未达标" : "达标");
		} else {
			tv_state.setText("1".equals(pExchangeInfo.IsAchieve) ? "达标" : "未达标");
		}
	}

	/**
	 * Dispatches taps by comparing the view with each field; each popup is built anew on each tap
	 * from the list held at that moment.
	 */
	@Override
	public void onClick(View v) {
		if (v == et_dhnf) {
			new MyPopupWindow<ConfigInfo>(myActivity) {

				@Override
				protected void onView(AAViewHolder holder, ConfigInfo item) {
					holder.setText(R.id.tv_pop_item_wd, item.ConfigKey);
				}

				@Override
				protected void OnItemClickListener(ConfigInfo item) {
					// Picking an entry with an empty key clears the year, so the scan count
					// request that follows returns early.
					if (!TextUtils.isEmpty(item.ConfigKey)) {
						et_dhnf.setText(item.ConfigKey);
						et_dhnf.setTag(item.ConfigValue);
					} else {
						et_dhnf.setText("");
						et_dhnf.setTag(null);
					}
					initScanCount();
				}
			}.setList(YearList).showDown(et_dhnf);
		}

		if (v == et_xzwd) {
			new MyPopupWindow<RoleWangDianInfo>(myActivity) {

				@Override
				protected void onView(AAViewHolder holder,
						RoleWangDianInfo item) {
					holder.setText(R.id.tv_pop_item_wd, item.FName);
				}

				@Override
				protected void OnItemClickListener(RoleWangDianInfo item) {
					// This local ID shadows the field and holds the site's FItemID; the outlet
					// list reloads with it even when the name is empty.
					String ID = item.FItemID;
					String Name = item.FName;
					if (!TextUtils.isEmpty(Name)) {
						et_xzwd.setText(Name);
						et_xzwd.setTag(ID);
					} else {
						et_xzwd.setText("");
						et_xzwd.setTag(null);
					}
					initGetLssList(ID);
				}
			}.setList(roleWdList).showDown(et_xzwd);
		}

		if (v == et_xzlss) {
			new MyPopupWindow<RetailerInfo>(myActivity) {

				@Override
				protected void onView(AAViewHolder holder, RetailerInfo item) {
					holder.setText(R.id.tv_pop_item_wd, item.Name);
				}

				@Override
				protected void OnItemClickListener(RetailerInfo item) {
					String ID = item.ID;
					String Name = item.Name;
					if (!TextUtils.isEmpty(Name)) {
						et_xzlss.setText(Name);
						et_xzlss.setTag(ID);
					} else {
						et_xzlss.setText("");
						et_xzlss.setTag(null);
					}
					initScanCount();
				}
			}.setList(lssList).showDown(et_xzlss);
		}

		// Choosing a prize fills colour and model and stores its rule count for the required-scan
		// calculation.
		if (v == et_jldh) {
			new MyPopupWindow<PrizeInfo>(myActivity) {

				@Override
				protected void onView(AAViewHolder holder, PrizeInfo item) {
					holder.setText(R.id.tv_title, item.Name);
					holder.setText(R.id.tv_jj, "简介：" + item.Info);
					holder.setText(R.id.tv_gz, "兑换规则：" + item.ExchangeRulesInfo);
				}

				@Override
				protected void OnItemClickListener(PrizeInfo item) {
					et_jldh.setText(item.Name);
					et_jldh.setTag(item.ID);
					et_ys.setText(item.Color);
					et_gg.setText(item.Model);
					tv_dbjs.setTag(item.ExchangeRules);
					initDBJS();
				}
			}.setLayout(R.layout.activity_jpdh_add_item).setList(PrizeInfo_list)
					.showDown(et_jldh);
		}

		if (v == et_tcdd) {
			new CityDialog(myActivity) {

				@Override
				protected void onItemClick(CityInfo item) {
					// The city text is the parent name directly followed by the city name.
					et_tcdd.setText(item.ParentName + item.Name);
				}
			}.show();
		}

		if (v == et_lssgx) {
			new MyPopupWindow<ConfigInfo>(myActivity) {

				@Override
				protected void onView(AAViewHolder holder, ConfigInfo item) {
					holder.setText(R.id.tv_pop_item_wd, item.ConfigKey);
				}

				@Override
				protected void OnItemClickListener(ConfigInfo item) {
					et_lssgx.setText(item.ConfigKey);
				}
			}.setList(OwnerRaletionList).showDown(et_lssgx);
		}

		if (v == lin_sfzsm) {
			showPhotoDialog(lin_sfzsm);
		}

		// A slot with a stored path opens it full screen; an empty slot asks for a photo instead.
		if (v == img_sfz_z || v == img_sfz_f || v == img_xy || v == img_dkzm) {
			if (image_path_list.get(v) != null
					&& !TextUtils.isEmpty(image_path_list.get(v).Path)) {
				Intent intent = new Intent(myActivity, LookPhotoActivity.class);
				intent.putExtra("photofile", image_path_list.get(v).Path);
				startActivity(intent);
			} else {
				showPhotoDialog((ImageView) v);
			}
		}
		// Removing the map entry drops the attachment from submit, where upData then sends "" for
		// it, and restores the placeholder image.
		if (v == img_sfz_z_del) {
			image_path_list.remove(img_sfz_z);
			img_sfz_z.setImageResource(R.drawable.jpdh_sfz_z);
			img_sfz_z_del.setVisibility(View.GONE);
		}
		if (v == img_sfz_f_del) {
			image_path_list.remove(img_sfz_f);
			img_sfz_f.setImageResource(R.drawable.jpdh_sfz_f);
			img_sfz_f_del.setVisibility(View.GONE);
		}
		if (v == img_xy_del) {
			image_path_list.remove(img_xy);
			img_xy.setImageResource(R.drawable.jpdh_sctp);
			img_xy_del.setVisibility(View.GONE);
		}
		if (v == img_dkzm_del) {
			image_path_list.remove(img_dkzm);
			img_dkzm.setImageResource(R.drawable.jpdh_sctp);
			img_dkzm_del.setVisibility(View.GONE);
		}

		// Site, year, prize and quantity are required here; the outlet, owner fields and photos
		// are not checked.
		if (v == btn_ok) {
			if (isViewEmptyToastHint(et_xzwd, null))
				return;
			if (isViewEmptyToastHint(et_dhnf, null))
				return;
			if (isViewEmptyToastHint(et_jldh, null))
				return;
			if (isViewEmptyToastHint(et_num, null))
				return;
			// The confirm text includes the current pass state; only Clickneg starts the upload
			// chain, and the loading dialog it shows is dismissed later by UploadPhoto or upData.
			ShowDialog.showTwoBtn(
					myActivity,
					"",
					"请确认以上信息真实无误，是否提交？\n达标状态："
							+ getViewText(tv_state),
					"取消", "提交", new showTwoBtnfaec() {

						@Override
						public void Clickpos() {

						}

						@Override
						public void Clickneg() {
							loadingDialog.setMsg("正在上传照片...");
							loadingDialog.show();
							UploadPhoto();
						}
					});
		}

		// Clickpos saves the receipt without a photo; Clickneg picks a photo, which initSFSM
		// uploads before passing its ID to upSaveReceived.
		if (v == btn_qrsh) {
			ShowDialog.showTwoBtn(myActivity, "收奖提示", "是否上传奖品图片？", "不上传",
					"上传", new showTwoBtnfaec() {

						@Override
						public void Clickpos() {
							upSaveReceived("");
						}

						@Override
						public void Clickneg() {
							showPhotoDialog(btn_qrsh);
						}
					});

		}
	}

	/**
	 * Offers gallery or camera for a target view. Results for lin_sfzsm and btn_qrsh go to
	 * initSFSM for an immediate upload; every other caller passes an ImageView, whose local path
	 * is stored without an ID so it uploads at submit.
	 */
	private void showPhotoDialog(final View view) {
		final ChoicePhotoDialog cpd = new ChoicePhotoDialog(myActivity);
		cpd.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cpd.dismiss();
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startIntentForResult(intent, new ActivityResultCallback() {

					@Override
					public void onSuccess(Intent data) {
						// Resolves the content URI to a file path before it is displayed or
						// stored.
						Uri uri = data.getData();
						String path = FileUtils.getPath(myActivity, uri);
						if (view == lin_sfzsm || view == btn_qrsh) {
							initSFSM(view, path);
						} else {
							GlideUtil.getInstance(myActivity).withNo(new File(path),
									(ImageView) view);
							image_path_list.put((ImageView) view, new ImageBean(path));
							initImagedel();
						}
					}

					@Override
					public void onError() {

					}
				});
			}
		});
		cpd.setNegativeButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cpd.dismiss();
				// The camera writes to a file named after the target view's ID, so retaking for
				// the same slot reuses the file name.
				final String path = CommonClass.getPhotoPath() + "/"
						+ view.getId() + ".jpg";
				Intent intent = CommonClass.getPhotoIntent(myActivity, path);
				startIntentForResult(intent, new ActivityResultCallback() {

					@Override
					public void onSuccess(Intent data) {
						if (view == lin_sfzsm || view == btn_qrsh) {
							initSFSM(view, path);
						} else {
							GlideUtil.getInstance(myActivity).withNo(new File(path),
									(ImageView) view);
							image_path_list.put((ImageView) view, new ImageBean(path));
							initImagedel();
						}
					}

					@Override
					public void onError() {

					}
				});
			}
		});
		cpd.show();
	}

	/**
	 * Marks the record as received; ReceiveImg is an uploaded attachment ID, or "" when no photo
	 * was chosen. On success the activity returns RESULT_OK and closes.
	 */
	private void upSaveReceived(String ReceiveImg) {
		MessageRequest request = new MessageRequest(
				"Prize/Prize.asmx/SaveReceivedInfo");
		request.add("WangDianID", (et_xzwd.getTag() == null || "0"
				.equals((String) et_xzwd.getTag())) ? "" : (String) et_xzwd
				.getTag());
		request.add("RetailerID", (et_xzlss.getTag() == null || "0"
				.equals((String) et_xzlss.getTag())) ? "" : (String) et_xzlss
				.getTag());
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		request.add("ID", ID);
		request.add("ReceiveImg", ReceiveImg);
		new MyAsyncTask(myActivity, true) {

			@Override
			protected void onSuccess(String body) {
				ShowDialog.showToast(myActivity, "数据上传成功");
				setResult(RESULT_OK);
				goback(null);
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Uploads one photo immediately. The reply text before the first "@" is the attachment ID;
	 * split gives an empty array only when the body consists of "@" characters alone.
	 */
	private void initSFSM(final View view, final String path) {
		MessageRequest request = new MessageRequest("Sys/Utility.asmx/UploadPhoto");
		request.add("Img", CommonClass.getBest64(myActivity, path));
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		new MyAsyncTask(myActivity, true) {

			@Override
			protected void onSuccess(String body) {
				String[] str = body.split("@");
				if (str.length > 0) {
					if (view == btn_qrsh) {
						upSaveReceived(str[0]);
					} else {
						// An ID-card photo is placed in the front ID slot with both path and ID,
						// so UploadPhoto skips it, and is then sent for recognition.
						GlideUtil.getInstance(myActivity).withNo(new File(path), img_sfz_z);
						image_path_list.put(img_sfz_z, new ImageBean(path, str[0]));
						initImagedel();

						MessageRequest request = new MessageRequest(
								"Prize/Prize.asmx/GetIDCardInfo");
						request.add("AttrID", str[0]);
						new MyAsyncTask(myActivity, true) {

							@Override
							protected void onSuccess(String body) {
								String[] B = body.split("@");
								// The recognition reply must have exactly three "@" parts: part 2
								// fills the owner name and part 1 the ID number. Example: "a@b@c"
								// sets the name to c and the number to b.
								if (B.length == 3) {
									et_cz_name.setText(B[2]);
									et_cz_sfz.setText(B[1]);
								} else {
									ShowDialog.showToast(myActivity, "身份证识别失败");
								}
							}

							@Override
							protected void onError() {

							}
						}.execute(request);
					}
				} else {
					ShowDialog.showToast(myActivity, "图片上传失败");
				}
			}

			@Override
			protected void onError() {

			}
		}.execute(request);
	}

	/**
	 * Photo slots keyed by their ImageView: Path is a local file or URL, ID the server attachment
	 * ID, empty until uploaded. A slot with no entry has no photo.
	 */
	private Map<ImageView, ImageBean> image_path_list = new HashMap<>();

	/**
	 * Shows a slot's delete icon when its entry has a path; slots with no entry keep their icon as
	 * it was.
	 */
	private void initImagedel() {
		for (Map.Entry<ImageView, ImageBean> entry : image_path_list.entrySet()) {
			if (entry.getKey() == img_sfz_z) {
				img_sfz_z_del.setVisibility(TextUtils.isEmpty(entry.getValue().Path) ? View.GONE
						: View.VISIBLE);
			}
			if (entry.getKey() == img_sfz_f) {
				img_sfz_f_del.setVisibility(TextUtils.isEmpty(entry.getValue().Path) ? View.GONE
						: View.VISIBLE);
			}
			if (entry.getKey() == img_xy) {
				img_xy_del.setVisibility(TextUtils.isEmpty(entry.getValue().Path) ? View.GONE
						: View.VISIBLE);
			}
			if (entry.getKey() == img_dkzm) {
				img_dkzm_del.setVisibility(TextUtils.isEmpty(entry.getValue().Path) ? View.GONE
						: View.VISIBLE);
			}
		}
	}

	/**
	 * Uploads photos one at a time: it starts the upload of the first entry without an ID and
	 * returns, then the reply stores the ID and calls this method again, which rescans the map.
	 * When no entry lacks an ID it moves on to upData. Example: with two new photos it runs three
	 * times, the third reaching upData.
	 */
	private void UploadPhoto() {
		for (final Map.Entry<ImageView, ImageBean> entry : image_path_list
				.entrySet()) {
			if (TextUtils.isEmpty(entry.getValue().ID)) {
				MessageRequest request = new MessageRequest(
						"Sys/Utility.asmx/UploadPhoto");
				request.add("Img",
						CommonClass.getBest64(myActivity, entry.getValue().Path));
				request.add("UserId", CommonMethod_Share.getUserId(myActivity));
				new MyAsyncTask(myActivity, false) {

					@Override
					protected void onSuccess(String body) {
						String[] str = body.split("@");
						if (str.length > 0) {
							image_path_list.get(entry.getKey()).ID = str[0];
							UploadPhoto();
						} else {
							// A reply without an ID stops the chain, so the record is not saved.
							loadingDialog.dismiss();
							ShowDialog.showToast(myActivity, "图片上传失败");
						}
					}

					@Override
					protected void onError() {
						loadingDialog.dismiss();
					}
				}.execute(request);
				// Returning keeps only one upload in flight; the next one starts from this
				// upload's reply.
				return;
			}
		}
		loadingDialog.setMsg("正在上传数据...");
		upData();
	}

	/**
	 * Copies the form into pExchangeInfo and posts it as JSON, with site and outlet also sent as
	 * separate parameters.
	 */
	private void upData() {
		pExchangeInfo.AccountID = CommonMethod_Share.getAccountId(myActivity);
		pExchangeInfo.RetailerID = (et_xzlss.getTag() == null || "0"
				.equals((String) et_xzlss.getTag())) ? "" : (String) et_xzlss
				.getTag();
		pExchangeInfo.WangDianID = (et_xzwd.getTag() == null || "0"
				.equals((String) et_xzwd.getTag())) ? "" : (String) et_xzwd
				.getTag();
		pExchangeInfo.PrizeID = (String) et_jldh.getTag();
		pExchangeInfo.ExchangeYear=(et_dhnf.getTag()==null)?"":(String)et_dhnf.getTag();
		pExchangeInfo.PrizeCount = getViewText(et_num);
		pExchangeInfo.OwnerName = getViewText(et_cz_name);
		pExchangeInfo.OwnerCardID = getViewText(et_cz_sfz);
		pExchangeInfo.OwnerMobile = getViewText(et_cz_sjh);
		pExchangeInfo.OwnerRaletion = getViewText(et_lssgx);
		pExchangeInfo.ReceiveCity = getViewText(et_tcdd);
		pExchangeInfo.InvoiceSendAddr = getViewText(et_sjrdz);
		pExchangeInfo.InvoiceSendName = getViewText(et_sjr_xm);
		pExchangeInfo.InvoiceSendMobile = getViewText(et_sjr_dh);

		// Each attachment field takes the slot's server ID, or "" when the slot was removed.
		pExchangeInfo.AttrPathCard1 = (image_path_list.get(img_sfz_z) != null) ? image_path_list
				.get(img_sfz_z).ID : "";
		pExchangeInfo.AttrPathCard2 = (image_path_list.get(img_sfz_f) != null) ? image_path_list
				.get(img_sfz_f).ID : "";
		pExchangeInfo.AttrPathPaper = (image_path_list.get(img_xy) != null) ? image_path_list
				.get(img_xy).ID : "";
		pExchangeInfo.AttrPathPayInfo = (image_path_list.get(img_dkzm) != null) ? image_path_list
				.get(img_dkzm).ID : "";

		pExchangeInfo.Remark = getViewText(et_bz);

		MessageRequest request = new MessageRequest(
				"Prize/Prize.asmx/SavePrizeExchangeInfo");
		request.add("WangDianID", (et_xzwd.getTag() == null || "0"
				.equals((String) et_xzwd.getTag())) ? "" : (String) et_xzwd
				.getTag());
		request.add("RetailerID", (et_xzlss.getTag() == null || "0"
				.equals((String) et_xzlss.getTag())) ? "" : (String) et_xzlss
				.getTag());
		request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		request.add("jsonInfo", GsonUtil.GsonString(pExchangeInfo));
		new MyAsyncTask(myActivity, false) {

			@Override
			protected void onSuccess(String body) {
				loadingDialog.dismiss();
				ShowDialog.showToast(myActivity, "数据上传成功");
				setResult(RESULT_OK);
				goback(null);
			}

			@Override
			protected void onError() {
				loadingDialog.dismiss();
			}
		}.execute(request);
	}
}
