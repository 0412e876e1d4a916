/*
 * Shows a welcome dialog for the first stored account and logs it in after a delay, unless the
 * user picks "change user" first. The click handler and the delayed runnable race; both lock the
 * dialog instance and consult two flags, so exactly one of them wins. A click that arrives first
 * cancels the auto login and opens a LoginDialog, while a runnable that arrives first clears the
 * pending flag so that later clicks only close the dialog. A failed login falls back to a fresh
 * LoginDialog.
 */
package com.rentario.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rentario.api.LoginCallBack;
import com.rentario.net.ResponseCallback;
import com.rentario.ui.widget.ToastUtils;
import com.rentario.util.ResourceUtils;

public class AutoLoginDialog extends LoginDialogBase {

    private TextView changeUserView;
    private TextView userNameView;
    private LoginDialog switchDialog;
    private boolean autoLoginCancelled = false;
    private boolean autoLoginPending = true;

    public AutoLoginDialog(Activity activity, LoginCallBack callBack) {
        super(activity, callBack, ResourceUtils.getLayoutId(activity, "ch_dialog_auto_login"));
    }

    @Override
    protected void initViews() {
        changeUserView = findView("ch_dialog_change_user");
        userNameView = findView("ch_dialog_username");
        changeUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                synchronized (AutoLoginDialog.this) {
                    if (autoLoginPending) {
                        autoLoginCancelled = true;
                        // The null check keeps repeated clicks from opening a second LoginDialog.
                        if (switchDialog == null) {
                            switchDialog = new LoginDialog(activity, callBack);
                            switchDialog.show();
                        }
                    }
                }
            }
        });
        // Requires a non-empty user list, since get(0) throws otherwise.
        final LoginAccount account = sdkManager.getUserList().get(0);
        final String userName = account.account;
        userNameView.setText("欢迎回来, " + userName);
        userNameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The unlocked check is only a shortcut. The second check under the lock decides,
                // because a click may set the flag between the two.
                if (!autoLoginCancelled) {
                    synchronized (AutoLoginDialog.this) {
                        if (!autoLoginCancelled) {
                            autoLoginPending = false;
                            if (!activity.isFinishing()) {
                                // Disabling the button blocks further clicks once the request is
                                // on its way.
                                changeUserView.setEnabled(false);
                                changeUserView.setText("登录中...");
                                autoLogin(userName, account.token, account.password);
                            }
                        }
                    }
                }
            }
        }, 2000);
    }

    private void autoLogin(final String userName, String token, String password) {
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!activity.isFinishing()) {
                    finishLogin();
                }
            }

            private void finishLogin() {
                dismiss();
                // The user id and token are read from SdkState after the request, not taken from
                // the result string.
                onLoginSuccess(userName, sdkManager.getUserId(), sdkManager.getToken());
            }

            @Override
            public void onFailure(int code, String message) {
                if (!activity.isFinishing()) {
                    dismiss();
                    ToastUtils.showToast(activity, "进入游戏失败：" + message);
                    new LoginDialog(activity, callBack).show();
                }
            }
        };
        // An account saved without a password logs in with its token; one with a password uses the
        // normal name-and-password login.
        if (TextUtils.isEmpty(password)) {
            LoginApi.loginAuto(userName, token, callback);
        } else {
            LoginApi.loginNormal(userName, password, callback);
        }
    }
}
