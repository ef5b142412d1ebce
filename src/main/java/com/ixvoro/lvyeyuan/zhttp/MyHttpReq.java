/*
 * Builds the server base URL from stored preferences and posts a MessageRequest as a form to base
 * + "/V5.4/json/" + operate through one shared OkHttpClient. The reply is turned into a
 * MessageResponse. GetReturnMsg blocks the calling thread, which is why MyAsyncTask calls it from
 * doInBackground. It catches exceptions and reports each failure as success "false" with a
 * readable message. getConfigValue wraps it in a MyAsyncTask to fetch a single configuration
 * value.
 */
package com.ixvoro.lvyeyuan.zhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvoro.lvyeyuan.Appli_Child;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.LogConstants;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MyHttpReq 
{		

	/**
	 * Line names stored under "HTTP_Name"; only the second one selects the liantong base, and
	 * anything else falls back to dianxin.
	 */
	public static final String Http_name_swdx = "省外电信";	
	public static final String Http_name_ydlt = "移动联通";
	private static final String VersionNumber="V5.4";
	/**
	 * Connect timeout in seconds; reads and writes use 60 seconds.
	 */
	private static int connectTime = 15;
	
	private static OkHttpClient okHttpClient;
	private static Handler mHandler;
	
	//**************************//电信//********************************//
	private static final String dianxin="http://server.example";
	//**************************//联通//********************************//
	private static final String liantong="http://server.example";
	
	//获取HTTP服务器IP
	public static String getHttp_IP(){
		try{
			String IP_ADDR=CommonMethod_Share.getFrShare(Appli_Child.appContext, "IP_ADDR");
			if(!TextUtils.isEmpty(IP_ADDR)){
				return "http://"+IP_ADDR+":"+CommonMethod_Share.getFrShare(Appli_Child.appContext, "PORT_ADDR");
			}
			String HTTP_Name=CommonMethod_Share.getFrShare(Appli_Child.appContext, "HTTP_Name");
			if(TextUtils.isEmpty(HTTP_Name)){
				return dianxin;
			}else{
				if(Http_name_ydlt.equals(HTTP_Name)){
					return liantong;
				}else{
					return dianxin;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return dianxin;
	}
	
	public static String getHttp_URL(){
		String temp="";
		try{		
			temp=getHttp_IP();
			temp +="/"+VersionNumber;
		}catch(Exception e){
			e.printStackTrace();
			temp=dianxin+"/"+VersionNumber;
		}
		LogConstants.getInstance().Logd("httpurl：-----"+temp);
		return temp;
	}
		
	
	/**
	 * 单例模式获取OKHttpClient实例
	 */
    public synchronized static OkHttpClient getOkHttpClient(){  
    	// The client is built once under the class lock; if building throws, the field stays null
    	// and the next call tries again.
    	if(okHttpClient==null){  
    		try{
    			OkHttpClient.Builder builder = new OkHttpClient.Builder();
            	builder.readTimeout(60, TimeUnit.SECONDS);
            	builder.connectTimeout(connectTime, TimeUnit.SECONDS);
            	builder.writeTimeout(60, TimeUnit.SECONDS);
            	okHttpClient = builder.build();
            }catch(Exception e){
                e.printStackTrace();
            }
        }  
        return okHttpClient;  
    }
    
    /**
	 * 获取Handler实例
	 */
	public synchronized static Handler getHandler(){
		// Work posted to this handler runs on the main thread.
		if(mHandler==null){
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	/**
	 * 获取服务器端返回数据
	 */
	 public static MessageResponse GetReturnMsg(MessageRequest messageRequest,Context context){
		MessageResponse response=new MessageResponse();
		try{
			FormBody.Builder builder = new FormBody.Builder();
			Iterator<Map.Entry<String, String>> iters =messageRequest.getStringMap().entrySet().iterator();
			while(iters.hasNext()){
				Map.Entry<String, String> entries=iters.next();
				// Keys are upper-cased before sending, so "ConfigKey" is sent as "CONFIGKEY";
				// values are sent unchanged.
				builder.add(entries.getKey().toUpperCase(), entries.getValue());
			}
			FormBody requestBody = builder.build();
			Request request = new Request.Builder().url(getHttp_URL()+"/json/"+messageRequest.getOperate()).post(requestBody).build();
			LogConstants.getInstance().Logd("上传数据----"+messageRequest.toString());
			// execute() blocks until a response arrives or a timeout throws.
			Response ajaxResponse = getOkHttpClient().newCall(request).execute();
			if (ajaxResponse.isSuccessful()) {
				String responseData = ajaxResponse.body().string();
				LogConstants.getInstance().Logd("返回数据----"+messageRequest.getOperate()+"-------"+responseData);
				JSONObject jsonObject;
				try {
					if(TextUtils.isEmpty(responseData)){
						response.success="false";
						response.message="服务器未返回数据";
						return response;
					}
					
					jsonObject = new JSONObject(responseData);
					// A missing "success" key counts as success, and a missing "message" key
					// returns the whole body as the message. Example: body {"a":1} gives success
					// "true" and message {"a":1}.
					if (jsonObject.has("success")) {
						response.success = jsonObject.getString("success");
					} else {
						response.success = "true";
					}
					if (jsonObject.has("message")) {
						response.message = jsonObject.getString("message");
					} else {
						response.message = responseData;
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					response.success="false";
					response.message="解析失败："+ajaxResponse.code()+"，"+responseData;
					return response;
				}
			}else{
				// For a non-2xx status, the error body is read and reported together with the
				// code.
				String err=ajaxResponse.body().string();
				response.success="false";
				response.message="访问网络错误，错误代码："+ajaxResponse.code()+"，"+err;
				return response;
			}
		}catch(Exception e){
			e.printStackTrace();
			// Timeouts get a hint to check the network or switch line at login; other exceptions
			// report their own message.
			if(e instanceof SocketTimeoutException){
				response.success="false";
				response.message="访问网络超时，请检查手机网络后重试！\n如连续超时，请到登录界面切换线路。";
			}else{
				response.success="false";
				response.message="访问网络异常，错误代码："+e.getMessage();
			}
			return response;
		}
	}
	
	 /**
	  * 获取系统配置值
	  */
	 public static void getConfigValue(Context context,String con,final ConfigValueCallback configValueCallback){
		// This path is appended after "/json/" to form the request URL.
		MessageRequest messageRequest=new MessageRequest("FarmerRecords/Farmer.asmx/GetSystemConfigValue");
		messageRequest.add("ConfigKey",con);
		// No loading dialog is shown, and errors are dropped; the callback gets only the message
		// string of a successful reply.
		new MyAsyncTask(context,false) {
			@Override
			protected void onSuccess(String obj) {
				if(configValueCallback!=null){
					configValueCallback.onSuccess(obj);
				}
			}
			
			@Override
			protected void onError() {
				
			}
		}.execute(messageRequest);
	}
	
	public interface ConfigValueCallback {
		void onSuccess(String responseByteArray);
	}
}
