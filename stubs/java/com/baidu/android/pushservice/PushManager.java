// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (a library no registry serves).
// There is no push service, so the stand-in plays its part inside the app: startWork binds at once, making
// this device's push ids (an app id from the API key, a user id and a channel id, the same for the whole
// run) and handing the bind result to the app's push receiver (declared in the manifest for ACTION_RECEIVE)
// as the service does; deliverMessage hands a pushed pass-through message to that receiver (ACTION_MESSAGE),
// as the service does when the company's server pushes one (for a run or a test to play a message).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {

    private static String userId;
    private static String channelId;
    private static int requests;

    private PushManager() {
    }

    /** Binds this device to the push service under the API key; the receiver gets onBind (error code 0). */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent bind = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
        synchronized (PushManager.class) {
            if (userId == null) {
                Random random = new Random();
                userId = String.valueOf(1000000000000000000L + (random.nextLong() & 0x7ffffffffffffffL));
                channelId = String.valueOf(3000000000000000000L + (random.nextLong() & 0x7ffffffffffffffL));
            }
            bind.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(++requests));
        }
        bind.setPackage(context.getPackageName());
        bind.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
        // Always 0 here, and loginType is ignored; the real service binds over the network and
        // reports a nonzero code when binding fails.
        bind.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
        bind.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(Math.abs(String.valueOf(apiKey).hashCode())));
        bind.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
        bind.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(bind);
    }

    /** Hands a pushed pass-through message (and its custom content, may be null) to the app's receiver. */
    public static void deliverMessage(Context context, String message, String customContent) {
        Intent msg = new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE);
        msg.setPackage(context.getPackageName());
        msg.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, message);
        msg.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(msg);
    }
}
