/*
 * Activity for a form that records and submits a pest-control trial or demonstration, with a crop,
 * text fields, a spray method, up to three application dates and up to ten photos. The crop comes
 * back from a chooser screen and each photo from the camera or gallery, all through
 * onActivityResult. The fields curimgv, curimgpath and uri are set before each photo request and
 * read when its result arrives, while yysjcount tells the shared date picker which date field to
 * fill. Submitting asks whether to publish now or save as a draft, then SaveTestTask posts the
 * form as JSON with Base64 photos and closes the screen on success.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.ChoicePhotoDialog;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CropInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.TestInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.kobjects.base64.Base64;

/***
 * 植保示范 试验防治 发布
 */
public class Zbzs_Sysf_Fb extends ActivityBase implements OnClickListener{
	//作物类型
	private TextView tv_zwlx;
	private EditText  et_fzdx,//防治对象
	                  et_dd,//地点
	                  et_syq,//试验期
    et_cp,//产品
    et_yysj1,//用药时间第1次
    et_yysj2,//用药时间第2次
    et_yysj3,//用药时间第3次
    et_yysl,//用药数量
    et_xgms,//效果描述
    et_ztpj;//专家总体评价
	Button btn_choice;
	/**拍照*/
	public static final int TAKEPHOTO = 1;
	/** 调用系统相册*/
	public static final int CHECKPHOTO = 9;
	
	/**
	 * Set only by the chooser result (request code 5); while it is null, uploadData refuses to
	 * submit.
	 */
	public CropInfo cropInfo;
	
	private Gson gson;
	private LoadingDialog progressDialog;
	
	private LayoutInflater infla;
	/**用于存储 选中图片的集合*/
	public static List<String> choiceImages=new ArrayList<String>();
	//图片控件的容器
	private LinearLayout imgcontainer;
	//默认的图片
	private Drawable imgdraw;
	/**
	 * The pattern always gives ten characters for a four-digit year, so the substring in the date
	 * listener leaves the text unchanged.
	 */
	DateFormat fmtDateAndTime=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared by showDateDialog, which loads the starting date into it, and by gbdateLis, which
	 * writes the picked date back into it before formatting.
	 */
	Calendar dateAndTime=Calendar.getInstance(Locale.CHINA);
	/**
	 * Which date field (1, 2 or 3) the next picked date goes to; it must be set before each
	 * showDateDialog call.
	 */
	int yysjcount=1;
	
	//施药方式集合
	List<String> strList = new ArrayList<String>();
	SpinnerAdapter spinnerAdapter;
	
	/**
	 * Its selected position indexes strList directly when the form is submitted, so both must keep
	 * the same order.
	 */
	private Spinner sp_ghdw;
	
	Button btn_save;
	
	/**
	 * Filled image views always come before the one trailing placeholder, so index i here matches
	 * index i of imgpaths, and this list usually has one entry more.
	 */
	private List<ImageView> lsimg=new ArrayList<ImageView>();
	
	/**
	 * Full paths of attached photos, appended in the order their slots were filled.
	 */
	private List<String> imgpaths=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView and its layout set after it, so
		// these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_sysf_fb);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		TextView tv_title_show=(TextView)findViewById(R.id.tv_title_show);
		tv_title_show.setText("发布试验示范信息");
		btn_save=CommonMethod_1.initButtonTitle(this);
		btn_save.setText("提交");
		
