/*
 * An activity that shows a server-side expense report page in a WebView, with the page chosen by
 * the "type" extra and the "typeurl" extra appended as the query string. A WebChromeClient drives
 * the top progress bar. A WebViewClient shows a loading dialog while a page loads and intercepts
 * each link click. A clicked link is treated as a file: it is opened from the cache folder if a
 * non-empty copy exists, and otherwise DownLoadTask fetches it while a DownLoadDialog shows the
 * percentage. The fields dlt and downLoadingDialog are shared between the client, the task and the
 * dialog's cancel listener.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class Bxdck_web extends ActivityBase {
	private WebView bxd_web;
	private String url = null;
	/**
	 * Query string placed after "?" when the page is loaded.
	 */
	private String typeurl = "";
	/***
	 * 1:出差日志 2:业务费用 3:其他费用 4:出差费用明细
	 */
	private String type;
	private ProgressBar bar;// 进度条
	private LoadingDialog progressDialog;
	private Gson gson;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bxdck_web);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView txt_title_show = (TextView) findViewById(R.id.tv_title_show);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		typeurl = intent.getStringExtra("typeurl");
		// Each type keeps the same MyHttpReq base URL and differs only in the title text and the
		// .aspx page.
		if (type.equals("1")) {
			txt_title_show.setText("出差日志报销单");
			url = MyHttpReq.getHttp_URL() + "/Expenses.aspx";
		} else if (type.equals("2")) {
			txt_title_show.setText("业务费用报销单");
			url = MyHttpReq.getHttp_URL() + "/ExpensesYW.aspx";
		} else if (type.equals("3")) {
			txt_title_show.setText("其他费用报销单");
			url = MyHttpReq.getHttp_URL() + "/ExpensesRC.aspx";
		} else if (type.equals("4")) {
			txt_title_show.setText("出差费用明细表");
			url = MyHttpReq.getHttp_URL() + "/ExpensesByTime.aspx";
		}
		// String.replace swaps every ":87" occurrence in the built URL for ":70".
		url = url.replace(":87", ":70");
		CommonMethod_1.initTitle(this);
		initVariable();
		initView();
		initData();
	}
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	private void initView() {
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		bxd_web = (WebView) findViewById(R.id.bxd_web);
		bxd_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activity和Webview根据加载程度决定进度条的进度大小
				// 当加载到100%的时候 进度条自动消失
				if (progress == 100) {
					bar.setVisibility(View.GONE);
					setResult(RESULT_OK);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}
	/**
	 * 初始化网页要显示的数据
	 */
	private void initData() {
		WebSettings webSettings = bxd_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置内容自动适应屏幕，
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// 初始化缩放按钮
		webSettings.setBuiltInZoomControls(true);
		// On Honeycomb and later, pinch zoom stays on but the on-screen zoom buttons are hidden;
		// older versions go through getControlls instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
		} else {
			getControlls();
		}
		bxd_web.setVerticalScrollBarEnabled(false);// 这两句去掉滚动条
		bxd_web.setHorizontalScrollBarEnabled(false);
		bxd_web.setWebViewClient(new showWebViewClient());
		// Starts at 25 percent scale, together with the wide viewport and overview mode.
		bxd_web.setInitialScale(25);
		// 获取传递过来得要显示的数据的位置。
		bxd_web.loadUrl(url + "?" + typeurl);
	}
	// 监听回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; the activity handles the key only when there is no
		// history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && bxd_web.canGoBack()) {
			bxd_web.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	private void getControlls() {
		try {
			// Looks up getZoomButtonsController by reflection; any exception is only printed.
			Class webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			ZoomButtonsController zoom = (ZoomButtonsController) method
					.invoke(this, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private class showWebViewClient extends WebViewClient {
		/**
		 * 页面开始加载时显示加载框
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog.setMsg("正在获取数据...");
			progressDialog.show();
		}
		/**
		 * 当页面加载结束时执行的方法
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			File file = new File(url);
			String fileName = file.getName();
			if (fileName.length() == 0 || fileName.equals(".")
					|| fileName.equals("..")) {
				return false;
			}
			// A new task is created for each click and stored in the field so the dialog's cancel
			// listener can cancel the current one.
			dlt = new DownLoadTask();
			String filePath = CommonClass.getCacheFilesPath() + File.separator
					+ fileName;
			File fp = new File(filePath);
			// A zero-length cached file counts as a failed earlier download and is fetched again,
			// while a non-empty one is opened without any network access.
			if (fp.exists()) {
				if (fp.length() == 0) {
					fp.delete();
					dlt.execute(url, filePath);
				} else {
					CommonMethod_1.openFile(fp, Bxdck_web.this);
				}
			} else {
				dlt.execute(url, filePath);
			}
			// Returning true stops the WebView from navigating to the link itself.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Closes the dialog opened in onPageStarted.
			progressDialog.dismiss();
		}
	}
	/**
	 * 下载文件
	 */
	DownLoadTask dlt;
	DownLoadDialog downLoadingDialog;
	class DownLoadTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			// params[0] is the link URL and params[1] is the target cache path, as passed by
			// shouldOverrideUrlLoading.
			String path = params[0];// 文件路径
			File fp = new File(params[1]);
			InputStream is = null;
			OutputStream os = null;
			try {
				if (fp.exists() && fp.isFile()) {
					fp.delete();
				}
				fp.createNewFile();
				// Backslashes become forward slashes before the string is parsed as a URL.
				path = path.replace("\\", "/");
				URL url = new URL(path);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				is = con.getInputStream();
				long contentLength = con.getContentLength();
				os = new FileOutputStream(fp);
				byte[] b = new byte[1024 * 4];
				int len = 0, total = 0;
				while ((len = is.read(b)) != -1) {
					os.write(b, 0, len);
					total += len;
					// The percentage is bytes so far over the reported length, e.g. 2048 of 8192
					// bytes gives 25.
					publishProgress((int) (((float) total / contentLength) * 100));
				}
				os.flush();
				return fp;
			} catch (Exception e) {
				// On any failure the partial file is removed and null is returned, which
				// onPostExecute reports as a timeout.
				fp.delete();
			} finally {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(File result) {
			// Runs on the UI thread: null shows the timeout alert, an empty file shows the
			// download-failed alert, and anything else is opened.
			downLoadingDialog.dismiss();
			if (result == null) {
				ShowDialog.showAlert(Bxdck_web.this, "访问超时！请重试！");
			} else if (result.length() == 0) {
				ShowDialog.showAlert(Bxdck_web.this, "文件下载失败，请重试！");
			} else {
				CommonMethod_1.openFile(result, Bxdck_web.this);
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				downLoadingDialog.setTv("正在下载...\t\t" + values[0] + "%");
				downLoadingDialog.setProValue(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				downLoadingDialog = new DownLoadDialog(Bxdck_web.this,
						"正在下载...\t\t0%");
				// Back cancels the dialog, and its listener cancels the task; a cancelled
				// AsyncTask skips onPostExecute.
				downLoadingDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
				downLoadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								try {
									dlt.cancel(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				// A touch outside the dialog does not dismiss it.
				downLoadingDialog.setCanceledOnTouchOutside(false);
				downLoadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
