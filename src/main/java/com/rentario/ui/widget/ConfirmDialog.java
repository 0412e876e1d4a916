/*
 * Builds a dialog from the ch_dialog_alert layout that neither the back key nor an outside tap can
 * close, and fills in its title, message and two buttons by view name. showDialog must run first,
 * because it creates the Dialog that every setter searches for its views. closeDialog dismisses
 * that dialog only while it is still showing.
 */
package com.rentario.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rentario.util.ResourceUtils;

/**
 * 确认对话框(ch_dialog_alert). 先 showDialog, 再设置文字和按钮;
 * 空文字保留布局中原有的文字.
 */
public class ConfirmDialog {

    private final Activity activity;
    /**
     * Replaced on each showDialog call, so closeDialog only reaches the most recent dialog.
     */
    private Dialog dialog;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "ch_base_style"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "ch_dialog_alert"));
        dialog.show();
    }

    public void setTitleText(String text) {
        setText("ch_dialog_alert_title", text);
    }

    public void setMessageText(String text) {
        setText("ch_dialog_alert_content", text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setText("ch_dialog_alert_ok", text).setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setText("ch_dialog_alert_cancel", text).setOnClickListener(listener);
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Finds the view by resource name through ResourceUtils and returns it, so the button setters
     * can still attach their listener when the text is empty and the layout's label is kept.
     */
    private TextView setText(String idName, String text) {
        TextView view = (TextView) dialog.findViewById(ResourceUtils.getIdId(activity, idName));
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
        return view;
    }
}
