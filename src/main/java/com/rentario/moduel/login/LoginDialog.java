/*
 * Runs one dialog whose controls change role according to the inherited mode field: 1 is account
 * login, 2 is quick registration and 3 is phone login with an SMS code. initViews wires every
 * control once and calls the setup method for the current mode. Each setup method rewrites titles,
 * hints, input types and button roles; switchMode moves from 1 to 2 and from 2 or 3 back to 1.
 * Because the same widgets serve different purposes, the click handlers branch on mode. Submission
 * in modes 1 and 2 hands credentials to LoginApi, and the success callbacks then read user id and
 * token through sdkManager and pass them to onLoginSuccess.
 */
package com.rentario.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.lib.EventUtils;
import com.rentario.api.LoginCallBack;
import com.rentario.moduel.sms.SmsCodeManager;
import com.rentario.moduel.sms.SmsCodeRequest;
import com.rentario.moduel.web.ProxyWebActivity;
import com.rentario.net.ResponseCallback;
import com.rentario.ui.widget.LoadingDialog;
import com.rentario.ui.widget.ToastUtils;
import com.rentario.util.AccountUtils;
import com.rentario.util.ImageUtils;
import com.rentario.util.NetworkUtils;
import com.rentario.util.PasswordUtils;
import com.rentario.util.ResourceUtils;
import com.rentario.util.Validator;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 登录对话框
 * 支持三种模式：账号登录、手机登录、快速注册
 */
public class LoginDialog extends LoginDialogBase implements View.OnClickListener {
    
    // 标题相关
    private TextView titleView;
    /**
     * Made visible only in phone-login mode.
     */
    private TextView subtitleView;
    
    // 账号区域
    private View anchorView;
    private TextView accountLabel;
    /**
     * Holds an account name in modes 1 and 2 and a phone number in mode 3; its input type is
     * switched to match.
     */
    private EditText accountEdit;
    /**
     * Opens the saved-account list in mode 1, fetches a new random account in mode 2, and clears
     * both fields in mode 3. Its icon is changed to match.
     */
    private ImageView dropdownButton;
    /**
     * Outside mode 3, shown only while the account field has focus and non-empty trimmed text.
     */
    private ImageView clearButton;
    
    // 密码区域
    private TextView passwordLabel;
    private EditText passwordEdit;
    /**
     * Starts account recovery in mode 1, requests an SMS code and shows the countdown in mode 3,
     * and is hidden in mode 2.
     */
    private TextView forgetOrSmsButton;
    
    // 协议区域
    private View agreementView;
    /**
     * Must be checked before quick registration proceeds. Tapping the description text toggles it.
     */
    private CheckBox agreementCheckBox;
    private TextView agreementDescView;
    private TextView agreementItemView;
    
    // 底部按钮
    private TextView enterGameButton;
    /**
     * Labelled by the setup methods; a click calls switchMode.
     */
    private TextView backButton;
    
    // 弹出框
    private ListView popupList;
    /**
     * Recreated on each dropdown click in mode 1, and kept so the adapter and item callbacks can
     * dismiss it.
     */
    private PopupWindow popupWindow;
    private AccountListAdapter accountAdapter;
    /**
     * Assigned only in setupAccountLoginMode from sdkManager.getUserList, so it stays null until
     * account mode has been set up once. The popup and fillAccount read it.
     */
    private List<LoginAccount> savedAccounts;
    
    /**
     * Password of the chosen saved account. When the field shows the ###pwd### placeholder,
     * submitLogin sends this value as stored, without running PasswordUtils.encrypt on it again.
     */
    private String savedPassword;
    
    /**
     * Static, so it can be reached without a reference to this dialog. It is set in onForgetClick
     * and cleared in dismiss.
     */
    public static AccountSelectListener accountSelectListener;
    
    public interface AccountSelectListener {
        void onAccountSelected(String account);
    }
    
    public LoginDialog(Activity activity, LoginCallBack loginCallBack) {
        // The layout is resolved by name at runtime through ResourceUtils.
        super(activity, loginCallBack, ResourceUtils.getLayoutId(activity, "ch_dialog_login"));
    }
    
