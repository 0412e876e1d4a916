/*
 * Base for the SDK's login dialogs. show builds a non-cancelable AlertDialog, styles its window,
 * inflates the subclass's layout into it and then calls initViews, so findView works only from
 * initViews onward. The back key opens an exit prompt instead of closing the dialog, and whichever
 * way that prompt ends, the SDK state is cleared and the caller's exit callback runs. Subclasses
 * report outcomes through onLoginSuccess and onLoginFailed, and both do nothing once the activity
 * is finishing.
 */
package com.rentario.moduel.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.common.lib.EventUtils;
import com.rentario.api.LoginCallBack;
import com.rentario.core.SdkState;
import com.rentario.moduel.exit.ExitHandler;
import com.rentario.moduel.exit.SdkStateCleaner;
import com.rentario.moduel.floating.FloatManager;
import com.rentario.net.ResponseCallback;
import com.rentario.util.ResourceUtils;

public abstract class LoginDialogBase {
    private int layoutRes;
    protected Activity activity;
    protected LoginCallBack callBack;
    private View contentView;
    protected AlertDialog dialog;
    protected int mode = 1;
    protected SdkState sdkManager;
    private int gravity;

    public LoginDialogBase(Activity activity, LoginCallBack callBack, int layoutRes) {
        this.activity = activity;
        this.callBack = callBack;
        this.layoutRes = layoutRes;
        sdkManager = SdkState.getInstance();
    }


    /**
     * 登录成功
     */
    protected void onLoginSuccess(String userName, String userId, String token) {
        // Besides calling the caller's callback, a success records a login event before it and
        // shows the floating view after it.
        if (!activity.isFinishing()) {
            EventUtils.setLogin("login", true);
            if (callBack != null) {
                callBack.success(userName, userId, token);
            }
            FloatManager.show(activity);
        }
    }


    protected void onLoginFailed(String s) {
        if (!activity.isFinishing() && callBack != null) {
            callBack.failed(s);
        }
    }

    protected  void onExit(){
        // State is cleared before the callback, so the caller already sees the SDK reset when exit
        // runs.
        SdkStateCleaner.clear();
        if (callBack != null) {
            callBack.exit();
        }
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity, ResourceUtils.getStyleId(activity, "ch_base_style")).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        // The window only exists once show has run, so its flags, size and content are set
        // afterwards.
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets input fields in the custom layout bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.3f;
        // The offset of 50 is applied only when a gravity was set; with gravity 0 the window keeps
        // its default position.
        if (gravity > 0) {
            attributes.gravity = gravity;
            attributes.y = 50;
        }
        window.setAttributes(attributes);
        contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        // Replaces the AlertDialog's own content, so the inflated layout makes up the whole
        // dialog.
        window.setContentView(contentView);
        initViews();
    }

    protected abstract void initViews();

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(String idName) {
        int idId = ResourceUtils.getIdId(activity, idName);
        // The cast is unchecked, so asking for the wrong view type fails only at the caller's
        // assignment.
        return (T) contentView.findViewById(idId);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * BACK键监听
     */
    class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Acting only on ACTION_UP handles each back press once, since the key listener
            // receives both the down and the up event.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {

                ResponseCallback<String> callback = new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        dismiss();
                        onExit();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismiss();
                        onExit();
                    }
                };
                ExitHandler exitHandler = new ExitHandler(activity, callback);
                exitHandler.show();
                // Returning true consumes the key, so the back press never reaches the dialog's
                // default handling.
                return true;
            }
            return false;
        }
    }
}
