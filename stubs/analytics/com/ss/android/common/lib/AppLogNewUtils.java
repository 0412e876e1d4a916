// Stand-in for the analytics SDK's event API (no registry serves that SDK): it logs each event.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {

    public static void onEventV3(String event, JSONObject params) {
        Log.d("AppLogNewUtils", event + " " + params);
    }
}
