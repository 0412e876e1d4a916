/*
 * Password-change dialog: a press on OK checks that the old and new password fields are not empty,
 * then posts both of them with the current user name to passwd/modifyPwd. The result is shown as a
 * toast. The back button dismisses this dialog and shows the parent again.
 */
package com.rentario.moduel.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentario.net.HttpClient;
import com.rentario.net.RequestParams;
import com.rentario.net.ResponseCallback;
import com.rentario.base.BaseDialog;
import com.rentario.core.SdkState;
import com.rentario.ui.widget.LoadingDialog;

import java.util.Map;

public class PwdDialog extends BaseDialog {
    EditText oldPassword;
    EditText newPassword;

    /**
     * Must be non-null for the go-back click, which shows it again.
     */
    BaseDialog parentDialog;

    public PwdDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        this.parentDialog = parentDialog;
    }

    @Override
    public String getLayoutName() {
        return "ch_dialog_pwd";
    }

    @Override
    public void initView() {
        findViewByName("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                parentDialog.show();
            }
        });

        findViewByName("ch_dialog_pwd_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd1 = oldPassword.getText().toString();
                String pwd2 = newPassword.getText().toString();
                // Only emptiness is checked, and the old password first, so at most one toast
                // shows per press.
                if (TextUtils.isEmpty(pwd1)) {
                    Toast.makeText(activity, "原始密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(pwd2)) {
                    Toast.makeText(activity, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                changePassword(pwd1, pwd2);
            }
        });

        // The OK handler above reads these fields, which is safe because it runs only on a click,
        // after initView has assigned them.
        oldPassword = (EditText) findViewByName("ch_dialog_login_edit_pwd1");
        newPassword = (EditText) findViewByName("ch_dialog_login_edit_pwd2");
    }

    private void changePassword(String pwd1, String pwd2) {
        // Stays on screen until one of the callbacks dismisses it.
        LoadingDialog.show(activity);

        RequestParams params = new RequestParams();
        params.setPath("passwd/modifyPwd");
        params.addCommonParams();
        // The account comes from SdkState and not from this dialog.
        params.put("un", SdkState.getInstance().getUserName());
        params.put("pw", pwd1);
        params.put("npw", pwd2);

        HttpClient.post(params, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> response) {
                // The dialog stays open on success and the fields keep their text.
                LoadingDialog.dismiss();
                Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "修改失败:" + content, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
