/*
 * Handles push service callbacks. After a successful bind it sends the user id, push user id and
 * channel id to the server in a background task. For each message it parses the JSON payload and
 * picks a screen from the slash-separated MsgUrl. It then posts a system notification that opens
 * that screen when tapped. The context field is set only in onBind and onMessage, and sendNt,
 * showView and the background task read it, so they depend on one of those callbacks having run
 * first.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.PushMessage;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.ScreenManager;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver
{
      private String GUID;
      MTinitpush mTinitpush;
	  Context context; 
	  WindowManager wmManager;
      AlertDialog.Builder builder;
	  View convertView; 
  /**
   * Only an errorCode of 0 sends the bind request. Any other code does nothing.
   */
  @Override public void onBind(Context context, int errorCode, String appid,
      String userId, String channelId, String requestId) {
	  this.context = context;
	  if(errorCode==0){
		  MessageRequest msgRequest = new MessageRequest("Sys/Utility.asmx/BindUserInfo");
		  msgRequest.add("userid", CommonMethod_Share.getUserId(context));
		  msgRequest.add("binduserid", userId);
		  msgRequest.add("channelid", channelId);
		  msgRequest.add("devicetype", "android");
		  // A new task is created on every bind because an AsyncTask instance can be executed only
		  // once.
		  mTinitpush = new MTinitpush();
		  mTinitpush.execute(msgRequest);
	  }
   }

   @Override
   public void onDelTags(Context arg0, int arg1, List<String> arg2,
         List<String> arg3, String arg4) {
      
   }
   @Override public void onListTags(Context arg0, int arg1, List<String> arg2,
              String arg3) {
   }

   @Override
   public void onMessage(Context context, String message, String customContentString) {
	   this.context = context;
      Gson gson = new Gson();
      PushMessage pushMessage = gson.fromJson(message, PushMessage.class);
      // For example, "order/123" splits into {"order","123"}: the first part chooses the screen
      // and the second becomes the "id" extra.
      String[] type = pushMessage.MsgUrl.split("/");
      String vpassword = CommonMethod_Share.getFrShare(context, "Login_Pwd");

      // A MsgUrl with fewer than two parts, such as "order", or with an empty first part, such as
      // "/123", posts no notification at all.
      if(type.length>0 && type.length>=2 && !type[0].equals("")){
    	  Intent intent = null;
          // With no stored password and no current activity, the login screen opens whatever the
          // message type is.
          if(vpassword.equals("") && ScreenManager.getScreenManager().currentActivity()==null){
    	 //如果不是已登录状态，点击通知打开登录页面
    		  Intent in = new Intent(context, Login.class);
    		  intent = in;
	      }else{
	    	  
		      // Each type is checked by its own if, and only one can match. An unknown type leaves
		      // intent null, so the notification is still posted but does nothing when tapped.
		      if(type[0].equals("order")){
		    		Intent in = new Intent(context, Ddsb_detaile_push.class);
		    		in.putExtra("id", type[1]);
		    		intent = in;
		      }
		      if(type[0].equals("ckd")){
		        	Intent in = new Intent(context, Dyckd_detaile.class);
		        	in.putExtra("id", type[1]);
		        	intent = in;
		      }
		      // "sp" reads type[2], so a two-part "sp/1" opens nothing.
		      if(type[0].equals("sp") && type.length>=3){
                  if (type[1].equals("1")) {
                      Intent in = new Intent(context, Sp.class);
                      in.putExtra("Number", type[2]);
                      intent = in;
                  }
                  // "sp/2/N" and "sp/3/N" both open Knowledge with the same number and differ only
                  // in the Title extra.
                  if (type[1].equals("2")) {
                      Intent in = new Intent(context, Knowledge.class);
                      in.putExtra("Number", type[2]);
                      in.putExtra("Title", "签收");
                      intent = in;
                  }
                  if (type[1].equals("3")) {
                      Intent in = new Intent(context, Knowledge.class);
                      in.putExtra("Number", type[2]);
                      in.putExtra("Title", "审批记录");
                      intent = in;
                  }
	      	 }
		      // A notice opens its screen with no extras, so type[1] is ignored.
		      if(type[0].equals("notice")){
		        	Intent in = new Intent(context, Zbzs_Yjxx.class);
		        	intent = in;
		      }
	      }
          this.sendNt(intent, pushMessage.MsgTitle,pushMessage.MsgContent);
      }  
   }

   private void choiceAction(){
   }
   
   /**
    * Builds and posts the single notification for a push message, using the context field set by
    * the last callback.
    */
   private void  sendNt(Intent in_action, String mytitle, String content){
	   NotificationManager ntmana = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
       Notification.Builder nb = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setTicker(mytitle).setWhen(System.currentTimeMillis()).setAutoCancel(true);
       // Android 8.0 and later require a channel. Creating the "push" channel again on each
       // message keeps the existing one.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           ntmana.createNotificationChannel(new NotificationChannel("push", "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
           nb.setChannelId("push");
       }
       Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
       nb.setSound(uri);
       PendingIntent pi = null;
       if(in_action!=null){
    	   // Request code 0 with FLAG_UPDATE_CURRENT means each new message's extras replace those
    	   // of the previous pending intent. FLAG_IMMUTABLE stops the receiving app from changing
    	   // it.
    	   pi = PendingIntent.getActivity(context, 0, in_action, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);   
       } 
       if (content==null) {
           content = "";
       }
       // Example: a 13-character text "ABCDEFGHIJKLM" is shown as "ABCDEFGHIJ...".
       if(content.length() > 10){
           content = content.substring(0, 10)+"...";
       }
       Notification nt = nb.setContentTitle(mytitle).setContentText(content).setContentIntent(pi).build();
       // The fixed id 0 means each new push replaces the previous notification instead of adding
       // another.
       ntmana.notify(0,nt);
   }
   
   /**
    * Plays the notification sound, then adds a 300dp-wide overlay window showing the given title.
    * OK removes the window, and the cancel button is returned so the caller can attach its own
    * action.
    */
   private Button showView(String pm,String title) {
	   // A failure in playing the sound is only printed, so the overlay is still shown.
	   try{
	       MediaPlayer mp = new MediaPlayer();
	       mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	       mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
	       mp.prepare();
	       mp.start();
       }catch(Exception e){
       	e.printStackTrace();
       }
	       
        wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();  
        // A TYPE_PHONE overlay can be added only if the app is allowed to draw over other apps.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;  
        wmParams.format = PixelFormat.RGBA_8888;  
        // The window never takes focus, and touches outside it pass through to the windows
        // underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;  
        wmParams.width = CommonMethod_1.dip2px(context, 300);  
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(   
                Context.LAYOUT_INFLATER_SERVICE);   
        //加载布局文件  
        convertView = inflater.inflate(R.layout.notification_win_dialog, null); 
        Button btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) convertView.findViewById(R.id.btn_cancle);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_mytitle = (TextView) convertView.findViewById(R.id.tv_mytitle);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_mytitle.setText("");
        tv_content.setText("");
        btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the convertView field, so a later showView call would point this listener
				// at the newer view.
				wmManager.removeView(convertView);
			}
		});
        
        wmManager.addView(convertView, wmParams);
        return btn_cancle;
   }
   
   
   @Override  public void onNotificationClicked(Context context, String title,  
               String description, String customContentString) {    
           
   }  
   @Override
   public void onSetTags(Context context, int errorCode, List<String> sucessTags,
         List<String> failTags, String requestId) {
      
   }

   @Override
   public void onUnbind(Context arg0, int arg1, String arg2) {
      
   }
   
   /**
    * Sends the bind request off the main thread and hands back the server reply. Any exception
    * yields a null response.
    */
   class MTinitpush extends AsyncTask<MessageRequest, Integer, MessageResponse> {  
      @Override  
      protected MessageResponse doInBackground(MessageRequest... params) {
    	  MessageResponse response=null;  
    		  try {
    			 // Reads the receiver's context field, which onBind sets before it starts the
    			 // task.
    			 response = MyHttpReq.GetReturnMsg(params[0], context);
    		  } catch (Exception e) {
    		  }
    	  return response;  
      }  
      @Override  
      protected void onPreExecute() {  
      }  
      @Override  
      protected void onPostExecute(MessageResponse result) {    
      }  
      @Override  
      protected void onCancelled(){    
           super.onCancelled();    
      }  
  }   
   
}
