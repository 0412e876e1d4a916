/*
 * Shows a loading dialog that cannot be cancelled, with an optional caption. A single showing
 * instance is kept in the static field current, so showing a new one, or calling the static
 * dismiss, closes the previous one first. The caption view is hidden when the text is empty.
 */
package com.rentario.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rentario.util.ResourceUtils;

/**
 * 加载中对话框, 同一时间只显示一个(current).
 * 包装而不继承 Dialog: 静态 dismiss() 不能与 Dialog 的实例方法同名.
 */
public class LoadingDialog {

    /**
     * Shared by all instances; it is set only after a dialog has actually been shown, and dismiss
     * clears it.
     */
    private static LoadingDialog current;
    private final Activity activity;
    private final Dialog dialog;

    public LoadingDialog(Activity activity, String text) {
        this.activity = activity;
        dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "ch_base_style"));
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "ch_dialog_loading"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) dialog.findViewById(ResourceUtils.getIdId(activity, "ch_dialog_loading_text"));
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        }
    }

    /*关闭当前的, 显示这一个*/
    public void show() {
        dismiss();
        // A finishing activity gets no dialog, and current stays null from the dismiss call above.
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
        current = this;
    }

    public static void show(Activity activity) {
        new LoadingDialog(activity, "加载中...").show();
    }

    /*关闭当前的对话框, 没有或其 Activity 已结束时也安全*/
    public static void dismiss() {
        LoadingDialog loading = current;
        // Cleared before dismissing, so current is already null even if the dismiss below throws.
        current = null;
        if (loading != null && loading.dialog.isShowing()) {
            try {
                loading.dialog.dismiss();
            } catch (Exception e) {
                // 窗口已随 Activity 销毁
            }
        }
    }
}
