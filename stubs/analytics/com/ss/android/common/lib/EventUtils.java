// Stand-in for the analytics SDK's login and register events (no registry serves that SDK): it logs each event.
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {

    public static void setLogin(String method, boolean success) {
        Log.d("EventUtils", "login " + method + " " + success);
    }

    public static void setRegister(String method, boolean success) {
        Log.d("EventUtils", "register " + method + " " + success);
    }
}
