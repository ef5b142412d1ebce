/*
 * A screen for posting a question: the user writes a description, picks a crop type, adds up to
 * ten pictures and submits them to the web service. Picture slots are ImageViews in lsimg, and the
 * paths of the filled ones are kept in the same order in imgpaths. Tapping a blank slot picks a
 * gallery image or takes a photo into a new file, and onActivityResult fills that slot and appends
 * a blank one. Tapping a filled slot opens ImageActivity, whose returned path removes the slot.
 * Submitting checks the inputs, then MTskdcx builds and sends the request off the main thread.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.SpinnerAdapter;
import com.ixvoro.lvyeyuan.dialog.ChoicePhotoDialog;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CropInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.QSInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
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
import java.util.List;
import java.util.Locale;

import org.kobjects.base64.Base64;

public class Zbzs_Jszx_Zx extends ActivityBase implements View.OnClickListener {

	private Gson gson;
	private LoadingDialog progressDialog;
	private TextView tv_zwlx;
	private EditText et_wtms;
	private EditText et_lxdh;

	DateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd");
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Request codes for the camera and the gallery; the crop picker and the image viewer use the
	 * literals 5 and 2 in onActivityResult.
	 */
	public final static int TAKEPHOTO = 1;
	public final static int CHECKPHOTO = 9;

	/**
	 * File Uri of curimgpath, set before the camera or gallery is launched; setImgview decodes the
	 * thumbnail from its path.
	 */
	private Uri uri = null;
	/**
	 * Placeholder drawable; imgclk tells a blank slot from a filled one by comparing against this
	 * exact instance, so every new slot must get this same object.
	 */
	private Drawable imgdraw;
	private ImageView currentImageView;
	private LinearLayout imgcontainer;
	private LayoutInflater infla;
	/**
	 * Holds every slot including the trailing blank one, while imgpaths holds only filled ones, so
	 * filled slot i in lsimg matches imgpaths entry i.
	 */
	private List<ImageView> lsimg = new ArrayList<ImageView>();
	private String curimgpath;
	private List<String> imgpaths = new ArrayList<String>();
	/**
	 * Stays null until Zbzs_Zw_Choice returns, and uploadData refuses to submit while it is null.
	 */
	public CropInfo cropInfo;
	Button btn_choice;
	Button btn_save;
	SpinnerAdapter spinnerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zbzs_jszx_zx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("咨询发布");
		btn_save = CommonMethod_1.initButtonTitle(this);
		btn_save.setText("提交");

		// Order matters: initListener and initData use views that initView looks up, and the task
		// needs gson and progressDialog from initVariable.
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		tv_zwlx = (TextView) findViewById(R.id.tv_zwlx);
		et_wtms = (EditText) findViewById(R.id.et_wtms);
		et_lxdh = (EditText) findViewById(R.id.et_lxdh);
		btn_choice = (Button) findViewById(R.id.btn_choice);
	}

	private void initListener() {
		btn_choice.setOnClickListener(this);
		btn_save.setOnClickListener(this);

	}

	private void initData() {
		et_lxdh.setText(CommonMethod_Share.getLoginName(this));
		initImg();
	}

	/**
	 * Clears both lists before adding the first blank slot, so the slots and the paths start out
	 * aligned.
	 */
	private void initImg() {
		imgpaths.clear();
		lsimg.clear();
		imgdraw = getResources().getDrawable(R.drawable.selecter_tk_photo);
		infla = (LayoutInflater) Zbzs_Jszx_Zx.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		imgcontainer = (LinearLayout) this.findViewById(R.id.imgcontainer);
		addImgv();
	}

	private void addImgv() {
		ImageView imgv = (ImageView) infla.inflate(R.layout.imgv, null);
		lsimg.add(imgv);
		imgv.setOnClickListener(imgclk);
		// The sizes are in pixels: 120 by 120, with 10 pixels on the left and right.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
		lp.setMargins(10, 0, 10, 0);
		imgv.setLayoutParams(lp);
		imgv.setImageDrawable(imgdraw);
		imgcontainer.addView(imgv);
	}

	/**
	 * Static, so it is shared by every instance of this screen; gallery copies are added here and
	 * removed when the viewer returns their path.
	 */
	public static List<String> choiceImages = new ArrayList<String>();

	/**
	 * Drops the slot and the path that share the index of the matching path, keeping the two lists
	 * aligned.
	 */
	private void updateImgs(String path) {
		for (int i = 0; i < imgpaths.size(); i++) {
			if (imgpaths.get(i).equals(path)) {
				imgcontainer.removeView(lsimg.get(i));
				lsimg.remove(i);
				imgpaths.remove(i);
			}
		}
	}

	public static int getFileSize(String path) {
		File file = new File(path);
		// Whole kilobytes, truncated: a 2500-byte file gives 2.
		return (int) (file.length() / 1024);
	}

	/**
	 * The first decode only reads the bounds; the second decodes at 1/inSampleSize and writes the
	 * result back over the same file as JPEG at quality 100, so 0 is treated as 2 and a 4000x3000
	 * image becomes 2000x1500.
	 */
	public static void compressImg(String path, int inSampleSize) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		@SuppressWarnings("unused")
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
		newOpts.inJustDecodeBounds = false;
		if (inSampleSize == 0) {
			inSampleSize = 2;
		}
		newOpts.inSampleSize = inSampleSize;
		bitmap = BitmapFactory.decodeFile(path, newOpts);
		File file = new File(path);
		try {
			// Opening the stream empties the original file, so from here on the decoded bitmap is
			// the only copy of the picture.
			FileOutputStream fos = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {

				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
 
	}

	/**
	 * Marks curimgpath as filled, shows a small thumbnail in the tapped slot, and appends the next
	 * blank slot.
	 */
	private void setImgview() {
		imgpaths.add(curimgpath);
		try {
			FileInputStream fis = new FileInputStream(uri.getPath());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoder rounds this down to a power of two, 32, so a 4000x3000 photo decodes to
			// about 125x93, close to the 120-pixel slot.
			options.inSampleSize = 40;
			Bitmap bitmap = BitmapFactory.decodeStream(
					new BufferedInputStream(fis), null, options);
			currentImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cap is ten slots: once the tenth slot is filled, no blank slot follows it.
		if (lsimg.size() < 10) {
			addImgv();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing; the slot stays blank and the next tap sets a new
		// curimgpath.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera has already written the photo to curimgpath.
			case TAKEPHOTO:
				setImgview();
				break;
			case CHECKPHOTO:
				try {
					Uri selectedUri = data.getData();
					String imgPath = "";
					// A path that contains ".jpg" is used directly as a file path; anything else
					// is resolved through the MediaStore DATA column.
					if (selectedUri.getPath().contains(".jpg")) {
						imgPath = selectedUri.getPath();
					} else {
						String[] projection = { MediaColumns.DATA };
						Cursor cursor = this.getContentResolver().query(selectedUri,
								projection, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(projection[0]);
						imgPath = cursor.getString(columnIndex);
						cursor.close();
					}
					File sourceFile = new File(imgPath);
					File targetFile = new File(curimgpath);
					// Copies the chosen image to curimgpath, because setImgview reads from uri and
					// the upload reads imgpaths, and both point to that file.
					fileChannelCopy(sourceFile, targetFile);
					choiceImages.add(curimgpath);
					setImgview();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a null intent or cursor, ends here before setImgview,
					// so no path is recorded and the slot stays blank.
					ShowDialog.showToast(this, "未获取照片");
				}
				break;
			// The crop picker returns the id and name; cropInfo is what makes submitting possible.
			case 5:
				cropInfo = new CropInfo();
				cropInfo.ID = data.getStringExtra("id");
				cropInfo.Name = data.getStringExtra("name");
				tv_zwlx.setText(cropInfo.Name);
				break;
			// The image viewer returns the path of the picture to drop.
			case 2:
				String path = data.getStringExtra("path");
				if (choiceImages.contains(path)) {
					choiceImages.remove(path);
				}
				updateImgs(path);
				break;
			}
		}
	}

	/**
	 * Copies the whole of s over t through transferTo from position 0; IO errors are printed, not
	 * thrown, so the caller carries on.
	 */
	public void fileChannelCopy(File s, File t) {

		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(s);
			fo = new FileOutputStream(t);
			in = fi.getChannel();
			out = fo.getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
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

	/**
	 * A new file name for a picture in a slot: the current time and the slot's 1-based position in
	 * lsimg, for example "1718000000000img3.jpg" for the third slot, so a later picture never
	 * takes the file of one still shown.
	 */
	private String getImgname(View v) {
		String imgfile = "";
		int index = 0;
		// The 1-based position of v among the slots; if v is not in lsimg it stays 0, and the name
		// is just the timestamp.
		for (int i = 1; i <= lsimg.size(); i++) {
			if (lsimg.get(i - 1) == v) {
				index = i;
			}
		}
		switch (index) {
		case 1:
			imgfile = "img1.jpg";
			break;
		case 2:
			imgfile = "img2.jpg";
			break;
		case 3:
			imgfile = "img3.jpg";
			break;
		case 4:
			imgfile = "img4.jpg";
			break;
		case 5:
			imgfile = "img5.jpg";
			break;
		case 6:
			imgfile = "img6.jpg";
			break;
		case 7:
			imgfile = "img7.jpg";
			break;
		case 8:
			imgfile = "img8.jpg";
			break;
		case 9:
			imgfile = "img9.jpg";
			break;
		case 10:
			imgfile = "img10.jpg";
			break;
		}
		return System.currentTimeMillis() + imgfile;
	}

	View.OnClickListener imgclk = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			currentImageView = (ImageView) v;
			// Only the placeholder instance counts as blank; any other drawable means the slot
			// holds a picture.
			if (currentImageView.getDrawable().equals(imgdraw)) {

				final ChoicePhotoDialog cpd = new ChoicePhotoDialog(
						Zbzs_Jszx_Zx.this);
				cpd.setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v1) {
						// The target file is fixed before the gallery opens; the chosen image is
						// copied into it in onActivityResult.
						curimgpath = CommonClass.getPhotoPath() + File.separator
								+ getImgname(v);
						uri = Uri.fromFile(new File(curimgpath));
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, CHECKPHOTO);
						cpd.dismiss();
					}
				});

				cpd.setNegativeButton(new View.OnClickListener() {

					@Override
					public void onClick(View v2) {
						cpd.dismiss();
						// The camera is told to write straight to this path.
						curimgpath = CommonClass.getPhotoPath() + File.separator
								+ getImgname(v);
						uri = Uri.fromFile(new File(curimgpath));
						CommonMethod_1.cameraMethod(Zbzs_Jszx_Zx.this,
								TAKEPHOTO, curimgpath);
					}
				});
				cpd.show();
			} else {
				// 查看大图
				int index = 0;
				// Filled slots come before the trailing blank one, so a filled slot's index in
				// lsimg is a valid index into imgpaths.
				for (int i = 0; i < lsimg.size(); i++) {
					if (lsimg.get(i) == v) {
						index = i;
					}
				}
				Intent intent = new Intent(Zbzs_Jszx_Zx.this,
						ImageActivity.class);
				intent.putExtra("path", imgpaths.get(index));
				startActivityForResult(intent, 2);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == btn_choice) {
			startActivityForResult(new Intent(this, Zbzs_Zw_Choice.class), 5);
		}
		if (v == btn_save) {
			uploadData();
		}
	}

	/**
	 * The description must not be empty and a crop must be chosen; the phone field is not checked.
	 */
	private void uploadData() {
		String question = CommonMethod_1.getStrFrEdit(et_wtms);
		if (question.equals("")) {
			ShowDialog.showToast(this, "问题描述不能为空");
			return;
		}
		if (cropInfo == null) {
			ShowDialog.showToast(this, "请选择作物类型");
			return;
		}
		mTskdcx = new MTskdcx();
		mTskdcx.execute();
	}

	MTskdcx mTskdcx;

	class MTskdcx extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// The saved login response is parsed to get the account id; the user id comes from its
			// own stored value.
			String AccountJson = CommonMethod_Share.getFrShare(
					Zbzs_Jszx_Zx.this, "Login_Resp");
			UserInfo userInfo = gson.fromJson(AccountJson, UserInfo.class);
			MessageRequest req = new MessageRequest("ZBZS/QA.asmx/SaveQuestion");
			req.add("userid",
					CommonMethod_Share.getUserId(Zbzs_Jszx_Zx.this));
			req.add("accountid", userInfo.AccountID);

			QSInfo qs = new QSInfo();
			qs.CropName = cropInfo.Name;
			qs.CropID = cropInfo.ID;
			qs.Question = CommonMethod_1.getStrFrEdit(et_wtms);
			qs.AskUserTel = CommonMethod_1.getStrFrEdit(et_lxdh);
			// Files that no longer exist are skipped; each remaining picture is read,
			// Base64-encoded and added to ImgList in slot order.
			for (String imgpath : imgpaths) {
				if (CommonMethod_1.isFileExist(imgpath)) {
					String img = Base64.encode(CommonMethod_1.readImage(imgpath,
							Zbzs_Jszx_Zx.this));
					qs.ImgList.add(img);
				}
			}

			// The whole question, pictures included, goes to the service as one JSON string.
			req.add("jsonInfo", gson.toJson(qs));
			MessageResponse resp;
			try {
				resp = MyHttpReq.GetReturnMsg(req,
						Zbzs_Jszx_Zx.this);
				return resp;
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Zbzs_Jszx_Zx.this, "访问超时！请重试！");
				} else {
					// success is compared as the string "true"; any other value shows the server's
					// message.
					if (result.success.equals("true")) {

						final MyAlertDialog mad = new MyAlertDialog(Zbzs_Jszx_Zx.this);
						mad.setMessage("提交成功");
						mad.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Closing the screen only after the user confirms keeps the
								// success message on screen until then.
								finish();
								mad.dismiss();
							}
						});
						mad.show();
					} else {
						ShowDialog.showAlert(Zbzs_Jszx_Zx.this,
								result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancelling the loading dialog cancels the task, and a cancelled AsyncTask does
				// not run onPostExecute.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mTskdcx.cancel(true);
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
