/*
 * Replaces a phone number that is already bound. The user requests a code for the current number,
 * requests a code for the new number, then submits both codes together with the new number. Each
 * request shows a LoadingDialog until its callback runs and reports the result by toast. The
 * current number shown at the top comes from the UserInfo captured in the constructor. On success
 * the UserInfo in SdkState gets the masked new number, and the optional listener is told.
 */
package com.rentario.moduel.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
 * 修改绑定手机界面
 */
public class ChangePhoneDialog extends BaseDialog {
    BaseDialog parentDialog;
    OnPhoneBoundListener listener;
    /**
     * Read once, at construction, and initView displays its phone. AccountDialog opens this dialog
     * only when the cached info is non-null and has a non-empty phone.
     */
    UserInfo userInfo;

    public ChangePhoneDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        this.parentDialog = parentDialog;
        userInfo = SdkState.getInstance().getUserInfo();
    }

    @Override
    public String getLayoutName() {
        return "ch_dialog_bound_change";
    }

    public void setListener(OnPhoneBoundListener listener) {
        this.listener = listener;
    }

    EditText oldCodeEdit;
    EditText newPhoneEdit;
    EditText newCodeEdit;


    @Override
    public void initView() {
        ((TextView) findViewByName("ch_dialog_bound_change_show_phone")).setText(userInfo.phone);
        oldCodeEdit = (EditText) findViewByName("ch_dialog_bound_edit_old_code");
        newPhoneEdit = (EditText) findViewByName("ch_dialog_bound_edit_new_phone");
        newCodeEdit = (EditText) findViewByName("ch_dialog_bound_edit_new_code");

        findViewByName("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                parentDialog.show();
            }
        });
        findViewByName("ch_dialog_bound_btn_send_old").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request for the current number's code carries no phone field, only the
                // common params.
                sendOldCode();
            }
        });
        findViewByName("ch_dialog_bound_btn_send_new").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = newPhoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendNewCode(phone);

            }
        });
        findViewByName("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are read first, then checked in a fixed order: old code, new
                // phone, new code. The first empty field stops the submit with its toast, and both
                // code checks use the same message.
                final String oldCode = oldCodeEdit.getText().toString();
                final String phone = newPhoneEdit.getText().toString();
                final String newCode = newCodeEdit.getText().toString();
                if (TextUtils.isEmpty(oldCode)) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(newCode)) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                changePhone(oldCode, phone, newCode);

            }
        });
    }

    private void sendOldCode() {
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("user/oldMobileCode");
        params.addCommonParams();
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

    private void sendNewCode(String phone) {
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("user/newMobileCode");
        params.addCommonParams();
        // The new number goes under "bm", the same key the bind flow uses.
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

    private void changePhone(String oldCode, final String phone, String newCode) {
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("user/reBindMobile");
        params.addCommonParams();
        // The old code goes under "oac", the new code under "nac" and the new number under "bm".
        params.put("oac", oldCode);
        params.put("nac", newCode);
        params.put("bm", phone);
        HttpClient.post(params, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "更换成功", Toast.LENGTH_SHORT).show();
                // As in the bind flow, only the masked form is stored and reported.
                String showPhone = AppLauncher.maskPhone(phone);
                // The info is fetched again from SdkState rather than taken from the constructor's
                // snapshot, and only its phone is replaced.
                UserInfo info = SdkState.getInstance().getUserInfo();
                info.phone = showPhone;
                SdkState.getInstance().setUserInfo(info);
                // Notified only on success, with the masked number.
                if (listener != null) listener.onBound(showPhone);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The loading dialog is dismissed in both callbacks.
                LoadingDialog.dismiss();
                Toast.makeText(activity, "更换失败:" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
