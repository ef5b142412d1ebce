/*
 * Shows one image in a white screen that the user can drag with one finger and pinch-zoom with
 * two. The image source is chosen from intent extras: a URL downloaded in the background, a second
 * URL whose image can be deleted on the server, a local file path loaded by ZoomLoadTask, or a
 * Base64 string decoded inline. setImage fits each bitmap to the screen and records the fitted
 * size, and the touch listener uses that size as the smallest size a pinch can leave behind. The
 * title-bar button depends on the chosen source, and the URL case can also page through a JSON
 * list of URLs. All three tasks share one progressDialog field, which each onPreExecute replaces.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.MyBase64;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ImageActivity extends ActivityBase {
	ImageView image;
	/**
	 * Stays null until setImage runs, and the touch listener ignores every event until then.
	 */
	private Matrix matrix;
	private Matrix savedMatrix = new Matrix();
	/**
	 * oldDist is the finger spacing at the second finger-down; scale is the last pinch ratio,
	 * relative to savedMatrix rather than to the fitted size.
	 */
	private float oldDist, scale;
	private static final int NONE = 0;
	/** 拖动 */
	private static final int DRAG = 1;
	/** 缩放 */
	private static final int ZOOM = 2;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Set only after a zoom move has been applied, so releasing a plain drag skips the
	 * minimum-size check.
	 */
	private boolean isFirst = false;
	/**
	 * tempWidth/tempHeight follow the displayed size through pinches; imageWidth/imageHeight keep
	 * the fitted size from setImage as the floor.
	 */
	private float tempWidth, tempHeight, imageWidth, imageHeight;
	String imgPath;
	DownImg down;
	private ZoomLoadTask zoomTask;
	private String path;
	private DeleteTask mtDelete;
	/**
	 * Index into the paged image list, bounded by its first and last entries.
	 */
	private int curposi;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout l = new LinearLayout(this);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		l.setLayoutParams(p);
		l.setBackgroundColor(Color.WHITE);
		image = new ImageView(this);
		image.setLayoutParams(p);
		image.setScaleType(ImageView.ScaleType.MATRIX);
		// Missing extras become empty strings so the equals checks below never see null.
		imgPath = getIntent().getStringExtra("bitmap") == null ? "" : getIntent()
				.getStringExtra("bitmap");
		String imgPath2 = getIntent().getStringExtra("bitmap2") == null ? "" : getIntent()
				.getStringExtra("bitmap2");
		path = getIntent().getStringExtra("path");
		String photo = getIntent().getStringExtra("photo");
		path = path == null ? "" : path;
		photo = photo == null ? "" : photo;
		// Order of precedence is bitmap, bitmap2, then photo, then path: if both path and photo
		// are given, the final branch decodes photo and path is not loaded.
		if (!imgPath.equals("")) {
			down = new DownImg();
			down.execute(imgPath);
		} else if (!imgPath2.equals("")) {
			down = new DownImg();
			down.execute(imgPath2);
		} else if (path.equals("") && photo.equals("")) {
			ShowDialog.showToast(ImageActivity.this, "图片加载失败!");
		} else if (photo.equals("")) {
			zoomTask = new ZoomLoadTask();
			zoomTask.execute(path);
		} else {
			try {
				// Any decode failure, including bad Base64 or a null bitmap reaching setImage,
				// ends in the failure toast.
				byte[] b = MyBase64.toDecode(photo);
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
				setImage(bmp);
			} catch (Exception e) {
				e.printStackTrace();
				ShowDialog.showToast(ImageActivity.this, "图片加载失败!");
			}
		}
		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				if (matrix == null) {
					return true;
				}
				// Masking strips the pointer index so second-finger down and up events match their
				// cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Baseline for the drag, so each move can be computed from the start point.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					// Example: fitted 400x300, pinch scale 0.5 gives 200x150; that is smaller, so
					// postScale(2, 2) about the pinch midpoint restores 400x300.
					if (isFirst) {
						tempWidth = tempWidth * scale;// 临时缩放图片大小
						tempHeight = tempHeight * scale;// 临时缩放图片大小
						if (tempWidth < imageWidth || tempHeight < imageHeight) {// 当图片缩放比初始缩放还小的时候
							float w = (float) imageWidth / tempWidth;
							float h = (float) imageHeight / tempHeight;
							matrix.postScale(w, h, mid.x, mid.y);
							tempWidth = imageWidth;
							tempHeight = imageHeight;
						}
					}
					isFirst = false;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Spacing under 10 pixels is ignored, which keeps oldDist from being a
					// near-zero divisor.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {// 移动事件
						// Resetting to the saved matrix applies the total offset since
						// finger-down, instead of adding up per-move offsets.
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x,
								event.getY() - start.y);// 移动
					} else if (mode == ZOOM) {// 放大事件
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							scale = newDist / oldDist;// 算出要缩放的比例
							matrix.postScale(scale, scale, mid.x, mid.y);// 临时缩放
							isFirst = true;
						}
					}
				}
				view.setImageMatrix(matrix);
				return true;
			}

			// Uses pointers 0 and 1, and is reached only from zoom paths where a second pointer
			// exists.
			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return (float) Math.sqrt(x * x + y * y);
			}

			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});
		l.addView(image);
		// The custom title feature must be requested before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(l);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		final TextView textViewTitleShow = (TextView) findViewById(R.id.tv_title_show);
		textViewTitleShow.setText("照片预览");
		if (!imgPath.equals("")) {
			String posi = getIntent().getStringExtra("posi");
			if (posi != null) {
				textViewTitleShow.setVisibility(View.GONE);
				// The images extra is a JSON string array, and posi is the starting index into it.
				final List<String> images = new Gson().fromJson(getIntent()
						.getStringExtra("images"),
						new TypeToken<List<String>>() {
						}.getType());
				final int count = images.size();
				curposi = Integer.valueOf(posi);
				LinearLayout line_page = (LinearLayout) findViewById(R.id.line_page);
				line_page.setVisibility(View.VISIBLE);
				Button btn_last = (Button) findViewById(R.id.btn_last);
				Button btn_next = (Button) findViewById(R.id.btn_next);
				btn_last.setText("<");// 上一张
				btn_last.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (curposi == 0) {
							ShowDialog.showToast(ImageActivity.this, "已经是第一张");
						} else {
							curposi--;
							down = new DownImg();
							imgPath = images.get(curposi);
							down.execute(imgPath);
						}
					}
				});
				btn_next.setText(">");// 下一张
				btn_next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (curposi == count - 1) {
							ShowDialog.showToast(ImageActivity.this, "已经是最后一张");
						} else {
							curposi++;
							down = new DownImg();
							imgPath = images.get(curposi);
							down.execute(imgPath);
						}
					}
				});
			}
			Button btn = (Button) CommonMethod_1.initButtonTitle(this);
			btn.setText("原图");
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String tmp = new String(imgPath);
					down = new DownImg();
					String img = tmp.substring(0, tmp.length() - 4) + "_s"
							+ tmp.substring(tmp.length() - 4);
					down.execute(img);
				}
			});
		} else if (!imgPath2.equals("")) {
			// 删除按钮：删除服务器上的检验图片
			Button btn = (Button) CommonMethod_1.initButtonTitle(this);
			btn.setText("删除");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MyAlertDialog mad = new MyAlertDialog(
							ImageActivity.this);
					mad.setMessage("您确定要删除这张图片吗？");
					mad.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mtDelete = new DeleteTask();
							mtDelete.execute();
							mad.dismiss();
						}
					});
					mad.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mad.dismiss();
						}
					});
					mad.show();
				}
			});
		} else if (!path.equals("")
				&& getIntent().getStringExtra("kq") == null) {
			Button btn = (Button) CommonMethod_1.initButtonTitle(this);
			btn.setText("删除");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MyAlertDialog mad = new MyAlertDialog(
							ImageActivity.this);
					mad.setMessage("您确定要删除这张图片吗？");
					mad.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								// Nothing is deleted here; the path goes back to the caller with
								// RESULT_OK.
								intent.putExtra("path", path);
								setResult(RESULT_OK, intent);
								finish();
								mad.dismiss();
							} catch (Exception e) {
							}
						}
					});
					mad.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mad.dismiss();
						}
					});
					mad.show();
				}
			});
		} else {
			// Sources with no action button get the plain title.
			CommonMethod_1.initTitle(ImageActivity.this);
		}
		// Registers with the shared ScreenManager activity stack.
		ScreenManager.getScreenManager().pushActivity(this);
	}

	private void setImage(Bitmap resizedBitmap) {
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		// 150 pixels of height are held back from the fitting area.
		int dh = currentDisplay.getHeight() - 150;
		float scale;
		// Example: a 1080x1920 display gives dh 1770; a 2000x1000 bitmap gives scale1 864/2000 =
		// 0.432 and scale2 1416/1000 = 1.416, so the smaller value 0.432 wins and the image fits
		// at 864x432.
		float scale1 = (float) dw * 4 / 5
				/ (float) resizedBitmap.getWidth();
		float scale2 = (float) dh * 4 / 5
				/ (float) resizedBitmap.getHeight();
		if (scale1 < scale2) {// 保证缩放后的图片不会大于手机屏幕的80%
			scale = scale1;
		} else {
			scale = scale2;
		}
		// The fitted size is the floor a pinch springs back to.
		imageWidth = tempWidth = resizedBitmap.getWidth() * scale;
		imageHeight = tempHeight = resizedBitmap.getHeight() * scale;
		// Continuing the example, mx = (1080-864)/2 = 108 centres horizontally, and my =
		// (1770-432)/2 = 669 is applied halved as 334.5, so the image sits above vertical centre.
		float mx = (dw - resizedBitmap.getWidth() * scale) / 2;
		float my = (dh - resizedBitmap.getHeight() * scale) / 2;
		// A fresh matrix drops any pan or zoom from the previous image when paging.
		matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(mx, my / 2);
		image.setImageMatrix(matrix);
		image.setImageBitmap(resizedBitmap);
	}

	private class DownImg extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... arg0) {
			// Only the first URL argument is used; a null result is reported in onPostExecute.
			return CommonMethod_1.loadImageFromUrl(arg0[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// A dismiss failure is caught so the result is still shown.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				setImage(result);
			}else{
				ShowDialog.showAlert(ImageActivity.this, "未获取到图片");
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(ImageActivity.this);
				progressDialog.setMsg("正在加载图片...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 删除图片
	private class DeleteTask extends
			AsyncTask<String, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(String... arg0) {
			// The account id comes from the login response JSON stored in shared preferences under
			// Login_Resp.
			UserInfo user = new Gson().fromJson(
					CommonMethod_Share.getFrShare(ImageActivity.this,
							"Login_Resp"), UserInfo.class);
			MessageRequest request = new MessageRequest(
					"ZBZS/Test.asmx/DeleteTestImage");
			request.add("userid", CommonMethod_Share.getUserId(ImageActivity.this));
			// testid and attrid come from the id2 and bitmapid2 intent extras.
			request.add("testid", getIntent().getStringExtra("id2"));
			request.add("accountid", user.AccountID);
			request.add("attrid",
					getIntent().getStringExtra("bitmapid2"));
			// 以上是生成请求报文
			try {
				// Any exception becomes null, which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(request, ImageActivity.this);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(ImageActivity.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					final MyAlertDialog mad = new MyAlertDialog(
							ImageActivity.this);
					mad.setMessage("删除成功");
					mad.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Returning the original intent with RESULT_OK hands its extras back
							// to the caller.
							setResult(RESULT_OK, getIntent());
							finish();
							mad.dismiss();
						}
					});
					mad.show();
				} else {
					ShowDialog.showAlert(ImageActivity.this, "删除失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(ImageActivity.this);
				progressDialog.setMsg("正在删除图片...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 本地压缩图片
	private class ZoomLoadTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... arg0) {
			// The file at the same path is decoded after zoomPhoto runs on it; decodeFile returns
			// null if it cannot be decoded.
			CommonMethod_1.zoomPhoto(arg0[0], ImageActivity.this);
			Bitmap bmp = BitmapFactory.decodeFile(arg0[0]);
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				setImage(result);
			} else {
				ShowDialog.showAlert(ImageActivity.this, "未获取到图片");
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(ImageActivity.this);
				progressDialog.setMsg("正在加载图片...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
