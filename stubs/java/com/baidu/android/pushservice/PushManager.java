// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (a library no registry serves).
// There is no push service: startWork is callable and does nothing (no network, no binding callback).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private PushManager() {
    }

    /** Would bind this device to the push service with the given login type and API key; does nothing. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
