/*
 * Signs a request's name/value parameters with an MD5 digest, posts them as a UTF-8 form to a JSON
 * endpoint named by the request's operate field, and parses the reply into a MessageResponse.
 * Names are upper-cased and ordered by CommonClass.sortMap, joined as NAME=value pairs, then the
 * key and a timestamp are appended before hashing. A non-200 status yields a failure response, and
 * any exception yields null.
 */
package com.ixvoro.lvyeyuan.zhttp;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.MD5Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public  class CeshiHttp {
	@SuppressWarnings("resource")
	public static MessageResponse GetReturnMsg(MessageRequest msgRequest,Context context){
		String data="";
		if(msgRequest.list.size()!=0){
			Map<String, String> dataMap = new HashMap<String, String>();
			
			List<String> nameList = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();
			
			for (int i = 0; i < msgRequest.list.size(); i++) {
				// Upper-casing means names differing only in case share one map entry, the later
				// value winning.
				dataMap.put(msgRequest.list.get(i).getName().toUpperCase(), msgRequest.list.get(i).getValue());
			}
			List<Map.Entry<String, String>> l = CommonClass.sortMap(dataMap);
			
			for (Map.Entry<String, String> m : l) {
				nameList.add(m.getKey());
				// A null value is signed as an empty string, giving "NAME=".
				if(m.getValue()==null){
					valueList.add("");
				}else
				{
					valueList.add(m.getValue());
				}
			}
			for (int i = 0; i < nameList.size(); i++) {
				data += "&" + nameList.get(i) + "=" + valueList.get(i);
			}
			// substring(1) drops the leading "&", so A=1, B=2 signs "A=1&B=2&key=...&t=...".
			data = data.substring(1) + "&" + "key=YOUR_SIGN_KEY"+ "&t=" + CommonClass.getDateTime0();
		}else{
			// With no parameters the signed string keeps a leading "&".
			data="&key=YOUR_SIGN_KEY"+ "&t=" + CommonClass.getDateTime0();
		}
		String md5Data = MD5Util.MD5(data);
		
		msgRequest.add("Sign", md5Data);
		
			AndroidHttpClient	androidHttpClient = AndroidHttpClient.newInstance("");
		MessageResponse msg = new MessageResponse();
		try {
			
			HttpPost postrequest = new HttpPost(MyHttpReq.url + "json/" + msgRequest.operate);
			
			Log.i("myhttp", MyHttpReq.url + "json/" + msgRequest.operate);
			postrequest.setEntity(new UrlEncodedFormEntity(msgRequest.list, HTTP.UTF_8));
			// 300*1000 milliseconds is a 300-second connection timeout.
			androidHttpClient.getParams().setIntParameter("http.connection.timeout", 300*1000);
			HttpResponse response = androidHttpClient.execute(postrequest);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				msg = new Gson().fromJson(EntityUtils.toString(response.getEntity(), HTTP.UTF_8),MessageResponse.class);
				
		
			} else {
				msg.success = "false";
	
				msg.message = "访问网络错误，错误代码："+responseCode;
			}
			androidHttpClient.close();
		} catch (Exception e) {
			e.printStackTrace();
			
			androidHttpClient.close();
		// Callers must handle null on any failure.
		return null;
		}finally{
			androidHttpClient.close();
		}
		
	

		return msg;
	}
}
