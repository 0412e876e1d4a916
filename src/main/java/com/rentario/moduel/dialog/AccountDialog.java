/*
 * Shows the account center dialog. It fills in the current user name from SdkState and makes each
 * menu entry open a child dialog. Before a child opens, this dialog hides itself and passes itself
 * in as the parent, so the child's back button can call show() on it again.
 */
package com.rentario.moduel.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rentario.base.BaseDialog;
import com.rentario.core.SdkState;
import com.rentario.moduel.login.UserInfo;

/**
 * 账号中心
 */
public class AccountDialog extends BaseDialog {

    public AccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutName() {
        // Resource name of the layout; every view that initView looks up by name is expected to
        // exist in it.
        return "ch_dialog_account";
    }

    @Override
    public void initView() {
        findViewByName("ch_dialog_info_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) findViewByName("ch_dialog_info_user")).setText(SdkState.getInstance().getUserName());

        findViewByName("ch_dialog_info_my").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                new MyInfoDialog(activity,AccountDialog.this).show();
            }
        });

        findViewByName("ch_dialog_info_pwd").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                new PwdDialog(activity, AccountDialog.this).show();
            }
        });

        findViewByName("ch_dialog_info_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // The cached user info decides which flow opens. A non-null info with a non-empty
                // phone means a number is already bound, so the change dialog opens. A null info
                // or an empty phone opens the bind dialog instead.
                UserInfo info = SdkState.getInstance().getUserInfo();
                if (info != null && !TextUtils.isEmpty(info.phone)) {
                    new ChangePhoneDialog(activity, AccountDialog.this).show();
                } else {
                    new BoundPhoneDialog(activity, AccountDialog.this).show();
                }
            }
        });
    }
}
