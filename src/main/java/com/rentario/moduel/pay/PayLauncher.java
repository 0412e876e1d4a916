/*
 * Places one pay order. start shows the loading dialog, builds a signed pay/order request from the
 * PayOrder and PayManager's current mode, and posts it through HttpClient. On success the answer's
 * order_no, status and msg go into a Bundle for PayResultHandler. On failure the message goes
 * straight to the PayCallBack registered in PayManager, if there is one.
 */
package com.rentario.moduel.pay;

import android.app.Activity;
import android.os.Bundle;

import com.rentario.api.PayCallBack;
import com.rentario.net.HttpClient;
import com.rentario.net.RequestParams;
import com.rentario.net.ResponseCallback;
import com.rentario.ui.widget.LoadingDialog;

import java.util.Map;

/**
 * 下单并把结果交给 PayResultHandler
 */
public class PayLauncher {

    private final Activity activity;
    private final PayOrder order;

    public PayLauncher(Activity activity, PayOrder order) {
        this.activity = activity;
        this.order = order;
    }

    public void start() {
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("pay/order");
        // Common parameters go first and addSignature comes last, because the signature covers
        // only the pairs already added.
        params.addCommonParams();
        params.put("pi", order.productId);
        params.put("pr", order.price);
        params.put("am", order.amount);
        params.put("gn", order.goodsName);
        params.put("gs", order.goodsDesc);
        params.put("pm", PayManager.getMode());
        params.addSignature();
        HttpClient.post(params, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                LoadingDialog.dismiss();
                Bundle bundle = new Bundle();
                // Keys missing from the answer leave their bundle entries null; a null status is
                // then reported by PayResultHandler as a failure.
                if (result != null) {
                    bundle.putString("order_no", result.get("order_no"));
                    bundle.putString("status", result.get("status"));
                    bundle.putString("msg", result.get("msg"));
                }
                PayResultHandler.handle(activity, bundle);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The loading dialog is dismissed on both paths before any callback runs.
                LoadingDialog.dismiss();
                PayCallBack callBack = PayManager.getCallBack();
                if (callBack != null) {
                    callBack.failed(msg);
                }
            }
        });
    }
}
