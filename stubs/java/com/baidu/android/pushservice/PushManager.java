// Stand-in for the Baidu push SDK's PushManager (not served; push is an outside service): starting push only logs the call.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d("PushManager", "startWork: loginType=" + loginType + ", apiKey=" + apiKey);
    }
}
