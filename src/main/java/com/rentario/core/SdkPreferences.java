/*
 * Thin wrappers over PrefsUtils that store small SDK settings under fixed keys: a capped auth-pay
 * counter, the floating button's side and position, a tip flag and the chosen pay type.
 */
package com.rentario.core;

import android.content.Context;

import com.rentario.util.PrefsUtils;

public class SdkPreferences {
    /*计数最多累加到2*/
    public static void incrementAuthPayCount(Context context) {
        int count = getAuthPayCount(context);
        // Writes only while the stored count is 0 or 1, so successive calls store 1, then 2, and
        // then leave 2 unchanged.
        if (count <= 1) {
            PrefsUtils.putInt(context, "auth_pay_", ++count);
        }
    }

    public static int getAuthPayCount(Context context) {
        return PrefsUtils.getInt(context, "auth_pay_", 0);
    }

    /*配置信息*/
    public static void saveFloatConfig(Context context, boolean onLeftSide, int fx, int fy) {
        PrefsUtils.putBoolean(context, "fil_", onLeftSide);
        PrefsUtils.putInt(context, "fx_", fx);
        PrefsUtils.putInt(context, "fy_", fy);
    }

    public static boolean isFloatOnLeft(Context context) {
        // Defaults when nothing is saved: left side true, x 0, y 400, tip off.
        return PrefsUtils.getBoolean(context, "fil_", true);
    }

    public static int getFloatX(Context context) {
        return PrefsUtils.getInt(context, "fx_", 0);
    }

    public static int getFloatY(Context context) {
        return PrefsUtils.getInt(context, "fy_", 400);
    }

    public static void setTipEnabled(Context context, boolean showTip) {
        PrefsUtils.putBoolean(context, "ft_", showTip);
    }

    public static boolean isTipEnabled(Context context) {
        return PrefsUtils.getBoolean(context, "ft_", false);
    }

    /*支付方式*/
    public static void setPayType(Context context, int payType) {
        PrefsUtils.putInt(context, "pt_", payType);
    }

    /**
     * The caller supplies the fallback returned when no pay type has been saved.
     */
    public static int getPayType(Context context, int defaultIndex) {
        return PrefsUtils.getInt(context, "pt_", defaultIndex);
    }

}