		// initView must run before initListener and initData, because both use the views it looks
		// up.
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/** 初始化变量*/
	private void initVariable() {
		gson=new Gson();
		progressDialog=new LoadingDialog(this);
	}
	/** 初始化页面控件*/
	private void initView() {
		tv_zwlx=(TextView)findViewById(R.id.tv_zwlx);
		et_fzdx = (EditText)findViewById(R.id.et_fzdx);
		et_dd = (EditText)findViewById(R.id.et_dd);
		et_syq = (EditText)findViewById(R.id.et_syq);
		et_cp = (EditText)findViewById(R.id.et_cp);
		
		et_yysj1 = (EditText)findViewById(R.id.et_yysj1);
		// With no input type, the keyboard doesn't edit this field and its text comes only from
		// the date picker.
		et_yysj1.setInputType(InputType.TYPE_NULL);
		
		et_yysj2 = (EditText)findViewById(R.id.et_yysj2);
		et_yysj2.setInputType(InputType.TYPE_NULL);
		
		et_yysj3 = (EditText)findViewById(R.id.et_yysj3);
		et_yysj3.setInputType(InputType.TYPE_NULL);
		
		et_yysl = (EditText)findViewById(R.id.et_yysl);
		
		sp_ghdw = (Spinner) findViewById(R.id.sp_ghdw);//施药方式
		
		et_xgms = (EditText)findViewById(R.id.et_xgms);
		et_ztpj = (EditText)findViewById(R.id.et_ztpj);
		
		//选择作物类型
		btn_choice=(Button)findViewById(R.id.btn_choice);
	}
	/** 初始化监听器*/
	private void initListener() {
		btn_choice.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		
		et_yysj1.setOnClickListener(this);
		// The first tap on a field gives it focus and fires this listener; later taps while it is
		// focused fire only onClick, so both paths open the picker.
		et_yysj1.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					yysjcount = 1;
					showDateDialog();
				}
			}
		});
		
		et_yysj2.setOnClickListener(this);
		et_yysj2.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					yysjcount = 2;
					showDateDialog();
				}
			}
		});
		
		et_yysj3.setOnClickListener(this);
		et_yysj3.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					yysjcount = 3;
					showDateDialog();
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initData(){
		spinnerAdapter = new SpinnerAdapter(this);
		sp_ghdw.setAdapter(spinnerAdapter);
		
		// Spinner positions 0 to 3 follow this insertion order, and SaveTestTask turns the
		// selected position back into one of these strings.
		strList.add("喷雾");
		strList.add("撒施");
		strList.add("包衣");
		strList.add("其它");
		spinnerAdapter.resetData(strList);
		//初始化图片控件
		initImg();
	}
	/**
	 * 初始化图片
	 */
	private void initImg() {
		imgpaths.clear();
		lsimg.clear();
		// One shared placeholder drawable marks an empty slot; a filled view gets a new bitmap
		// drawable, so the equals check in imgclk tells the two apart.
		imgdraw = getResources().getDrawable(R.drawable.selecter_tk_photo);
		infla=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgcontainer=(LinearLayout)findViewById(R.id.imgcontainer);
		addImgv();
	}
	/**
	 * 添加图片
	 */
	private void addImgv() {
		// Inflated with no parent, so the layout params are set by hand: 120 by 120 pixels with
		// 10-pixel side margins.
		ImageView imgv=(ImageView)infla.inflate(R.layout.imgv, null);
		lsimg.add(imgv);
		imgv.setOnClickListener(imgclk);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(120,120);
		lp.setMargins(10, 0, 10, 0);
		imgv.setLayoutParams(lp);
		imgv.setImageDrawable(imgdraw);
		imgcontainer.addView(imgv);
	}

	/**
	 * 选择图片或拍照
	 */
	View.OnClickListener imgclk=new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			// Remembered so setImgview knows which slot to fill once the camera or gallery
			// returns.
			curimgv=(ImageView)v;
			// An empty slot opens the gallery-or-camera choice, and a filled slot opens the image
			// viewer.
			if (curimgv.getDrawable().equals(imgdraw)) {
				final ChoicePhotoDialog cpd=new ChoicePhotoDialog(Zbzs_Sysf_Fb.this);
				cpd.setPositiveButton(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The destination file is chosen before leaving the screen; a gallery pick
						// is later copied here, and the camera writes straight to it.
						curimgpath=CommonClass.getPhotoPath()+File.separator+getImgname(v);
						uri=Uri.fromFile(new File(curimgpath));
						Intent intent=new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent,CHECKPHOTO);
						cpd.dismiss();
					}
				});
				cpd.setNegativeButton(new OnClickListener() {
					@Override
					public void onClick(View view) {
						cpd.dismiss();
						curimgpath=CommonClass.getPhotoPath()+File.separator+getImgname(v);
						uri=Uri.fromFile(new File(curimgpath));
						CommonMethod_1.cameraMethod(Zbzs_Sysf_Fb.this, TAKEPHOTO, curimgpath);
					}
				});
				cpd.show();
			} else {
				// Finds the position of the tapped view; because filled views come first, the same
				// index in imgpaths holds its photo. The viewer is started with request code 2.
				int cn=0;
				for (int i = 0; i < lsimg.size(); i++) {
				    if (lsimg.get(i)==v) {
						cn=i;
					}
				}
				Intent intent=new Intent(Zbzs_Sysf_Fb.this, ImageActivity.class);
				intent.putExtra("path", imgpaths.get(cn));
				startActivityForResult(intent, 2);
			}
		}
	};
	private ImageView curimgv;
	private String curimgpath;
	private Uri uri;
	
	/**
	 * 拍照或相册返回后为图片控件设定路径
	 */
	private void setImgview() {
		// The path is recorded before decoding, so it stays attached even if the thumbnail cannot
		// be decoded.
		imgpaths.add(curimgpath);
		try {
			FileInputStream inputStream = new FileInputStream(uri.getPath());
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			// The decoder rounds this down to a power of two, 32, so a 3200 by 2400 photo decodes
			// to a 100 by 75 thumbnail.
			options.inSampleSize = 40;
			Bitmap bitmap=BitmapFactory.decodeStream(
					new BufferedInputStream(inputStream), null, options);
			curimgv.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Caps the row at ten image views, and once ten exist no new placeholder is added.
		if (lsimg.size()<10) {
			addImgv();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the placeholder stays empty and nothing is
		// added to imgpaths.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case TAKEPHOTO:
				setImgview();
				break;
			case CHECKPHOTO:
				try {
					Uri uri=data.getData();
					String path="";
					// A path that already names a .jpg file is used as it is; otherwise the file
					// path is looked up from the MediaStore DATA column.
					if (uri.getPath().contains(".jpg")) {
						path=uri.getPath();
					} else {
						String[] proj= {MediaStore.Images.Media.DATA};
						Cursor cursor=getContentResolver().query(uri, proj, null, null, null);
						cursor.moveToFirst();
						int column_index=cursor.getColumnIndex(proj[0]);
						path=cursor.getString(column_index);
						cursor.close();
					}
					// The picked file is copied to curimgpath, so setImgview decodes the copy
					// through the field uri rather than the local uri declared above.
					File sp=new File(path);
					File target=new File(curimgpath);
					fileChannelCopy(sp, target);
					choiceImages.add(curimgpath);
					setImgview();
				} catch (Exception e) {
					e.printStackTrace();
					ShowDialog.showToast(this, "未获取照片");
				}
				break;
			case 2:
				// The viewer returns the path of the photo to remove, and its view and path
				// entries are dropped.
				String path=data.getStringExtra("path");
				if (choiceImages.contains(path)) {
					choiceImages.remove(path);
				}
				updateImgs(path);
				break;
			case 5:
				// Builds the crop from the id and name extras that the chooser returns under
				// request code 5.
				cropInfo=new CropInfo();
				cropInfo.ID=data.getStringExtra("id");
				cropInfo.Name=data.getStringExtra("name");
				tv_zwlx.setText(cropInfo.Name);
				break;
			}
		}
	}
	
	/**
	 * 移除imgview 控件
	 * @param path  图片的全路径
	 */
	private void updateImgs(String path) {
		// getImgname never hands out a name already in imgpaths, so one entry matches. The same
		// index is removed from both lists to keep them aligned.
		for (int i = 0; i < imgpaths.size(); i++) {
			if (imgpaths.get(i).equals(path)) {
				imgcontainer.removeView(lsimg.get(i));
				lsimg.remove(i);
				imgpaths.remove(i);
			}
		}
	}
	
	/**
	 * 将imgview 控件 转换为 图片名
	 * @param view 控件
	 * @return 图片名
	 */
	private String getImgname(View view) {
		// cc is the lowest number from 1 to 10 whose imgN.jpg path is not already in imgpaths,
		// and 0 if all are taken. Numbers 1 to 10 map to img1.jpg through img10.jpg. Any other
		// value gives an empty name, and the path then ends in the separator.
		int cc=0;
		// For example, with img1.jpg and img3.jpg already attached, cc ends at 2 and the new photo
		// is named img2.jpg.
		for (int i = 10; i >= 1; i--) {
			if (!imgpaths.contains(CommonClass.getPhotoPath()+File.separator+"img"+i+".jpg")) {
				cc=i;
			}
		}
		String str="";
		switch (cc) {
		case 1:
			str="img1.jpg";
			break;
		case 2:
			str="img2.jpg";
			break;
		case 3:
			str="img3.jpg";
			break;
		case 4:
			str="img4.jpg";
			break;
		case 5:
			str="img5.jpg";
			break;
		case 6:
			str="img6.jpg";
			break;
		case 7:
			str="img7.jpg";
			break;
		case 8:
			str="img8.jpg";
			break;
		case 9:
			str="img9.jpg";
			break;
		case 10:
			str="img10.jpg";
			break;
		}
		return str;
	}
	
	@Override
	public void onClick(View v) {
		// The views are distinct, so at most one of these checks matches per click.
		if (v==btn_choice) {
			startActivityForResult(new Intent(this,Zbzs_Zw_Choice.class), 5);
		}
		if (v==btn_save) {
			uploadData();
		}
		if (v==et_yysj1) {
			yysjcount=1;
			showDateDialog();
		}
		if (v==et_yysj2) {
			yysjcount=2;
			showDateDialog();
		}
		if (v==et_yysj3) {
			yysjcount=3;
			showDateDialog();
		}
	}
	
	
	private String choiceType="0";
	/** 修改待发布的试验示范时为它的ID，新发布时为空 */
	String testId;
	
	/**
	 * The checks run in order (crop, then control target, then effect description), and only the
	 * first failure is shown.
	 */
	private void uploadData() {
		if (cropInfo==null) {
			ShowDialog.showToast(Zbzs_Sysf_Fb.this, "请选择作物类型");
		} else if (CommonMethod_1.getStrFrEdit(et_fzdx).equals("")) {
			ShowDialog.showToast(Zbzs_Sysf_Fb.this, "防治对象不能为空");
		} else if (CommonMethod_1.getStrFrEdit(et_xgms).equals("")) {
			ShowDialog.showToast(Zbzs_Sysf_Fb.this, "效果描述不能为空");
		} else {
			
			final MyAlertDialog dialog=new MyAlertDialog(this);
			dialog.setMessage("提示：存为待发布只有您自己可见，您可以在发布记录中修改和发布");
			dialog.setPositiveButton("现在发布", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sent as the issubmit flag: "1" publishes now and "0" saves a draft.
					choiceType = "1";
					// An AsyncTask instance can run only once, so each choice creates a new one.
					// saveTask is kept so the loading dialog can cancel it.
					saveTask=new SaveTestTask();
					saveTask.execute();					
				}
			});
			dialog.setNegativeButton("存为待发布", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					choiceType = "0";
					saveTask=new SaveTestTask();
					saveTask.execute();					
				}
			});
			dialog.show();			
		}
	}
	
	/**
	 * The picker starts at the date already in the target field, or at the current date when that
	 * field is empty.
	 */
	private void showDateDialog() {
		Date date = null;
		String strCurDate = AAADateUtil.getDate();
		String strDate1 = CommonMethod_1.getStrFrEdit(et_yysj1);
		String strDate2 = CommonMethod_1.getStrFrEdit(et_yysj2);
		String strDate3 = CommonMethod_1.getStrFrEdit(et_yysj3);
		
		if(yysjcount == 1 && !strDate1.equals("")){
			date = AAADateUtil.getShotDateFromStr(strDate1);
		}else if (yysjcount == 2 && !strDate2.equals("")) {
			date = AAADateUtil.getShotDateFromStr(strDate2);
		}else if (yysjcount == 3 && !strDate3.equals("")) {
			date = AAADateUtil.getShotDateFromStr(strDate3);
		}else {
			date = AAADateUtil.getShotDateFromStr(strCurDate);
		}
		
		dateAndTime.setTime(date);
		// Calendar and DatePicker both count months from 0, so the month is passed through without
		// adjustment.
		new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis, dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	DatePickerDialog.OnDateSetListener gbdateLis= new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String strRet = fmtDateAndTime.format(dateAndTime.getTime());
			strRet = strRet.substring(0, 10);
			if (yysjcount ==1) {
				et_yysj1.setText(strRet);
			}else if (yysjcount ==2) {
				et_yysj2.setText(strRet);
			}else if (yysjcount ==3) {
				et_yysj3.setText(strRet);
			}
		}
	};
	
	/**
	 * Copies the whole source file through channels. I/O errors are printed, not thrown, so the
	 * caller carries on and decodes whatever the target holds.
	 */
	public void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(s);
            fo = new FileOutputStream(t);
            in = fi.getChannel();//得到对应的文件通道
            out = fo.getChannel();//得到对应的文件通道
            in.transferTo(0, in.size(), out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fi.close();
                in.close();
                fo.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	SaveTestTask saveTask;	
	/**
	 * Runs the save request off the UI thread. The progress dialog opens before it, and the result
	 * is shown after it.
	 */
	class SaveTestTask extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... requests) {
			
			// The account id comes from the login response stored as JSON under the key
			// "Login_Resp".
			UserInfo userInfo = gson.fromJson(CommonMethod_Share.getFrShare(Zbzs_Sysf_Fb.this, "Login_Resp"), UserInfo.class);
			MessageRequest request=new MessageRequest("ZBZS/Test.asmx/SaveTest");
			request.add("userid",CommonMethod_Share.getUserId(Zbzs_Sysf_Fb.this));
			request.add("issubmit", choiceType);//是否提交标志
			request.add("accountid", userInfo.AccountID);
			TestInfo testInfo=new TestInfo();
			// testId is null for a new record; when set, it identifies an existing draft to
			// update.
			testInfo.ID=testId;
			testInfo.CropName=cropInfo.Name;
			testInfo.CropId=cropInfo.ID;
			testInfo.FZDX = CommonMethod_1.getStrFrEdit(et_fzdx);
			testInfo.DD = CommonMethod_1.getStrFrEdit(et_dd);
			testInfo.SYQ = CommonMethod_1.getStrFrEdit(et_syq);
			testInfo.CP =CommonMethod_1.getStrFrEdit(et_cp);
			testInfo.YYSJ_1 =CommonMethod_1.getStrFrEdit(et_yysj1);
			testInfo.YYSJ_2 = CommonMethod_1.getStrFrEdit(et_yysj2);
			testInfo.YYSJ_3 = CommonMethod_1.getStrFrEdit(et_yysj3);
			testInfo.YYYSL=CommonMethod_1.getStrFrEdit(et_yysl);
			testInfo.SYFS=strList.get(sp_ghdw.getSelectedItemPosition());
			testInfo.XGMS=CommonMethod_1.getStrFrEdit(et_xgms);
			testInfo.ZTPJ=CommonMethod_1.getStrFrEdit(et_ztpj);
			
			// Paths whose file no longer exists are skipped, and each remaining photo is sent as a
			// Base64 string in ImgList.
			for (String imgpath: imgpaths) {
				if (CommonMethod_1.isFileExist(imgpath)) {
					testInfo.ImgList.add(Base64.encode(CommonMethod_1.readImage(imgpath,
							Zbzs_Sysf_Fb.this)));
				}
			}
			
			request.add("jsonInfo", gson.toJson(testInfo));
			try {
				// Any failure in the request returns null, which onPostExecute reports as a
				// timeout.
				return MyHttpReq.GetReturnMsg(request, Zbzs_Sysf_Fb.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse response) {
			try {
				progressDialog.dismiss();
				if (null == response) {
					ShowDialog.showAlert(Zbzs_Sysf_Fb.this, "访问超时！请重试！");
				}else {
					// Only the exact string "true" counts as success. Confirming the success
					// dialog closes this screen, and any other result shows the server's message.
					if (response.success.equals("true")) {
						final MyAlertDialog mad=new MyAlertDialog(Zbzs_Sysf_Fb.this);
						mad.setMessage("提交成功");
						mad.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
								mad.dismiss();
							}
						});
						mad.show();
					}else {
						ShowDialog.showAlert(Zbzs_Sysf_Fb.this, response.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancelling the loading dialog cancels the task. After cancel, AsyncTask calls
				// onCancelled instead of onPostExecute, so no result dialog appears.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						saveTask.cancel(true);
					}
				});
				progressDialog.setMsg("正在提交数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
