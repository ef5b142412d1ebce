/*
 * Builds a form screen that collects a new record's contact data, checkbox selections, a location,
 * a sale unit and three photos, then posts them as one JSON string to the SaveRetailer service. A
 * single click listener decides what to do by comparing the clicked view with each field. Checkbox
 * clicks write resource strings into per-box String fields, and initSave later joins those fields.
 * Photos go through openPhoto, which starts the gallery or camera with a per-view request code,
 * and onActivityResult, which maps that code back to its ImageView through code_map. Two of the
 * photos are uploaded and verified by chained MyAsyncTask calls before they count; the save itself
 * runs on the AddLss task.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ChoicePhotoDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FuZeUser;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.FileUtils;
import com.ixvoro.lvyeyuan.util.GlideUtil;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyEditText;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Form state lives mostly in mutable fields shared by the click handlers, the result callbacks and
 * initSave, so a value set during one interaction stays until something overwrites it.
 */
public class AddLssActivity extends ActivityBase {
	
	private CheckBox cb_dd, cb_gs, cb_hs, cb_qt, cb_sc, cb_sd, cb_xm, cb_ym;//主要作物
	private CheckBox cb_yls, cb_bml, cb_BR, cb_bj, cb_ccj, cb_zyj, cb_ylm, cb_ylb, cb_ktl, cb_td, cb_ds;
	/**
	 * Each crop field holds either "" or the matching resource string, and initSave joins them in
	 * a fixed order, so an unchecked box adds nothing. xzLocationDu is filled from the location
	 * picker result as "longitude,latitude".
	 */
	private String xm="", sd="", ym="", hs="", dd="", sc="", gs="", qt="", name="", phone="", dp="", location="",
			fgmj="", xe="", newZycp="", newMainZW="", xzLatitude = "", xzLongitude = "", xzLocationDu = ""; //存放新增的分割作物		
	/**
	 * Main product fields, filled the same way as the crop fields; td and ds are joined into the
	 * crop string rather than the product string.
	 */
	private String yls="", bml="", BR="", bj="", ccj="", zyj="", td = "", ds = "", ylm = "", ylb = "", ktl = "";
	/**
	 * Holds the running save task so the loading dialog's cancel listener can reach it; initSave
	 * assigns it just before execute.
	 */
	AddLss addLss;
	private Button btn_left, btn_right;
	private Button btn_ck,btn_xglss_yyzz,btn_xglss_sfz;//查看
	private EditText et_name, et_dh, et_dp,et_tjlss_bydh;
	private EditText et_saleprice, et_fgmj, et_xe, et_birthday,et_qt;//经营面积,年销售额	
	private TextView tv_saletype,tv_lastUpdateTime;
	private ZdyEditText zet_wz;//位置可以自定义的EditText
	private ImageView iv_dpzp,iv_xglss_yyzz,iv_xglss_sfzzp;//店铺、营业执照、身份证照片
	private TextView title;
	/**
	 * ProductUnit starts as "袋装" and changes only through the sale type popup, so a save that
	 * never opens the popup sends that default.
	 */
	private String salePrice = "", wdID = "",ProductUnit="袋装";
	Gson gson;
	private EditText mEtFzywy;
	
	/**
	 * Maps each photo ImageView to the Button that previews it; the Button's tag holds the local
	 * file path, and a null tag means no photo is attached.
	 */
	private Map<ImageView, Button> view_map = new HashMap<ImageView, Button>();
	/**
	 * Request codes 101, 102 and 103, passed to the gallery and camera; onActivityResult searches
	 * this map to find which ImageView a result belongs to.
	 */
	private Map<ImageView,Integer> code_map = new HashMap<ImageView,Integer>();
	/**
	 * Photo payload per ImageView sent in the save JSON: base64 text for the shop photo, the
	 * upload result id for the other two. Each starts as "". A deleted photo is removed from the
	 * map, so JSONObject.put then receives null and leaves the key out.
	 */
	private Map<ImageView, String> view_photo = new HashMap<ImageView, String>();
	/**
	 * The same pattern parses and prints the birthday field, so its text round-trips through the
	 * date picker.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared calendar that remembers the last picked or parsed date and supplies the date picker's
	 * starting values.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Captured once when the views are built and sent as LastUpdateTime, so it reflects when the
	 * form opened, not when it was saved.
	 */
	private String updateTime;
	private LoadingDialog progressDialog;
	
