/*
 * Lets a user with no bound phone bind one in two steps: request a code for the typed number, then
 * submit the number and the code. Each step goes through HttpClient.post with the common params
 * and shows a LoadingDialog until its callback runs, then reports the result by toast. On success
 * the masked number is written into the UserInfo held by SdkState and passed to the optional
 * listener. The parent dialog comes back only through the back button.
 */
package com.rentario.moduel.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Map;

import com.rentario.net.HttpClient;
import com.rentario.net.RequestParams;
import com.rentario.net.ResponseCallback;
import com.rentario.base.BaseDialog;
import com.rentario.core.SdkState;
import com.rentario.moduel.login.UserInfo;
import com.rentario.ui.widget.LoadingDialog;

/**
 * 未绑定手机的 绑定手机界面
 */
public class BoundPhoneDialog extends BaseDialog {
    BaseDialog parentDialog;
    EditText phoneEdit;
    EditText codeEdit;
    /**
     * Optional. When it is set, it receives the masked number after a bind succeeds; when it is
     * null, nobody is notified.
     */
    OnPhoneBoundListener listener;

    public void setListener(OnPhoneBoundListener listener) {
        this.listener = listener;
    }

    public BoundPhoneDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        this.parentDialog = parentDialog;
    }

    @Override
    public String getLayoutName() {
        return "ch_dialog_bound";
    }

    @Override
    public void initView() {
        findViewByName("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                parentDialog.show();
            }
        });
        findViewByName("ch_dialog_bound_btn_send").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked before the code request is sent.
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendBindCode(phone);
            }
        });
        findViewByName("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                bindPhone(phone, code);
            }
        });
        // The click handlers read these fields only when a button is clicked, so assigning them
        // after the listeners are set still works.
        phoneEdit = (EditText) findViewByName("ch_dialog_bound_edit_phone");
        codeEdit = (EditText) findViewByName("ch_dialog_bound_edit_code");
    }

    private void sendBindCode(String phone) {
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("user/bindAuthCode");
        params.addCommonParams();
        // The number goes under the key "bm". The verify request uses the same key and adds "ac"
        // for the code.
        params.put("bm", phone);
        HttpClient.post(params, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "发送失败:" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindPhone(final String phone, String code) {
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("user/bindVerifyCode");
        params.addCommonParams();
        params.put("bm", phone);
        params.put("ac", code);
        HttpClient.post(params, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                // SdkState and the listener get the masked form from AppLauncher.maskPhone. The
                // raw input is used only in the request.
                String showPhone = AppLauncher.maskPhone(phone);
                UserInfo info = SdkState.getInstance().getUserInfo();
                // When no UserInfo is cached, a new one is created so the phone can still be
                // recorded.
                if (info == null) info = new UserInfo();
                info.phone = showPhone;
                SdkState.getInstance().setUserInfo(info);
                // The listener is told only on success and receives the masked number.
                if (listener != null) listener.onBound(showPhone);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The loading dialog is dismissed in both callbacks, so it does not stay up after
                // either reply.
                LoadingDialog.dismiss();
                Toast.makeText(activity, "绑定失败:" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
