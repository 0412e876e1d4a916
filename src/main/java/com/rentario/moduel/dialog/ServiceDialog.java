/*
 * Shows customer-service contacts (a QQ number, a QQ group and a WeChat account) and lets the user
 * open the matching app or copy the contact. The layout supplies the default texts, and initView
 * replaces each one with the non-empty value from the cached UserInfo. The click handlers read the
 * view text at click time, so they act on whatever is displayed.
 */
package com.rentario.moduel.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentario.base.BaseDialog;
import com.rentario.core.SdkState;
import com.rentario.moduel.login.UserInfo;

/**
 * 客服
 */
public class ServiceDialog extends BaseDialog {
    /**
     * Key passed to AppLauncher.openQQQrPage. It stays null when there is no UserInfo; otherwise
     * it takes info.qqGroupKey as is, which may be empty.
     */
    private String qqGroupKey;

    public ServiceDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutName() {
        return "ch_dialog_kf";
    }

    private TextView qqText, qqClubText, wxText;

    @Override
    public void initView() {
        findViewByName("ch_dialog_kf_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewByName("ch_dialog_kf_item_qq").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = qqText.getText().toString();
                // When openQQChat returns false, the number is copied to the clipboard instead.
                // When it returns true, nothing is copied.
                boolean isIntentSafe = AppLauncher.openQQChat(activity, info);
                if (!isIntentSafe) {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text", info);
                    clipboardManager.setPrimaryClip(mClipData);
                    Toast.makeText(activity, "已复制QQ号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewByName("ch_dialog_kf_item_qq_club").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the short-circuit, openQQQrPage is never called with a null or empty
                // key. Such a key, or a launch that returns false, leads to the group number being
                // copied.
                if (TextUtils.isEmpty(qqGroupKey) || !AppLauncher.openQQQrPage(activity, qqGroupKey)) {
                    String info = qqClubText.getText().toString();
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text", info);
                    clipboardManager.setPrimaryClip(mClipData);
                    Toast.makeText(activity, "已复制QQ群号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewByName("ch_dialog_kf_item_wx").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat account is always copied before the app is opened, so it is already
                // on the clipboard when WeChat comes up.
                String info = wxText.getText().toString();
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", info);
                clipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(activity, "已复制微信公众号", Toast.LENGTH_SHORT).show();
                AppLauncher.openWeChat(activity);
            }
        });

        // Bound after the listeners are set; the handlers read these views only when clicked.
        qqText = (TextView) findViewByName("ch_dialog_kf_qq");
        qqClubText = (TextView) findViewByName("ch_dialog_kf_qq_club");
        wxText = (TextView) findViewByName("ch_dialog_kf_wx");
        UserInfo info = SdkState.getInstance().getUserInfo();
        if (info != null) {
            // Each text is replaced only when the cached value is non-empty, so layout defaults
            // stay in place for missing values.
            if (!TextUtils.isEmpty(info.qq)) qqText.setText(info.qq);
            if (!TextUtils.isEmpty(info.wx)) wxText.setText(info.wx);
            if (!TextUtils.isEmpty(info.qqClub)) qqClubText.setText(info.qqClub);
            qqGroupKey = info.qqGroupKey;
        }
    }
}
