/*
 * Runs one MessageRequest on a background thread through MyHttpReq.GetReturnMsg and passes the
 * resulting MessageResponse to the subclass's onSuccess or onError. A loading dialog is built in
 * onPreExecute and dismissed in onPostExecute, so both steps share the loadingDialog field.
 * Cancelling that dialog cancels the task itself.
 */
package com.ixvoro.lvyeyuan.zhttp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.util.LogConstants;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class MyAsyncTask extends AsyncTask<MessageRequest,Integer,MessageResponse> 
{

	private Context context;
	private boolean isDialog =false;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Default dialog text; the three-argument constructor replaces it only when it is given a
	 * non-empty string.
	 */
	private String text = "正在处理数据...";
	
	public MyAsyncTask(Context con,boolean isdialog){
		this.context=con;
		this.isDialog=isdialog;
	}
	
	public MyAsyncTask(Context con,boolean isdialog,String txt){
		this.context=con;
		this.isDialog=isdialog;
		
		if(!TextUtils.isEmpty(txt)){
			this.text=txt;
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try{
			loadingDialog = new LoadingDialog(context);
			// Under AsyncTask rules, cancel(true) makes onCancelled run instead of onPostExecute,
			// so neither onSuccess nor onError is called.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					MyAsyncTask.this.cancel(true);
				}
			});
			loadingDialog.setMsg(text);
			// The dialog is created even when it is not shown, so onPostExecute can dismiss it
			// without checking isDialog.
			if(isDialog){
				loadingDialog.show();
			}
		}catch(Exception e){
			e.printStackTrace();
			onError();
		}
	}

	//task方法
	@Override
	protected MessageResponse doInBackground(MessageRequest... params) {
		// Only the first request is sent; any further arguments are ignored.
		return MyHttpReq.GetReturnMsg(params[0], context);
	}
	
	//处理返回信息
	@Override
	protected void onPostExecute(MessageResponse result) {
		super.onPostExecute(result);
		try{
			loadingDialog.dismiss();
			if(result==null){
				ShowDialog.showAlert(context, "访问超时！请重试！");
				onError();
				return;
			}
			LogConstants.getInstance().Logd("result:",GsonUtil.GsonString(result));
			// Success must be the literal string "true"; any other value, null included, calls
			// onError and shows the server's message.
			if("true".equals(result.success)){
				onSuccess(result.message);
			}else{
				onError();
				ShowDialog.showAlert(context, result.message);
			}
		
		}catch(Exception e){
			e.printStackTrace();
			onError();
			StringWriter sw = new StringWriter();
    		PrintWriter pw = new PrintWriter(sw);
    		e.printStackTrace(pw);
    		// Each chained cause is written into the same writer, so the logged text holds the
    		// whole cause chain.
    		Throwable causes = e.getCause();
    		while (causes != null) {
    			causes.printStackTrace(pw);
    			causes = causes.getCause();
    		}
    		pw.close();
    		String strTrace = sw.toString();
    		LogConstants.getInstance().Logd("异常："+strTrace);
		}
	}

	//成功处理
	protected abstract void onSuccess(String obj);
	//错误处理
	protected abstract void onError();
}
