/*
 * Dialog that shows the signed-in user's name and lets the user edit the nickname, choose a
 * gender, and open a dialog to bind or change a phone number. initView wires every view and then
 * calls loadUserInfo, which fills the views from the UserInfo cached in SdkState. The gender field
 * is shared state: the check-box and label handlers write it, and submitInfo reads it. A
 * successful submit posts to ucenter/modifyInfo and writes the nickname and gender back into the
 * cached UserInfo. The back button dismisses this dialog and shows the parent again.
 */
package com.rentario.moduel.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentario.net.HttpClient;
import com.rentario.net.RequestParams;
import com.rentario.net.ResponseCallback;
import com.rentario.base.BaseDialog;
import com.rentario.core.SdkState;
import com.rentario.moduel.login.UserInfo;
import com.rentario.ui.widget.LoadingDialog;

import java.util.Map;

/**
 * 我的信息对话框
 * 包含昵称 性别 手机绑定管理
 */
public class MyInfoDialog extends BaseDialog {
    /**
     * Shown again by the go-back click, so it must be non-null before that click.
     */
    BaseDialog parentDialog;

    private EditText nickInput;
    private CheckBox maleCheck;
    private CheckBox femaleCheck;
    private TextView stateText;
    private TextView boundText;
    private TextView maleDescText;
    private TextView femaleDescText;
    /**
     * 1 means the male box is checked and 2 the female box; loadUserInfo turns a stored 0 into 1.
     */
    private int gender;

    public MyInfoDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        this.parentDialog = parentDialog;
    }

    @Override
    public String getLayoutName() {
        return "ch_dialog_my_info";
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

        ((TextView) findViewByName("ch_dialog_my_info_user")).setText(SdkState.getInstance().getUserName());

        nickInput = (EditText) findViewByName("ch_dialog_my_info_nick");

        maleCheck = (CheckBox) findViewByName("ch_dialog_my_info_male");
        maleDescText = (TextView) findViewByName("ch_dialog_my_info_male_des");
        maleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                maleCheck.setChecked(true);
                femaleCheck.setChecked(false);
            }
        });
        // A click on the label has the same effect as a click on its box, which makes the touch
        // target larger.
        maleDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                maleCheck.setChecked(true);
                femaleCheck.setChecked(false);
            }
        });
        // The male handlers above use femaleCheck, but they read the field only on a click, and by
        // then it has been assigned here.
        femaleCheck = (CheckBox) findViewByName("ch_dialog_my_info_female");
        femaleDescText = (TextView) findViewByName("ch_dialog_my_info_female_des");
        femaleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                maleCheck.setChecked(false);
                femaleCheck.setChecked(true);
            }
        });
        femaleDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                maleCheck.setChecked(false);
                femaleCheck.setChecked(true);
            }
        });

        stateText = (TextView) findViewByName("ch_dialog_my_info_state");
        boundText = (TextView) findViewByName("ch_dialog_my_info_bound");
        boundText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() rather than dismiss() keeps this dialog, which is passed to the bind or
                // change dialog below as its parent.
                hide();
                UserInfo config = SdkState.getInstance().getUserInfo();
                String phone = config != null ? config.phone : null;

                BindListener listener = new BindListener();
                // With no cached info or an empty phone, the bind dialog opens; otherwise the
                // change dialog opens. Both report back through BindListener.
                if (TextUtils.isEmpty(phone)) {
                    BoundPhoneDialog dialog = new BoundPhoneDialog(activity, MyInfoDialog.this);
                    dialog.setListener(listener);
                    dialog.show();
                } else {
                    ChangePhoneDialog dialog = new ChangePhoneDialog(activity, MyInfoDialog.this);
                    dialog.setListener(listener);
                    dialog.show();
                }
            }
        });

        findViewByName("ch_dialog_my_info_commit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();
            }
        });

        // Must run last, because it writes into every view that the lines above look up.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // The default when there is no cached UserInfo.
        gender = 1;
        String phone = null;
        UserInfo config = SdkState.getInstance().getUserInfo();
        if (config != null) {
            nickInput.setText(config.nick);
            gender = config.getGender();
            if (gender == 0) gender = 1;
            phone = config.phone;

        }

        // Any value other than 2 checks the male box, so unknown codes are shown as male.
        if (gender == 2) {
            femaleCheck.setChecked(true);
            maleCheck.setChecked(false);
        } else {
            femaleCheck.setChecked(false);
            maleCheck.setChecked(true);
        }

        if (!TextUtils.isEmpty(phone)) {
            stateText.setText("已绑定:" + phone);
            boundText.setText("立即解绑");
        } else {
            stateText.setText("未绑定");
            boundText.setText("立即绑定");
        }
    }

    /**
     * 修改信息提交
     */
    private void submitInfo() {

        // Only an empty string is rejected; a nickname made only of spaces passes.
        final String nick = nickInput.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays on screen until one of the two callbacks dismisses it.
        LoadingDialog.show(activity);
        RequestParams params = new RequestParams();
        params.setPath("ucenter/modifyInfo");
        params.addCommonParams();
        params.put("nick", nick);
        params.put("gd", gender);
        HttpClient.post(params, new ResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> response) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                UserInfo userInfo = SdkState.getInstance().getUserInfo();
                // With no cached info, a new UserInfo is stored that holds only the nickname and
                // gender.
                if (userInfo == null) userInfo = new UserInfo();
                userInfo.nick = nick;
                // The gender is stored as its decimal string, so 2 becomes "2".
                userInfo.genderText = String.valueOf(gender);
                SdkState.getInstance().setUserInfo(userInfo);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                LoadingDialog.dismiss();
                Toast.makeText(activity, "修改失败:" + content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Refreshes only the two labels from the phone that the child dialog reports; an empty value
     * switches them back to the unbound text. The cached UserInfo is not changed here.
     */
    class BindListener implements OnPhoneBoundListener {
        @Override
        public void onBound(String phone) {
            if (!TextUtils.isEmpty(phone)) {
                stateText.setText("已绑定:" + phone);
                boundText.setText("立即解绑");
            } else {
                stateText.setText("未绑定");
                boundText.setText("立即绑定");
            }
        }
    }

}
