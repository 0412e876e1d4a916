/*
 * Each show builds a fresh exit-confirmation dialog from the ch_dialog_logout layout. Only the
 * continue-exit button reaches the callback, as onSuccess(null). The return button and the back
 * key just close the dialog, and no failure callback is ever made.
 */
package com.rentario.moduel.exit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.rentario.net.ResponseCallback;
import com.rentario.util.ResourceUtils;

/**
 * 退出确认框: "继续退出" 回调 onSuccess(null); "返回游戏"与返回键只关闭.
 */
public class ExitHandler {

    private final Activity activity;
    private final ResponseCallback<String> callback;

    public ExitHandler(Activity activity, ResponseCallback<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "ch_base_style"));
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "ch_dialog_logout"));
        // The back key cancels without any callback, while taps outside are ignored, so the player
        // has to pick a button or press back.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(ResourceUtils.getIdId(activity, "ch_dialog_logout_continue_exit"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback runs, so it is already
                        // closed whatever exit steps the callback takes.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
        dialog.findViewById(ResourceUtils.getIdId(activity, "ch_dialog_logout_down_app"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