    @Override
    protected void initViews() {
        // 标题
        titleView = findView("ch_dialog_login_title");
        subtitleView = findView("ch_dialog_login_title2");
        
        // 账号区域
        anchorView = findView("ch_dialog_login_anchor");
        accountLabel = findView("ch_dialog_login_tv_account");
        accountEdit = findView("ch_dialog_login_edit_user");
        dropdownButton = findView("ch_dialog_login_operate");
        clearButton = findView("ch_dialog_login_del");
        
        // 密码区域
        passwordLabel = findView("ch_dialog_login_tv_pwd");
        passwordEdit = findView("ch_dialog_login_edit_pwd");
        forgetOrSmsButton = findView("ch_dialog_login_forget");
        
        // 协议区域
        agreementView = findView("ch_dialog_login_agreement");
        agreementCheckBox = findView("ch_dialog_login_cbx");
        agreementDescView = findView("ch_dialog_login_cbx_des");
        agreementItemView = findView("ch_dialog_login_cbx_item");
        
        // 底部按钮
        enterGameButton = findView("ch_dialog_login_entergame");
        backButton = findView("ch_dialog_login_back");
        
        // 设置点击监听
        dropdownButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        forgetOrSmsButton.setOnClickListener(this);
        agreementDescView.setOnClickListener(this);
        agreementItemView.setOnClickListener(this);
        enterGameButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        
        // 密码输入框回车监听
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits by simulating a click, so it goes through the
                // same onClick path. Returning false leaves the IME's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    enterGameButton.performClick();
                }
                return false;
            }
        });
        
        // 账号输入框焦点监听
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // In phone mode the clear button keeps the hidden state the setup gave it; the
                // dropdown button does the clearing there.
                if (mode == 3) return;
                
                if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });
        
        // 账号输入监听
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // Skips changes made while the field lacks focus, such as prefilling a saved
                // account after focusAccountField has cleared focus, so prefilled text does not
                // show the clear button.
                if (mode == 3 || !accountEdit.hasFocus()) return;
                
                if (accountEdit.getText().toString().trim().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // 初始化不同模式
        if (mode == 1) {
            setupAccountLoginMode();
        } else if (mode == 2) {
            setupQuickRegMode();
            // Without force, this reuses an account already suggested in SdkState instead of
            // fetching a new one.
            loadRandomAccount(false);
        } else {
            setupPhoneLoginMode();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == dropdownButton) {
            onDropdownClick();
        } else if (v == clearButton) {
            // The password is cleared as well, so no saved-password placeholder is left against a
            // different account.
            accountEdit.setText("");
            passwordEdit.setText("");
        } else if (v == forgetOrSmsButton) {
            onForgetClick();
        } else if (v == agreementDescView) {
            // Tapping the agreement text toggles the checkbox, while the item view opens the
            // protocol page.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        } else if (v == agreementItemView) {
            ProxyWebActivity.start(activity, "Protocol");
        } else if (v == enterGameButton) {
            submitLogin();
        } else if (v == backButton) {
            switchMode();
        }
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the static listener so a later account selection cannot reach this dismissed
        // dialog.
        accountSelectListener = null;
    }
    
    /**
     * 提交登录/注册
     */
    private void submitLogin() {
        final String account = accountEdit.getText().toString().trim();
        // Both fields are trimmed, so leading or trailing spaces never reach the server.
        final String password = passwordEdit.getText().toString().trim();
        
        if (mode == 1) {
            // 账号登录
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(activity, "用户名不能为空");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(activity, "密码不能为空");
            } else {
                AccountUtils.hideKeyboard(activity.getApplicationContext(), passwordEdit);
                String encryptedPwd = password;
                // ###pwd### is the placeholder shown for a saved password and is replaced by
                // savedPassword. Any other text was typed by the user and is encrypted first.
                if (!"###pwd###".equals(password)) {
                    encryptedPwd = PasswordUtils.encrypt(password);
                } else {
                    encryptedPwd = savedPassword;
                }
                loginWithAccount(account, encryptedPwd);
            }
        } else if (mode == 2) {
            // 快速注册
            if (!agreementCheckBox.isChecked()) {
                ToastUtils.showToast(activity, "请阅读并同意用户协议");
                return;
            }
            
            // Checks run in order and only the first failure is reported. For example, a name that
            // passes isValidUsername but looks like a mobile number is rejected by the next check.
            if (!Validator.isValidUsername(account)) {
                ToastUtils.showToast(activity, "用户名需要输入5-12位");
            } else if (Validator.isMobileNumber(account)) {
                ToastUtils.showToast(activity, "不能使用手机号进行快速注册");
            } else if (!Validator.isValidPassword(password)) {
                ToastUtils.showToast(activity, "密码需要输入6-16位");
            } else if (!Pattern.compile("[a-zA-Z0-9_.]{5,16}").matcher(password).matches()) {
                ToastUtils.showToast(activity, "密码包含非法字符");
            } else {
                AccountUtils.hideKeyboard(activity.getApplicationContext(), passwordEdit);
                String encryptedPwd = PasswordUtils.encrypt(password);
                registerAccount(account, encryptedPwd);
            }
        }
    }
    
    /**
     * 执行登录
     */
    private void loginWithAccount(final String account, String password) {
        // Both callback paths dismiss this loading dialog before doing anything else.
        LoadingDialog.show(activity);
        LoginApi.loginNormal(account, password, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialog.dismiss();
                handleLoginSuccess();
            }
            
            @Override
            public void onFailure(int code, String msg) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(activity, "进入游戏失败：" + msg);
                onLoginFailed(msg);
            }
            
            private void handleLoginSuccess() {
                dismiss();
                // Reads user id and token from sdkManager, after LoginApi's handler has stored the
                // session in SdkState and before it called onSuccess.
                onLoginSuccess(account, sdkManager.getUserId(), sdkManager.getToken());
            }
        });
    }
    
    /**
     * 执行注册
     */
    private void registerAccount(final String account, final String password) {
        LoadingDialog.show(activity);
        LoginApi.registerNormal(account, password, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                LoadingDialog.dismiss();
                handleRegisterSuccess();
            }
            
            @Override
            public void onFailure(int code, String msg) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(activity, "进入游戏失败：" + msg);
                onLoginFailed(msg);
            }
            
            private void handleRegisterSuccess() {
                // Once the suggested random account has been registered, it is cleared so the next
                // quick registration gets a fresh one.
                if (account.equals(sdkManager.getSuggestedAccount())) {
                    sdkManager.setSuggestedAccount(null);
                }
                
                // The capture is requested while the dialog still shows the new account and its
                // password in plain text. The image itself is written on a background thread.
                saveScreenshot(dialog.getWindow().getDecorView(), account);
                dismiss();
                // Records a successful normal registration event with the analytics library.
                EventUtils.setRegister("NormalReg", true);
                onLoginSuccess(account, sdkManager.getUserId(), sdkManager.getToken());
            }
        });
    }
    
    private void switchMode() {
        // Only mode 1 leads to quick registration; modes 2 and 3 both return to account login.
        if (mode == 1) {
            setupQuickRegMode();
            loadRandomAccount(false);
        } else {
            setupAccountLoginMode();
        }
    }
    
    private void onDropdownClick() {
        if (mode == 1) {
            showAccountPopup();
        } else if (mode == 2) {
            loadRandomAccount(true);
        } else if (mode == 3) {
            passwordEdit.setText("");
            accountEdit.setText("");
        }
    }
    
    private void onForgetClick() {
        if (mode == 1) {
            // Any earlier listener is replaced. The new one fills in the returned account only
            // while the activity is running and this dialog is still showing.
            if (accountSelectListener != null) {
                accountSelectListener = null;
            }
            accountSelectListener = new AccountSelectListener() {
                @Override
                public void onAccountSelected(String account) {
                    if (activity == null || activity.isFinishing()) return;
                    if (dialog == null || !dialog.isShowing()) return;
                    fillAccount(account);
                }
            };
            ProxyWebActivity.startForget(activity);
        } else if (mode == 3) {
            final String phone = accountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast(activity, "请输入手机号码");
            } else if (!Validator.isMobileNumber(phone)) {
                ToastUtils.showToast(activity, "请输入正确的手机号码");
            } else {
                requestSmsCode(phone);
            }
        }
    }
    
    private void requestSmsCode(String phone) {
        // The code is requested only with a network available. Failures are silently ignored, so
        // the button text stays unchanged.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity, "请检查您当前的网络");
            return;
        }
        
        SmsCodeRequest request = new SmsCodeRequest(activity, phone, 1, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // On success the shared countdown starts and the button label begins ticking.
                SmsCodeManager.startCountdown();
                updateCountdown();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        request.execute();
    }

    /**
     * Computes the remaining seconds each tick from SmsCodeManager's last send time rather than
     * keeping a local counter. For example, 12.7 s after sending, elapsed is 12 and the label
     * reads 48s. From 60 s on, the button is re-enabled. It reschedules itself every second and
     * stops once the dialog hides or the mode leaves 3.
     */
    private void updateCountdown() {
        if (!dialog.isShowing() || mode != 3) return;
        int elapsed = (int) ((System.currentTimeMillis() - SmsCodeManager.getLastSendTime()) / 1000L);
        if (elapsed > 59) {
            forgetOrSmsButton.setEnabled(true);
            forgetOrSmsButton.setText("发送验证码");
        } else {
            forgetOrSmsButton.setEnabled(false);
            forgetOrSmsButton.setText((60-elapsed) + "s");
            forgetOrSmsButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCountdown();
                }
            }, 1000L);
        }
    }
    
    /**
     * Called from accountSelectListener. The password is cleared first so an old placeholder does
     * not remain, and the placeholder comes back only if this account has a saved password.
     */
    private void fillAccount(String account) {
        if (TextUtils.isEmpty(account)) return;
        
        passwordEdit.setText("");
        accountEdit.setText(account);
        
        // If savedAccounts is null or empty, only the name is filled in and savedPassword keeps
        // its previous value.
        if (savedAccounts != null && savedAccounts.size() > 0) {
            for (LoginAccount saved : savedAccounts) {
                if (account.equals(saved.account)) {
                    savedPassword = saved.password;
                    if (!TextUtils.isEmpty(savedPassword)) {
                        passwordEdit.setText("###pwd###");
                    }
                    break;
                }
            }
        }
    }
    
    private void showAccountPopup() {
        dropdownButton.setImageResource(ResourceUtils.getDrawableId(activity, "ch_dialog_pull_up"));
        
        View contentView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "ch_dialog_login_pop_list"), null);
        popupList = (ListView) contentView.findViewById(ResourceUtils.getIdId(activity, "ch_pop_list"));
        
        // Adapter callback with an account name and an emptiness flag. If that name is in the
        // field, both fields are cleared and the popup closes. An empty flag hides the dropdown;
        // otherwise the first saved account and its placeholder are loaded.
        accountAdapter = new AccountListAdapter(activity, savedAccounts, new AccountListAdapter.OnAccountActionListener() {
            @Override
            public void onAccountAction(String account, boolean isEmpty) {
                String current = accountEdit.getText().toString();
                if (!TextUtils.isEmpty(current) && current.equals(account)) {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                }
                
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                
                if (isEmpty) {
                    dropdownButton.setVisibility(View.INVISIBLE);
                } else if (savedAccounts != null && savedAccounts.size() > 0) {
                    String firstAccount = savedAccounts.get(0).account;
                    savedPassword = savedAccounts.get(0).password;
                    accountEdit.setText(firstAccount);
                    if (!TextUtils.isEmpty(savedPassword)) {
                        passwordEdit.setText("###pwd###");
                    }
                }
            }
        });
        
        String accountText = accountEdit.getText().toString().trim();
        // The trimmed account text is passed to the adapter's filter before the list is attached.
        accountAdapter.setFilter(accountText);
        popupList.setAdapter(accountAdapter);
        
        // The width follows the anchor row, so anchorView must already be laid out or getWidth
        // returns 0. Focusable lets the popup take touches and key events.
        popupWindow = new PopupWindow(contentView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        dropdownButton.setImageResource(ResourceUtils.getDrawableId(activity, "ch_dialog_pull_up"));
        popupWindow.showAsDropDown(anchorView);
        popupWindow.update();
        
        // Restores the pull-down icon however the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropdownButton.setImageResource(
                        ResourceUtils.getDrawableId(activity, "ch_dialog_register_pull_down_logo"));
            }
        });
        
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into savedAccounts.
                String account = savedAccounts.get(position).account;
                accountEdit.setText(account);
                savedPassword = savedAccounts.get(position).password;
                if (!TextUtils.isEmpty(savedPassword)) {
                    passwordEdit.setText("###pwd###");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
    
    /**
     * With force false and an existing suggestion, that suggestion is reused and only a new random
     * password is generated. Otherwise TokenFetchTask fetches a name under a loading dialog. On
     * failure or an empty result, a locally generated account is used instead. Either way the name
     * is stored as the suggestion, so a later quick registration reuses it.
     */
    private void loadRandomAccount(boolean force) {
        String suggestedAccount = sdkManager.getSuggestedAccount();
        if (!force && !TextUtils.isEmpty(suggestedAccount)) {
            accountEdit.setText(suggestedAccount);
            passwordEdit.setText(AccountUtils.generateRandomPassword());
            focusAccountField();
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(activity, "");
            loadingDialog.show();
            new TokenFetchTask(new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    onAccountReceived(data);
                }
                
                @Override
                public void onFailure(int code, String msg) {
                    onAccountReceived(null);
                }
                
                private void onAccountReceived(String account) {
                    loadingDialog.dismiss();
                    
                    String newAccount = account;
                    if (!TextUtils.isEmpty(newAccount)) {
                        sdkManager.setSuggestedAccount(newAccount);
                    } else {
                        newAccount = AccountUtils.generateRandomAccount();
                        sdkManager.setSuggestedAccount(newAccount);
                    }
                    
                    accountEdit.setText(newAccount);
                    passwordEdit.setText(AccountUtils.generateRandomPassword());
                    focusAccountField();
                }
            }).start();
        }
    }
    
    /**
     * Renders the view to an image off the UI thread. A toast is posted back to the UI thread only
     * when a non-empty path is returned.
     */
    private void saveScreenshot(final View view, final String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    String path = ImageUtils.saveViewAsImage(activity.getApplicationContext(), view, account);
                    if (!TextUtils.isEmpty(path)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null) {
                                    ToastUtils.showToast(activity, "您的账号密码的截图以保存到您的手机相册中");
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }
    
    /**
     * 初始化账号登录模式
     */
    private void setupAccountLoginMode() {
        // mode is set first because the listeners and onClick branch on it.
        mode = 1;
        
        // 设置文字
        titleView.setText("账号登录");
        subtitleView.setVisibility(View.GONE);
        accountLabel.setText("账号");
        passwordLabel.setText("密码");
        forgetOrSmsButton.setEnabled(true);
        forgetOrSmsButton.setVisibility(View.VISIBLE);
        forgetOrSmsButton.setText("忘记账号/密码");
        
        // 设置按钮
        dropdownButton.setVisibility(View.VISIBLE);
        dropdownButton.setImageResource(getResId("ch_dialog_register_pull_down_logo"));
        clearButton.setVisibility(View.GONE);
        agreementView.setVisibility(View.INVISIBLE);
        backButton.setText("快速注册");
        
        // 设置输入框
        accountEdit.setText("");
        accountEdit.setHint("请输入账号");
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        
        passwordEdit.setText("");
        passwordEdit.setHint("请输入密码");
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        
        // 加载保存的账号
        savedAccounts = sdkManager.getUserList();
        if (savedAccounts == null || savedAccounts.size() == 0) {
            dropdownButton.setVisibility(View.INVISIBLE);
        } else {
            dropdownButton.setVisibility(View.VISIBLE);
            dropdownButton.setImageResource(getResId("ch_dialog_register_pull_down_logo"));
            String firstAccount = savedAccounts.get(0).account;
            savedPassword = savedAccounts.get(0).password;
            accountEdit.setText(firstAccount);
            if (!TextUtils.isEmpty(savedPassword)) {
                passwordEdit.setText("###pwd###");
            }
        }
        
        // Runs after prefilling, so a filled field loses focus and its clear button stays hidden.
        focusAccountField();
    }
    
    /**
     * 手机登录模式
     */
    private void setupPhoneLoginMode() {
        mode = 3;
        
        // 设置文字
        titleView.setText("手机登录");
        subtitleView.setVisibility(View.VISIBLE);
        accountLabel.setText("手机号");
        passwordLabel.setText("验证码");
        forgetOrSmsButton.setVisibility(View.VISIBLE);
        forgetOrSmsButton.setText("发送验证码");
        
        // 设置按钮
        dropdownButton.setVisibility(View.VISIBLE);
        dropdownButton.setImageResource(getResId("ch_icon_close"));
        clearButton.setVisibility(View.GONE);
        agreementView.setVisibility(View.VISIBLE);
        backButton.setText("账号登录");
        
        // 设置输入框
        accountEdit.setText("");
        accountEdit.setHint("请输入手机号");
        accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        
        passwordEdit.setText("");
        passwordEdit.setHint("请输验证码");
        // Shows the code in clear text instead of masking it.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }
    
    /**
     * 快速注册模式
     */
    private void setupQuickRegMode() {
        mode = 2;
        
        // 设置文字
        titleView.setText("快速注册");
        subtitleView.setVisibility(View.GONE);
        accountLabel.setText("账号");
        passwordLabel.setText("密码");
        forgetOrSmsButton.setVisibility(View.GONE);
        
        // 设置按钮
        dropdownButton.setVisibility(View.VISIBLE);
        dropdownButton.setImageResource(getResId("ch_icon_random"));
        clearButton.setVisibility(View.GONE);
        agreementView.setVisibility(View.VISIBLE);
        backButton.setText("账号登录");
        
        // 设置输入框
        accountEdit.setText("");
        accountEdit.setHint("请输入账号");
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        
        passwordEdit.setText("");
        passwordEdit.setHint("请输入密码");
        // Plain text, so the generated random password stays visible before registration.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * With text already present, focus is dropped so the clear button stays hidden; an empty field
     * gets focus so the user can type.
     */
    private void focusAccountField() {
        if (!accountEdit.getText().toString().isEmpty()) {
            accountEdit.clearFocus();
        } else {
            accountEdit.requestFocus();
        }
    }
    /**
     * Looks up drawables by name at runtime.
     */
    private int getResId(String name) {
        return ResourceUtils.getDrawableId(activity, name);
    }
}
