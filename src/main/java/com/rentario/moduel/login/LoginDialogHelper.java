/*
 * Picks which login dialog to show. Saved accounts with showSaved give AutoLoginDialog, saved
 * accounts alone give account login (mode 1), and no saved accounts give quick registration (mode
 * 2).
 */
package com.rentario.moduel.login;

import android.app.Activity;

import com.rentario.api.LoginCallBack;
import com.rentario.core.SdkState;

/**
 * 登录对话框辅助类
 * 用于显示登录界面
 */
public class LoginDialogHelper {
    
    public static void show(Activity activity, LoginCallBack loginCallBack, boolean showSaved) {
        SdkState sdkManager = SdkState.getInstance();
        LoginDialogBase dialog;

        boolean hasAccounts = sdkManager.hasUserList();

        if (hasAccounts && showSaved) {
            // 有保存的账号，显示自动登录界面
            dialog = new AutoLoginDialog(activity, loginCallBack);
        } else if (hasAccounts) {
            // 有保存的账号列表，显示账号登录
            dialog = new LoginDialog(activity, loginCallBack);
            dialog.setMode(1);
        } else {
            // 无保存账号，显示快速注册
            dialog = new LoginDialog(activity, loginCallBack);
            dialog.setMode(2);
        }

        dialog.show();
    }
}
