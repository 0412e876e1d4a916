/*
 * Static helpers that mask a phone-number string and start other apps through intents. Each
 * launcher adds FLAG_ACTIVITY_NEW_TASK, so any Context can start the target. Each reports with a
 * boolean whether the activity could be started.
 */
package com.rentario.moduel.dialog;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 三方App拉起类
 */
public class AppLauncher {


    /**
     * 手机号码脱敏
     */
    public static String maskPhone(String str) {
        // Keeps the first three characters and everything from index 7 on, and puts four asterisks
        // in place of indexes 3 to 6. For example, "13812345678" becomes "138****5678". A string
        // shorter than 7 characters makes substring throw, and the input comes back unchanged;
        // null comes back as null.
        try {
            return str.substring(0, 3) + "****" + str.substring(7, str.length());
        } catch (Exception e) {
            return str;
        }
    }

    public static boolean openWeChat(Context context) {
        try {
            // Targets one fixed launcher activity by explicit component. Only
            // ActivityNotFoundException is caught, so other exceptions from startActivity reach
            // the caller.
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean openQQChat(Context context, String qq) {
        try {
            // The number goes into the URI as given, without encoding. Any exception from parsing
            // or starting counts as failure.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean openQQQrPage(Context context, String qq) {
        Intent intent = new Intent();
        // The number is added to the end of a nested URL that is already percent-encoded, where it
        // becomes the value of its last parameter.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qq));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
