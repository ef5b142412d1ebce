// Stand-in for the Baidu push SDK's com.baidu.frontia.api.FrontiaPushMessageReceiver (a library no
// registry serves). A BroadcastReceiver whose subclasses implement the push callbacks. No push service
// sends anything; a broadcast with ACTION_MESSAGE (extras EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT) or
// ACTION_NOTIFICATION_CLICKED (EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT) reaching the
// receiver is turned into onMessage / onNotificationClicked, so a test can play a pushed message.
// The callbacks are public and can also be called directly.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";

    public FrontiaPushMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }

    /** Result of binding to the push service (errorCode 0 = success). */
    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    /** A pass-through message pushed to this device. */
    public abstract void onMessage(Context context, String message, String customContentString);

    /** The user tapped a notification the push service showed. */
    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
