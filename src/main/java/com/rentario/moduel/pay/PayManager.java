/*
 * Static state shared by the pay classes: the mode is sent as pm with each order, and the callback
 * receives the results. Both keep their value until overwritten, and mode is 0 until it is set.
 */
package com.rentario.moduel.pay;

import com.rentario.api.PayCallBack;

/*当前支付方式与结果回调*/
public class PayManager {

    private static int mode;
    private static PayCallBack callBack;

    public static void setMode(int mode) {
        PayManager.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static void setCallBack(PayCallBack callBack) {
        PayManager.callBack = callBack;
    }

    public static PayCallBack getCallBack() {
        return callBack;
    }
}
