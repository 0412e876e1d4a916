/*
 * Passes a pay-result Bundle to the PayCallBack held in PayManager and does nothing when none is
 * registered. A null or non-"1" status reports failure with the server's msg, or with a default
 * message when msg is empty.
 */
package com.rentario.moduel.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.rentario.api.PayCallBack;

/**
 * 支付结果: status "1" 为成功, 其它为失败
 */
public class PayResultHandler {

    public static void handle(Activity activity, Bundle bundle) {
        PayCallBack callBack = PayManager.getCallBack();
        if (callBack == null) {
            return;
        }
        String orderNo = bundle.getString("order_no");
        String status = bundle.getString("status");
        String msg = bundle.getString("msg");
        if ("1".equals(status)) {
            callBack.success(orderNo);
        } else {
            callBack.failed(TextUtils.isEmpty(msg) ? "支付失败" : msg);
        }
    }
}
