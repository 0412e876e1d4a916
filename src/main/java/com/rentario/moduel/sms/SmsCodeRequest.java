/*
 * Sends one SMS code request for a phone and type to sms/sendCode with the common parameters,
 * while a loading dialog is shown. The answer's data is ignored. On success the user sees a toast
 * and the callback gets onSuccess(null). On failure the toast shows the server or network message,
 * and the callback receives the same code and msg.
 */
package com.rentario.moduel.sms;

import android.app.Activity;

import com.rentario.net.HttpClient;
import com.rentario.net.RequestParams;
import com.rentario.net.ResponseCallback;
import com.rentario.ui.widget.LoadingDialog;
import com.rentario.ui.widget.ToastUtils;

import java.util.Map;

/**
 * 发送短信验证码
 */
public class SmsCodeRequest {

    private final Activity activity;
    private final String phone;
    private final int type;
    private final ResponseCallback<String> callback;

    public SmsCodeRequest(Activity activity, String phone, int type, ResponseCallback<String> callback) {
        this.activity = activity;
        this.phone = phone;
        this.type = type;
        this.callback = callback;
    }

    public void execute() {
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("sms/sendCode");
        params.addCommonParams();
        params.put("ph", phone);
        params.put("tp", type);
        HttpClient.post(params, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // HttpClient.post delivers on the main thread, so the dialog, toast and callback
                // can all be touched here directly; loading is dismissed first on both paths.
                LoadingDialog.dismiss();
                ToastUtils.showToast(activity, "验证码已发送");
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(activity, "发送失败:" + msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }
}