	View.OnClickListener onClick = new OnClickListener() {
		
		// The checks are independent ifs, so every branch whose view matches runs. For a CheckBox
		// the checked state has already toggled by the time this runs, so isChecked reports the
		// new state.
		@Override
		public void onClick(final View v) {	
			
			// Opens the picker screen with the current wdID. The returned item JSON is parsed into
			// a FuZeUser; its name is shown and its ID is kept in the view tag for initSave.
			if(mEtFzywy==v){ // 选择负责业务员
				Bundle bundle = new Bundle();
				bundle.putString("wdID", wdID);
				startActivityForResult(XzywyActivity.class, bundle, false, new ActivityResultCallback() {
					
					@Override
					public void onSuccess(Intent data) {
						FuZeUser fuZeUser = GsonUtil.GsonToBean(data.getStringExtra("item"), FuZeUser.class);
						mEtFzywy.setText(fuZeUser.FName);
						mEtFzywy.setTag(fuZeUser.ID);
					}
					
					@Override
					public void onError() {
						
					}
				});
				
			}
			
			
			if(v == tv_saletype){//判断是否是那个TextView,如果是，初始化popupWindow的内容
				
				initGmType(v);			
			}
			
			// Seeds the picker from the field's current text. If the text is empty or cannot be
			// parsed, the ParseException is printed and the calendar keeps its previous date,
			// which on first use is the current time.
			if(v==et_birthday){
			
				try {
					calendar.setTime(sdf.parse(getViewText(v)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				new DatePickerDialog(myActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Month is zero based here, as in Calendar, so the values pass straight
						// through before being formatted as yyyy-MM-dd.
						calendar.set(year, monthOfYear, dayOfMonth);
						((EditText)v).setText(sdf.format(calendar.getTime()));
						
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
				
			}
			
			// All three photo ImageViews open the same chooser; code_map inside openPhoto decides
			// which request code is used.
			if(v==iv_dpzp || v==iv_xglss_yyzz || v==iv_xglss_sfzzp){
				
				openPhoto(v);
				
			}
			
			// The preview buttons act only once a photo is attached, because their tag is the
			// local file path set in onActivityResult or initPhoto.
			if(v==btn_ck||v==btn_xglss_yyzz||v==btn_xglss_sfz){
				
				if(v.getTag()!=null){
					
					Intent intent2 = new Intent(myActivity,LookPhotoActivity.class);
					intent2.putExtra("photofile", (String)v.getTag());
					startActivity(intent2);			
				}
			}
					
			if(v==btn_left){//返回
			
				finish();
			}
			if(v==btn_right){//保存
			
				initSave();
			}
					
			// Request code 1111 is matched in onActivityResult, which reads the chosen address and
			// coordinates.
			if(v==zet_wz){
				Intent intent= new Intent();
				intent.setClass(AddLssActivity.this ,LocationDemo.class  );
				
				startActivityForResult(intent, 1111);
				
			}										
			
			// Crop boxes toggle freely: each click sets its field to the resource string when
			// checked and back to "" when unchecked.
			if (v == cb_dd) {
				if (cb_dd.isChecked()) {
					dd = getResources().getString(R.string.dd);
				} else {
					dd = "";
				}
			}
			if (v == cb_gs) {
				if (cb_gs.isChecked()) {
					gs = getResources().getString(R.string.gs);
				} else {
					gs = "";
				}
			}
			if (v == cb_hs) {
				if (cb_hs.isChecked()) {
					hs = getResources().getString(R.string.hs);
				} else {
					hs = "";
				}
			}
			if (v == cb_qt) {
				if (cb_qt.isChecked()) {
					qt = getResources().getString(R.string.qt);
				} else {
					qt = "";
				}
			}
			if (v == cb_sc) {
				if (cb_sc.isChecked()) {
					sc = getResources().getString(R.string.sc);
				} else {
					sc = "";
				}
			}
			if (v == cb_sd) {
				if (cb_sd.isChecked()) {
					sd = getResources().getString(R.string.sd);
				} else {
					sd = "";
				}
			}
			if (v == cb_xm) {
				if (cb_xm.isChecked()) {
					xm = getResources().getString(R.string.xm);
				} else {
					xm = "";
				}
			}
			if (v == cb_ym) {
				if (cb_ym.isChecked()) {
					ym = getResources().getString(R.string.ym);
				} else {
					ym = "";
				}
			}
			
			// cb_yls, cb_ylm, cb_ylb, cb_ktl and cb_bml form an exclusive group. If any other
			// member is checked, the clicked box is unchecked again, a toast is shown, and its
			// field is left as it was. Example: with cb_ylm checked, tapping cb_yls turns it back
			// off and yls stays "".
			if(v==cb_yls){
				if(cb_ylm.isChecked() || cb_bml.isChecked() || cb_ylb.isChecked() || cb_ktl.isChecked()){
					
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_yls.setChecked(false);
				}else{
					
					if(cb_yls.isChecked()){
							
						yls = getResources().getString(R.string.yls);
				}else{
					yls="";
				}
				
			}
			}
			
			if(v==cb_ylm){
				
				if(cb_yls.isChecked() || cb_bml.isChecked() || cb_ylb.isChecked() || cb_ktl.isChecked()){
					
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_ylm.setChecked(false);
				}else{
					
					if(cb_ylm.isChecked()){
						
						ylm = getResources().getString(R.string.ylm);
					}else{
						ylm=	"";	
					}
					
				}
				
				
			}
			
			if(v==cb_ylb){
				if(cb_yls.isChecked() || cb_bml.isChecked() || cb_ylm.isChecked() || cb_ktl.isChecked()){
					
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_ylb.setChecked(false);
				}else{
					
					if(cb_ylb.isChecked()){
						
						ylb = getResources().getString(R.string.ylb);
					}else{
						ylb=	"";	
					}
					
				}
				
			
			}
			if(v==cb_ktl){
				if(cb_yls.isChecked() || cb_bml.isChecked() || cb_ylb.isChecked() || cb_ylm.isChecked()){
					
					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_ktl.setChecked(false);
				}else{
					
					if(cb_ktl.isChecked()){
						ktl = getResources().getString(R.string.ktl);
					}else{
						ktl = "";	
					}
					
				}
				
			
			}
			if (v == cb_bml) {
				if(cb_yls.isChecked() || cb_ylm.isChecked() || cb_ylb.isChecked() || cb_ktl.isChecked()){

					ShowDialog.showToast(AddLssActivity.this, "前5种主营产品只能选择一个进行添加！");
					cb_bml.setChecked(false);
				}else{
					
					if(cb_bml.isChecked()){
						bml = getResources().getString(R.string.bml);
					}else{
						bml = "";	
					}
					
				}
			
					
			}
			// The remaining product boxes are outside the exclusive group and toggle like the crop
			// boxes.
			if (v == cb_BR) {
				if (cb_BR.isChecked()) {
					BR = getResources().getString(R.string.BR);
				} else {
					BR = "";
				}
			}
			if (v == cb_bj) {
				if (cb_bj.isChecked()) {
					bj = getResources().getString(R.string.bj);
				} else {
					bj = "";
				}
			}
			if (v == cb_ccj) {
				if (cb_ccj.isChecked()) {
					ccj = getResources().getString(R.string.ccj);
				} else {
					ccj = "";
				}
			}
			if (v == cb_zyj) {
				if (cb_zyj.isChecked()) {
					zyj = getResources().getString(R.string.zyj);
				} else {
					zyj = "";
				}
			}
			// td and ds are listed with the product boxes, but initSave appends them to the crop
			// string.
			if (v == cb_td) {
				if (cb_td.isChecked()) {
					td = getResources().getString(R.string.td);
				} else {
					td = "";
				}
			}
			if (v == cb_ds) {
				if (cb_ds.isChecked()) {
					ds = getResources().getString(R.string.ds);
				} else {
					ds = "";
				}
			}
			
			
		}

	
	};
	
	OnLongClickListener onLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			// view_map holds only the three photo ImageViews, which are the only views given this
			// listener.
			final Button button = view_map.get(v);
			
			// When no photo is attached, the long press is not consumed.
			if(button.getTag() == null)
				return false;
			
			final ImageView imageView = (ImageView) v;
			
			String tag = (String)button.getTag();
			
			if(!TextUtils.isEmpty(tag)){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
				builder.setMessage("是否删除该张照片？");
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting resets the image to the placeholder, hides the preview button
						// and clears its tag so later clicks on it do nothing, and removes the
						// payload entry so the save leaves that photo out.
						imageView.setImageResource(R.drawable.sctu);
						button.setVisibility(View.GONE);
						button.setTag(null);
						view_photo.remove(imageView);
						dialog.dismiss();
						
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				
				builder.create().show();		
				
			}
			
			// Returning true consumes the long press, so the normal click handling does not
			// follow.
			return true;
		}
	};
	/**
	 * Path of the photo being captured or picked. It is set before the camera starts and
	 * overwritten in onActivityResult when the result carries a content Uri, so it refers to the
	 * most recent photo request.
	 */
	private String openPhoto = "";
	/**
	 * Document numbers returned by the verification calls in initPhoto; each is reset to "" before
	 * a new check and set only when the check succeeds.
	 */
	private String YYZZNumber = "";
	private String SFZNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt
		// applied after it, for the title layout to be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_lss);
		
		// 自定义标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.tv_title_show);

		// The title bar's right button is reused as the save button.
		btn_right = (Button) findViewById(R.id.btn_title_exit);
		btn_left = (Button) findViewById(R.id.btn_title_back);
		// wdID comes from the launching Intent; it is passed to the manager picker and sent as
		// WangDianID.
		wdID = getIntent().getStringExtra("wdID");
		title.setText("添加零售商");
		btn_left.setOnClickListener(onClick);
		btn_right.setText("保存");
		btn_right.setOnClickListener(onClick);
		
		initVariable();
		initView();
	}
	
	private void initVariable(){
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	/**
	 * Binds the views, wires the listeners and fills the three photo maps. The maps must be filled
	 * before any photo click or result, because openPhoto and onActivityResult read them.
	 */
	private void initView() {
		
		mEtFzywy = (EditText) findViewById(R.id.et_fzywy);
		iv_dpzp = (ImageView) findViewById(R.id.iv_tjlss_dpzp);
		iv_xglss_yyzz = (ImageView) findViewById(R.id.iv_xglss_yyzz);
		iv_xglss_sfzzp = (ImageView) findViewById(R.id.iv_xglss_sfzzp);
		btn_ck = (Button) findViewById(R.id.btn_addlss_ck);
		btn_xglss_yyzz = (Button) findViewById(R.id.btn_xglss_yyzz);
		btn_xglss_sfz = (Button) findViewById(R.id.btn_xglss_sfz);
		iv_xglss_yyzz.setOnClickListener(onClick);
		iv_xglss_sfzzp.setOnClickListener(onClick);
		btn_xglss_yyzz.setOnClickListener(onClick);
		btn_xglss_sfz.setOnClickListener(onClick);
		
		iv_dpzp.setOnLongClickListener(onLongClickListener);
		iv_xglss_yyzz.setOnLongClickListener(onLongClickListener);
		iv_xglss_sfzzp.setOnLongClickListener(onLongClickListener);
		
		// Each photo slot is registered in all three maps under the same ImageView key.
		view_map.put(iv_dpzp, btn_ck);
		view_map.put(iv_xglss_yyzz, btn_xglss_yyzz);
		view_map.put(iv_xglss_sfzzp, btn_xglss_sfz);
		
		code_map.put(iv_dpzp, 101);
		code_map.put(iv_xglss_yyzz, 102);
		code_map.put(iv_xglss_sfzzp, 103);
		
		view_photo.put(iv_dpzp, "");
		view_photo.put(iv_xglss_yyzz, "");
		view_photo.put(iv_xglss_sfzzp, "");		
		
		et_dh = (EditText) findViewById(R.id.et_tjlss_dh);
		et_tjlss_bydh = (EditText) findViewById(R.id.et_tjlss_bydh);
		et_dp = (EditText) findViewById(R.id.et_tjlss_dp);
		et_fgmj = (EditText) findViewById(R.id.et_tjlss_fgmj);
		et_name = (EditText) findViewById(R.id.et_tjlss_name);
		et_xe = (EditText) findViewById(R.id.et_tjlss_xe);
		et_birthday = (EditText) findViewById(R.id.et_tjlss_birthday);
		et_saleprice = (EditText) findViewById(R.id.et_tjlss_saleprice);
		tv_saletype = (TextView) findViewById(R.id.tv_tjlss_type);
		zet_wz = (ZdyEditText) findViewById(R.id.et_tjlss_wz);// 自定义的editText，用来显示位置
		cb_dd = (CheckBox) findViewById(R.id.cb_tjlss_dd);
		cb_gs = (CheckBox) findViewById(R.id.cb_tjlss_gs);
		cb_hs = (CheckBox) findViewById(R.id.cb_tjlss_hs);
		cb_qt = (CheckBox) findViewById(R.id.cb_tjlss_qt);
		cb_sc = (CheckBox) findViewById(R.id.cb_tjlss_sc);
		cb_sd = (CheckBox) findViewById(R.id.cb_tjlss_sd);
		cb_xm = (CheckBox) findViewById(R.id.cb_tjlss_xm);
		cb_ym = (CheckBox) findViewById(R.id.cb_tjlss_ym);
		//主营产品
		cb_yls = (CheckBox)findViewById(R.id.cb_tjlss_yls);
		cb_bml = (CheckBox)findViewById(R.id.cb_tjlss_bml);
		cb_BR = (CheckBox)findViewById(R.id.cb_tjlss_br);
		cb_bj = (CheckBox)findViewById(R.id.cb_tjlss_bj);
		cb_ccj = (CheckBox)findViewById(R.id.cb_tjlss_ccj);
		cb_zyj = (CheckBox)findViewById(R.id.cb_tjlss_zyj);		
		cb_td = (CheckBox)findViewById(R.id.cb_tjlss_td);		
		cb_ds = (CheckBox)findViewById(R.id.cb_tjlss_ds);		
		cb_ylm = (CheckBox)findViewById(R.id.cb_tjlss_ylm);
		cb_ylb = (CheckBox)findViewById(R.id.cb_tjlss_ylb);
		cb_ktl = (CheckBox)findViewById(R.id.cb_tjlss_ktl);
		et_qt = (EditText) findViewById(R.id.et_tjlss_qt);
		tv_lastUpdateTime = (TextView) findViewById(R.id.tv_tjlss_scgxsj);
		
		
		// Shown to the user and reused unchanged in the save JSON.
		updateTime = CommonClass.getTime();
		tv_lastUpdateTime.setText(updateTime);
		// TYPE_NULL keeps the soft keyboard closed, so these fields change only through the
		// location screen and the date picker.
		zet_wz.setInputType(InputType.TYPE_NULL);
		et_birthday.setInputType(InputType.TYPE_NULL);

		iv_dpzp.setOnClickListener(onClick); // 显示店铺照片的imageView
		et_birthday.setOnClickListener(onClick); 
		tv_saletype.setOnClickListener(onClick);

		zet_wz.setOnClickListener(onClick);// 定位

		btn_ck.setOnClickListener(onClick);

		cb_dd.setOnClickListener(onClick);
		cb_gs.setOnClickListener(onClick);
		cb_hs.setOnClickListener(onClick);
		cb_qt.setOnClickListener(onClick);
		cb_sc.setOnClickListener(onClick);
		cb_sd.setOnClickListener(onClick);
		cb_xm.setOnClickListener(onClick);
		cb_ym.setOnClickListener(onClick);
		//主营产品
		cb_yls.setOnClickListener(onClick);
		cb_bml.setOnClickListener(onClick);
		cb_BR.setOnClickListener(onClick);
		cb_bj.setOnClickListener(onClick);
		cb_ccj.setOnClickListener(onClick);
		cb_zyj.setOnClickListener(onClick);
		cb_td.setOnClickListener(onClick);		
		cb_ds.setOnClickListener(onClick);		
		cb_ylm.setOnClickListener(onClick);
		cb_ylb.setOnClickListener(onClick);
		cb_ktl.setOnClickListener(onClick);
		
		mEtFzywy.setOnClickListener(onClick);

	}
	
	/**
	 * Offers gallery or camera for one photo slot. Both paths start an activity with the slot's
	 * request code, so the result can be routed back to the same ImageView.
	 */
	private void openPhoto(View v){
		// Unboxes the Integer from code_map; v must be one of the three registered ImageViews.
		final int code = code_map.get(v);
		final ChoicePhotoDialog cpd = new ChoicePhotoDialog(myActivity);
		
		// Positive button: the system content picker, limited to images; the result arrives as a
		// content Uri.
		cpd.setPositiveButton(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cpd.dismiss();
				Intent intent = new Intent();    
		        intent.setType("image/*");    
		        intent.setAction(Intent.ACTION_GET_CONTENT);    
		        intent.addCategory(Intent.CATEGORY_OPENABLE); 
		        startActivityForResult(intent, code);				
			}
		});
		
		// Negative button: camera capture to a new timestamped .jpg under the image directory. The
		// path is remembered in openPhoto because the camera result may not carry a Uri.
		cpd.setNegativeButton(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cpd.dismiss();								
				String fileName = CommonClass.getDateTime2() + ".jpg";
				openPhoto = CommonClass.getImagePath() + File.separator + fileName;
				CommonClass.cameraMethod(myActivity, code, openPhoto);					
			}
		});
		
		cpd.show();		
		
	}

	/**
	 * Handles the location picker and the three photo requests; any other request code, or a
	 * result other than RESULT_OK, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Coordinates are combined only when both are present; otherwise xzLocationDu keeps
			// its previous value. Example: latitude "30.5" and longitude "114.3" give
			// "114.3,30.5".
			case 1111:
				Bundle b = data.getExtras(); // 得到传过来的bundle
				String xzLocation = b.getString("xzLocation");
				xzLatitude  = b.getString("xzLatitude");
				xzLongitude  = b.getString("xzLongitude");
				if(!TextUtils.isEmpty(xzLatitude) && !TextUtils.isEmpty(xzLongitude)){
					xzLocationDu = xzLongitude+","+xzLatitude;
				}
				// An empty address leaves the field text unchanged.
				if(!TextUtils.isEmpty(xzLocation)){
					
					zet_wz.setText(xzLocation);
						
				}
				break;
			default:
				// Finds the ImageView whose request code matches and stops searching at the first
				// match.
				for (Entry<ImageView, Integer> entry : code_map.entrySet()) {
					if(entry.getValue() == requestCode){
						final ImageView imageView = entry.getKey();
						if(imageView == null)
							break;
						if(view_map.containsKey(imageView)){
							final Button button = view_map.get(imageView);
							if(button == null)
								break;
							// Gallery results carry a Uri, which is resolved to a file path;
							// camera results keep the path stored before capture.
							if(data != null && data.getData() != null){
								Uri uri = data.getData();
								openPhoto = FileUtils.getPath(myActivity, uri);
							}
							// The shop photo is accepted directly: it is previewed and its base64
							// text is stored as the payload, with no upload.
							if(imageView == iv_dpzp){
								button.setTag(openPhoto);
								button.setVisibility(View.VISIBLE);
								GlideUtil.getInstance(myActivity).withNo(new File(openPhoto), imageView);
								view_photo.put(imageView, CommonClass.getBest64(myActivity, openPhoto));
							}else{
								// The other two photos are not accepted until initPhoto uploads
								// and verifies them.
								initPhoto(button, imageView, openPhoto);
							}
						}
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Two-step flow: upload the image as base64, take the first "@"-separated part of the reply as
	 * an id, then send that id to a verification service chosen by the slot. A photo is accepted
	 * only when the verification reply has exactly three "@" parts; its middle part becomes the
	 * document number.
	 */
	private void initPhoto(final Button button, final ImageView imageView, final String path){
		
		MessageRequest request = new MessageRequest("Sys/Utility.asmx/UploadPhoto");
		request.add("Img", CommonClass.getBest64(myActivity, path));
		request.add("UserId", CommonMethod_Share.getUserId(myActivity));
		
		new MyAsyncTask(myActivity, true, "正在上传照片...") {
			
			@Override
			protected void onSuccess(String result) {
				
				// results[0] is the uploaded id, used both for verification and as the stored
				// payload.
				final String[] results = result.split("@");
				
				if(results.length > 0){
					
					if(imageView == iv_xglss_sfzzp){
						// Cleared before the check, so a failed verification leaves no number from
						// an earlier photo.
						SFZNumber = "";
						
						MessageRequest request = new MessageRequest("Prize/Prize.asmx/GetIDCardInfo");
						request.add("AttrID", results[0]);
						
						new MyAsyncTask(myActivity, true, "正在验证身份证...") {
							
							@Override
							protected void onSuccess(String result) {
								
								final String[] verifyResults = result.split("@");
								
								// Example: a reply "a@123@b" splits into three parts, so "123" is
								// stored and the photo is shown. Any other part count shows the
								// failure toast and leaves the preview and payload as they were.
								if(verifyResults.length == 3){
									SFZNumber = verifyResults[1];
									
									// The preview tag, image and payload are set only here, after
									// verification succeeds.
									button.setTag(openPhoto);
									button.setVisibility(View.VISIBLE);
									GlideUtil.getInstance(myActivity).withNo(new File(path), imageView);
									view_photo.put(imageView, results[0]);
								}else{
									ShowDialog.showToast(myActivity, "身份证验证失败,请重新拍摄");
								}
							}
							
							@Override
							protected void onError() {
								
							}
						}.execute(request);
						
					}else if(imageView == iv_xglss_yyzz){
						
						// Same flow as the branch above, with its own service, message and number
						// field.
						YYZZNumber = "";
						
						MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetYYZZInfo");
						request.add("AttrID", results[0]);
						
						new MyAsyncTask(myActivity, true, "正在验证营业执照...") {
							
							@Override
							protected void onSuccess(String result) {
								
								final String[] verifyResults = result.split("@");
								
								if(verifyResults.length == 3){
									YYZZNumber = verifyResults[1];
									
									button.setTag(openPhoto);
									button.setVisibility(View.VISIBLE);
									GlideUtil.getInstance(myActivity).withNo(new File(path), imageView);
									view_photo.put(imageView, results[0]);
								}else{
									ShowDialog.showToast(myActivity, "营业执照验证失败,请重新拍摄");
								}
							}
							
							@Override
							protected void onError() {
								
							}
						}.execute(request);
					}
					
				}else{
					ShowDialog.showToast(myActivity, "图片上传失败");
				}
			}
			
			@Override
			protected void onError() {
				
			}
		}.execute(request);
	}
	
	/**
	 * 销售类型，初始化popupWindow
	 */
	private void initGmType(View v) {

		// Shows a dropdown under the clicked view with two unit choices. Picking one updates both
		// the label and ProductUnit, then dismisses the popup.
		LayoutInflater inflater = getLayoutInflater();
		View popView = inflater.inflate(R.layout.pop_win_saletype, null);// 加载布局
		// The popup is focusable, so it takes touches until it is dismissed.
		final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);

		TextView pzView = (TextView) popView.findViewById(R.id.tv_pop_pz);
		TextView dzView = (TextView) popView.findViewById(R.id.tv_pop_dz);

		pzView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_saletype.setText("瓶装");
				ProductUnit = "瓶装";
				// Dismiss is wrapped so that a failure there does not undo the selection already
				// stored.
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dzView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_saletype.setText("袋装");
				ProductUnit = "袋装";
				try {
					popupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// 点击空白处时，隐藏掉pop窗口
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// 设置动画
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Runs one save request off the UI thread. The loading dialog is shown in onPreExecute and
	 * dismissed in onPostExecute, and cancelling the dialog cancels this task.
	 */
	class AddLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		/**
		 * Any exception from the request is swallowed and reported as null, which onPostExecute
		 * treats as a timeout.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			try {
				
				return MyHttpReq.GetReturnMsg(params[0],AddLssActivity.this);

			} catch (Exception e) {
				
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}

		/**
		 * Success means the response's success text equals "true"; the caller then gets RESULT_OK
		 * and the screen closes. Any other value shows the server message and keeps the form open.
		 */
		@Override
		protected void onPostExecute(MessageResponse result) {
			
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(AddLssActivity.this, "访问超时，请重试！");
				} else {
					
					if (result.success.equals("true")) {
						setResult(RESULT_OK);
						ShowDialog.showToast(AddLssActivity.this, "添加成功");
						AddLssActivity.this.finish();
					} else {
						ShowDialog.showToast(AddLssActivity.this, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Registers the cancel listener on each run; it cancels the task held in addLss, which
		 * initSave assigns before execute.
		 */
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						addLss.cancel(true);
					}
				});
				progressDialog.setMsg("添加中...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存
	 */
	protected void initSave() {
		// Validates the input, builds the JSON record and starts AddLss; any failed check returns
		// before a request is made.
		try {
			
			// Stops when the helper reports one of name, phone or shop as empty.
			if(isViewEmptyToastHint(et_name,et_dh,et_dp))//判断
			{
				return;
			}
			
			// The main phone must pass the mobile number check.
			if(!CommonClass.isMobileNO(getViewText(et_dh))){
				ShowDialog.showToast(AddLssActivity.this, "电话格式错误，请重新输入！");
				return;
			}
			
			// The backup phone is optional and is checked only when it is not empty.
			if(!isViewEmptyToastHint(et_tjlss_bydh) && !CommonClass.isMobileNO(getViewText(et_tjlss_bydh))){
				ShowDialog.showToast(AddLssActivity.this, "备用电话格式错误，请重新输入！");
				return;
			}
			
			name = CommonClass.getEditText(et_name);
			dp = CommonClass.getEditText(et_dp);
			phone = CommonClass.getEditText(et_dh);
			location = CommonClass.getEditText(zet_wz);
			// Joined in a fixed order; td and ds are not part of this string.
			String tjlss_zycp = yls + bml + BR + bj + ccj + zyj + ylm + ylb + ktl ;//用于拼接主营产品
			
			fgmj = CommonClass.getEditText(et_fgmj);
			xe = CommonClass.getEditText(et_xe);
			
			// An empty price is sent as "0".
			salePrice = CommonClass.getEditText(et_saleprice);
			if(TextUtils.isEmpty(salePrice))
				salePrice = "0";
			
			// Free-text crop entry: every comma is removed and one is appended, so it ends like
			// the other pieces. Example: "a,b" becomes "ab," and "c" becomes "c,".
			String qtZzcp = CommonClass.getEditText(et_qt);
			if(!TextUtils.isEmpty(qtZzcp)){
				
				if(qtZzcp.contains(",")){
					qtZzcp = qtZzcp.replace(",", "");
					qtZzcp += ",";
				}else{
					qtZzcp += ",";
				}
			}
			String tjlss_mainZW = xm + sd + ym + hs + dd + sc + gs + qt + td+ ds +qtZzcp; // 用于拼接新增的作物
			
			newMainZW = "";
			newZycp = "";
			if (!TextUtils.isEmpty(tjlss_mainZW)) {
				// Drops the last character, which is the trailing comma from the last crop piece.
				// Example: "A,B," becomes "A,B". Only runs when at least one piece is non-empty,
				// so newMainZW stays "" otherwise.
				newMainZW = tjlss_mainZW.substring(0, tjlss_mainZW.length() - 1);
			}
	
			if (!TextUtils.isEmpty(tjlss_zycp)) {
				// Same trailing-character trim for the main products; newZycp stays "" when
				// nothing is checked.
				newZycp = tjlss_zycp.substring(0, tjlss_zycp.length() - 1);
			}		

			JSONObject json = new JSONObject();
			try {
				json.put("AccountID", CommonMethod_Share.getAccountId(this));
				json.put("WangDianID", wdID);
				// Sends "0" when no manager was picked; otherwise sends the picked ID from the
				// view tag.
				json.put("MyManagerID", mEtFzywy.getTag()==null?"0":(""+mEtFzywy.getTag()));
				json.put("MyManagerName", getViewText(mEtFzywy));
				// An empty ID together with IsAdd "1" below marks this as a new record.
				json.put("ID", "");
				json.put("Name", name);
				// Payloads come from view_photo; a removed entry yields null, and the key is left
				// out.
				json.put("ShopPhoto", view_photo.get(iv_dpzp));
				json.put("YYZZPhoto", view_photo.get(iv_xglss_yyzz));
				json.put("SFZPhoto", view_photo.get(iv_xglss_sfzzp));
				json.put("YYZZNumber", YYZZNumber);
				json.put("SFZNumber", SFZNumber);
				json.put("ShopName", dp);
				json.put("Birthday", CommonClass.getEditText(et_birthday));
				json.put("Tel", phone);
				// Read directly from the view rather than through CommonClass.getEditText.
				json.put("Tel2", et_tjlss_bydh.getText().toString());
				json.put("LocationInfo", location);
				// "longitude,latitude" from the location picker, or "" if no location was chosen.
				json.put("Location", xzLocationDu);
				json.put("TheMainProduct", newZycp);
				json.put("SalePrice", salePrice);
				json.put("ProductUnit",ProductUnit);
				json.put("CoverAreas",fgmj);
				json.put("AnnualSales", xe);
				json.put("TheMainCrop", newMainZW);
				// Uses the time captured in initView.
				json.put("LastUpdateTime", updateTime);
				json.put("LastUpdateUser", CommonMethod_Share.getWangDianOperatorName(this));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The record travels as one JSON string in jsonInfo, alongside the account, user and
			// app type fields.
			MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SaveRetailer");
			request.add("AccountID", CommonMethod_Share.getAccountId(this));
			request.add("UserID", CommonMethod_Share.getUserId(this));
			request.add("AppType", "OA");
			request.add("IsAdd", "1");
			request.add("jsonInfo", json.toString());
			// The field is set before execute, so the cancel listener registered in onPreExecute
			// targets this task.
			addLss = new AddLss();
			addLss.execute(request);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	
}
