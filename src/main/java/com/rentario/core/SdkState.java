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

    private static int orientation;
    private Context context;//ApplicationContext
    private String appKey;//游戏APPKEY
    private int appId;//游戏APPID
    private String channel;//游戏渠道号
    private String sdkVersion = "2007000";
    private int sdkType = 1;

    private Map<String, List<String>> cache;
    private UserInfo sdkConfig;
    private SourceInfo accountListener;//账号系统
    private List<LoginAccount> userList;//自动登录使用的账号的账号信息
    private String sessionToken;//sessionToken
    private String appName;//当前应用名
    private String userId;
    private String areaName;//游戏区服信息
    private String serverName;
    //角色信息
    private GameRoleInfo gameRoleInfo;
    private String extraData;

    private String remark;
    private String loginName;
    private String roleName;
    private String token;
    private String serverId;
    private String roleId;
    private String userName;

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

    public static void ensureInitialized(Activity activity) {
        SdkState control = SdkState.getInstance();
        if (control.getContext() == null) {
            applyContext(activity);
        }
    }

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

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

    public void setUserInfo(UserInfo sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public UserInfo getSdkConfig() {
        return sdkConfig;
    }

    public void setSourceInfo(SourceInfo accountListener) {
        this.accountListener = accountListener;
    }

    public SourceInfo getAccountListener() {
        return accountListener;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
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

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
