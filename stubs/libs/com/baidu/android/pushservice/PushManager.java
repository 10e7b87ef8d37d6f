/*
 * Stand-in in stubs/ for the Baidu push SDK (com.baidu.android.pushservice), which no registry
 * serves. There is no push server here: startWork only logs that push work was started.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "push work started (stand-in, no push server): loginType=" + loginType + ", apiKey=" + apiKey);
    }
}
