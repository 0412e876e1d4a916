/*
 * Holds the SDK's process-wide data in one lazily created instance: application context, app id
 * and key, device number, logged-in account fields, saved accounts for auto-login, offline HTML
 * path and game role info. Other classes write through the setters and read back the same
 * instance. init, initialize or ensureInitialized must supply a context before getContext returns
 * anything. reset drops the instance so the next getInstance starts empty, except orientation,
 * which is static and survives.
 */
package com.rentario.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rentario.moduel.init.SourceInfo;
import com.rentario.moduel.login.LoginAccount;
import com.rentario.moduel.login.UserInfo;
import com.rentario.moduel.session.GameRoleInfo;
import com.rentario.util.Logger;

import java.util.List;
import java.util.Map;

/*SDK的公共数据*/
public class SdkState {

    /**
     * Static rather than per-instance, so reset leaves the last orientation in place.
     */
    private static int orientation;
    private Context context;//ApplicationContext
    private String appKey;//游戏APPKEY
    private int appId;//游戏APPID
    private String deviceNo;//设备号
    private String sdkVersion = "2007000";
    private int sdkType = 1;

    private Map<String, List<String>> cache;
    private UserInfo userInfo;
    private SourceInfo sourceInfo;//推广信息
    private List<LoginAccount> userList;//自动登录使用的账号的账号信息
    private String htmlPath;//离线网页目录
    private String suggestedAccount;//推荐的注册账号名
    private String userId;
    private String userName;//登录的账号
    private String token;
    //角色信息
    private GameRoleInfo gameRoleInfo;
    private String bindMobile;

    private String userFlag;
    private String nickname;
    private String accountFace;
    private String authIdentity;
    private String identityType;
    private String payIdentityType;
    private String mac;

    /**
     * The volatile field lets the double-checked lazy creation in getInstance hand out a fully
     * built instance to other threads.
     */
    private static volatile SdkState instance;

    //双重检查锁定单例
    public static SdkState getInstance() {
        if (instance == null) {
            synchronized (SdkState.class) {
                if (instance == null) {
                    instance = new SdkState();
                }
            }
        }
        return instance;
    }

    private SdkState() {
    }

    /**
     * 保存context和屏幕方向
     */
    public static void init(Activity context, int orientation) {
        applyContext(context);
        SdkState.orientation = orientation;
    }

    public static void initialize(Activity context) {
        applyContext(context);
    }

    /**
     * The cache and account list are cleared in place, so anyone still holding those same list
     * objects sees them emptied.
     */
    public static void reset() {
        synchronized (SdkState.class) {
            if (instance != null) {
                if (instance.cache != null) {
                    instance.cache.clear();
                }
                if (instance.userList != null) {
                    instance.userList.clear();
                }
                instance.context = null;
            }
            instance = null;
        }
    }

    /**
     * Sets the context only when none is stored, so a context from an earlier init is kept.
     */
    public static void ensureInitialized(Activity activity) {
        SdkState state = SdkState.getInstance();
        if (state.getContext() == null) {
            applyContext(activity);
        }
    }

    /**
     * Prefers the application context and falls back to the activity itself only when
     * getApplicationContext returns null.
     */
    private static void applyContext(Activity activity) {
        SdkState instance = SdkState.getInstance();
        Context context = activity.getApplicationContext();
        if (context == null) {
            Logger.error("init getApplicationContext null!!!");
            instance.context = activity;
        } else {
            instance.context = context;
        }
    }


    public Context getContext() {
        return context;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSuggestedAccount(String suggestedAccount) {
        this.suggestedAccount = suggestedAccount;
    }

    public String getSuggestedAccount() {
        return suggestedAccount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setUserList(List<LoginAccount> userList) {
        this.userList = userList;
    }

    public List<LoginAccount> getUserList() {
        return userList;
    }

    /*列表中第一个用户是否有自动登录token*/
    public boolean hasAutoLoginToken() {
        if (userList != null && userList.size() != 0) {
            LoginAccount ui = userList.get(0);
            if (!TextUtils.isEmpty(ui.token)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUserList() {
        return userList != null && userList.size() > 0;
    }


    public void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setHtmlPath(String htmlPath) {
        this.htmlPath = htmlPath;
    }

    public String getHtmlPath() {
        return htmlPath;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAccountFace(String accountFace) {
        this.accountFace = accountFace;
    }

    public void setAuthIdentity(String authIdentity) {
        this.authIdentity = authIdentity;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public void setPayIdentityType(String payIdentityType) {
        this.payIdentityType = payIdentityType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
