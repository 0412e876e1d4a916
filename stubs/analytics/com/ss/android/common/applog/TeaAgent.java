// Stand-in for the analytics SDK's TeaAgent (no registry serves that SDK): it logs what it is given.
package com.ss.android.common.applog;

import android.app.Activity;
import android.util.Log;

public class TeaAgent {

    static final String TAG = "TeaAgent";

    public static void init(TeaConfig config) {
        Log.d(TAG, "init " + config);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }
}
