/*
 * Builds request parameters for the account server's registration and login endpoints and sends
 * them through HttpClient. registerFast runs synchronously and returns a user name read from the
 * reply. The other three calls post asynchronously and route the reply through LoginResultHandler.
 * That handler checks the returned fields and records the credentials in UserDatabase for later
 * logins. It then copies the session and profile values into the shared SdkState singleton, and
 * only after that signals the caller, with null as the result.
 */
package com.rentario.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.rentario.core.SdkState;
import com.rentario.core.UserDatabase;
import com.rentario.net.HttpClient;
import com.rentario.net.HttpResponse;
import com.rentario.net.RequestParams;
import com.rentario.net.ResponseCallback;
import com.rentario.util.JsonUtils;
import com.rentario.util.Logger;
import com.rentario.util.Validator;

import java.util.Map;

import org.json.JSONObject;

public class LoginApi {
    private static final String TAG = LoginApi.class.getSimpleName();
    
    /**
     * Uses the blocking HttpClient.execute. Returns null when the response is not a success or
     * carries no JSON data; otherwise it returns whatever JsonUtils.getUserName reads from that
     * JSON.
     */
    public static String registerFast() {
        RequestParams params = new RequestParams();
        params.setPath("register/fastReg");
        params.addCommonParams();
        params.addDeviceParams();
        HttpResponse response = HttpClient.execute(params);
        
        if (response.isSuccess()) {
            JSONObject json = response.data;
            if (json != null) {
                return JsonUtils.getUserName(json);
            }
        }
        return null;
    }
    
    /**
     * Unlike the login calls, this also adds the common parameters and calls setFlags(true,
     * false). The handler gets loginType 1, so a successful registration stores the password
     * exactly as passed in, together with the returned auto token.
     */
    public static void registerNormal(String account, String password, ResponseCallback<String> callback) {
        RequestParams params = new RequestParams();
        params.setPath("register/normalReg");
        params.addCommonParams();
        params.addDeviceParams();
        params.addSessionParams();
        params.addSignature();
        params.setFlags(true, false);
        params.put("pw", password);
        params.put("un", account);

        HttpClient.post(params, new LoginResultHandler(1, account, password, callback));
    }
    
    public static void loginNormal(String account, String password, ResponseCallback<String> callback) {
        RequestParams params = new RequestParams();
        params.setPath("login/normalLogin");
        params.addSessionParams();
        params.addSignature();
        params.addDeviceParams();
        params.put("pw", password);
        params.put("un", account);
        // 'ut' marks the account kind: 2 when Validator treats the account as a mobile number,
        // otherwise 1. For example, a name that passes isMobileNumber is sent with ut=2.
        params.put("ut", String.valueOf(Validator.isMobileNumber(account) ? 2 : 1));
        HttpClient.post(params, new LoginResultHandler(1, account, password, callback));
    }
    
    /**
     * Authenticates with a stored auto-login token instead of a password. The handler gets
     * loginType 0 and a null password, so a success only refreshes the token of an account already
     * in UserDatabase and never creates a new record.
     */
    public static void loginAuto(String account, String token, ResponseCallback<String> callback) {
        RequestParams params = new RequestParams();
        params.setPath("login/autoLogin");
        params.addSignature();
        params.addSessionParams();
        params.addDeviceParams();
        params.put("un", account);
        params.put("at", token);
        params.put("ut", Validator.isMobileNumber(account) ? 2 : 1);
        HttpClient.post(params, new LoginResultHandler(0, account, null, callback));
    }
    
    /**
     * Turns the server's key/value reply into the caller's String callback. loginType 1 means
     * password login or registration, and 0 means token login. account and password are kept from
     * the request so a success is saved under the same name that was sent.
     */
    static class LoginResultHandler implements ResponseCallback<Map<String, String>> {
        private ResponseCallback<String> callback;
        private int loginType;
        private String account;
        private String password;
        
        public LoginResultHandler(int loginType, String account, String password, ResponseCallback<String> callback) {
            this.loginType = loginType;
            this.account = account;
            this.password = password;
            this.callback = callback;
        }
        
        @Override
        public void onSuccess(Map<String, String> data) {
            // A null map and a missing account, userid or token both end in onFailure with code 0
            // and the same message, so the caller sees a single failure path.
            if (data == null) {
                onFailure(0, "未知错误,接收参数失败(120)");
                return;
            }
            
            String userId = data.get("userid");
            String token = data.get("token");
            String autoToken = data.get("auto_token");
            String isBindMobile = data.get("is_bind_mobile");
            String nickname = data.get("nickname");
            String userFlag = data.get("user_flag");
            String accountFace = data.get("accountface");
            String authIdentity = data.get("auth_identity");
            String identityType = data.get("identity_type");
            
            // Profile and support-contact values; any key absent from the reply is left null here.
            UserInfo userInfo = new UserInfo();
            userInfo.phone = data.get("mobile");
            userInfo.genderText = data.get("gender");
            userInfo.nick = data.get("nickname");
            userInfo.qq = data.get("kf_qq");
            userInfo.qqClub = data.get("kf_qqgroup");
            userInfo.qqGroupKey = data.get("kf_group_key");
            userInfo.wx = data.get("kf_wchat");
            userInfo.wapUrl = data.get("wapUrl");
            userInfo.giftUrl = data.get("giftUrl");
            
            // Checked before any write, so a reply without userid or token leaves both
            // UserDatabase and SdkState untouched.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                onFailure(0, "未知错误,接收参数失败(120)");
                return;
            }
            
            Context context = SdkState.getInstance().getContext();
            // Looked up by the account name to choose between inserting a new record and updating
            // an existing one.
            LoginAccount savedAccount = UserDatabase.getUser(context, account);
            
            // Password login with a non-empty password either inserts a new LoginAccount or
            // overwrites the stored password and token. With an empty password nothing is stored.
            // Token login writes only when a record already exists. If auto_token is absent, null
            // is stored as the token.
            if (loginType == 1 && !TextUtils.isEmpty(password)) {
                if (savedAccount == null) {
                    LoginAccount newAccount = new LoginAccount();
                    newAccount.account = account;
                    newAccount.password = password;
                    newAccount.token = autoToken;
                    UserDatabase.saveUser(context, newAccount);
                } else {
                    savedAccount.password = password;
                    savedAccount.token = autoToken;
                    UserDatabase.updateUser(context, savedAccount);
                }
            } else if (loginType == 0 && savedAccount != null) {
                savedAccount.token = autoToken;
                UserDatabase.updateUser(context, savedAccount);
            }
            
            // Session state is set after persistence and before the callback, so callers can read
            // userId and token from SdkState inside onSuccess.
            SdkState sdkManager = SdkState.getInstance();
            sdkManager.setToken(token);
            sdkManager.setUserInfo(userInfo);
            sdkManager.setUserName(account);
            sdkManager.setUserId(userId);
            sdkManager.setBindMobile(isBindMobile);
            sdkManager.setNickname(nickname);
            sdkManager.setUserFlag(userFlag);
            sdkManager.setAccountFace(accountFace);
            sdkManager.setAuthIdentity(authIdentity);
            sdkManager.setIdentityType(identityType);
            
            if (callback != null) {
                // Passes null; the result is delivered only through SdkState.
                callback.onSuccess(null);
            }
        }
        
        @Override
        public void onFailure(int code, String msg) {
            // Logs every failure, both server-reported ones and the local field checks in
            // onSuccess, before forwarding the code and message unchanged.
            Logger.error(TAG, "failed:" + msg);
            if (callback != null) {
                callback.onFailure(code, msg);
            }
        }
    }
    
}
