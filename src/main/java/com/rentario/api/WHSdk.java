/*
 * Static entry points the game calls. Most of them first make sure the shared SdkState holds a
 * context, then hand the work to an init, login, exit, pay or session helper. Role data lives in
 * SdkState: enterGame fills every role field, while updateLevel overwrites only area name and
 * level and keeps the rest from an earlier call. Payment callbacks go through PayManager's static
 * state. applicationCreate and the onResume/onPause pair drive TeaAgent, and applicationCreate
 * only does its setup when run in the app's main process.
 */
package com.rentario.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.rentario.net.ResponseCallback;
import com.rentario.core.SdkState;
import com.rentario.moduel.exit.ExitHandler;
import com.rentario.moduel.exit.SdkStateCleaner;
import com.rentario.moduel.floating.FloatManager;
import com.rentario.moduel.init.InitTask;
import com.rentario.moduel.init.SwitchAccountTask;
import com.rentario.moduel.login.LoginDialogHelper;
import com.rentario.moduel.pay.PayLauncher;
import com.rentario.moduel.pay.PayManager;
import com.rentario.moduel.pay.PayOrder;
import com.rentario.moduel.pay.PayResultHandler;
import com.rentario.moduel.session.GameEntry;
import com.rentario.moduel.session.GameRoleInfo;
import com.rentario.ui.widget.ToastUtils;
import com.rentario.util.NetworkUtils;

import java.util.List;

public class WHSdk {

    /**
     * Orientation codes passed to init and stored by SdkState.init.
     */
    public static final int PORTRAIT = 1;//竖屏
    public static final int LANDSCAPE = 2;//横屏

    /**
     * Throwing here keeps the class purely static, since not even reflection can build an
     * instance.
     */
    private WHSdk() {
        throw new WHException();
    }

    public static void init(
            final Activity context,
            final int orientation,
            Runnable callback) {
        if (context == null) {
            throw new WHException("Argument 'activity' in Methed 'sdk.init' can't be null !!!");
        }
        //网络检测.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "请检查当前的网络");
        }
        InitTask.launch(context, orientation, callback);
    }

    /*
     * 切换帐号
     */
    public static void switchAccount(Activity activity, SwitchAccountCallBack callback) {
        // Shared session data is cleared before the switch task starts, so the task works from an
        // empty state.
        SdkStateCleaner.clear();
        SwitchAccountTask.launch(activity, callback);
    }

    /**
     * 显示登录界面
     */
    public static void login(Activity activity, LoginCallBack listener, boolean autoLogin) {
        SdkState.ensureInitialized(activity);
        LoginDialogHelper.show(activity, listener, autoLogin);
    }

    /**
     * 退出游戏
     */
    public static void handleBackAction(final Activity activity, final ExitCallBack listener) {
        SdkState.ensureInitialized(activity);
        // Success and failure both end in onDone, so the state is cleared and the game is told to
        // exit whatever the exit request returns.
        new ExitHandler(activity, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onDone();
            }

            @Override
            public void onFailure(int code, String msg) {
                onDone();
            }

            private void onDone() {
                SdkStateCleaner.clear();
                // The listener is optional; without one, only the state is cleared.
                if (listener != null) {
                    listener.exit();
                }
            }
        }).show();
    }


    public static void onlinePay(Activity activity,
                                 String productId, int price, int amount,
                                 String goodName, String goodDesc,
                                 final PayCallBack callBack) {
        SdkState.ensureInitialized(activity);
        // Mode and callback are static on PayManager, so a later onlinePay call replaces the
        // callback registered by an earlier one.
        PayManager.setMode(0);
        PayManager.setCallBack(callBack);
        PayOrder order = new PayOrder();
        order.productId = productId;
        order.price = price;
        order.amount = amount;
        order.goodsName = goodName;
        order.goodsDesc = goodDesc;
        new PayLauncher(activity, order).start();
    }

    /**
     * 保存角色信息并进入游戏
     */
    public static void enterGame(
            Activity activity, String roleId, String roleName,
            String areaId, String areaName, int level,
            EnterGameCallBack enterGameCallBack) {
        // The existing role object is reused when there is one, so fields not set here are kept.
        // The level is stored as text, so 35 becomes "35".
        GameRoleInfo info = SdkState.getInstance().getGameRoleInfo();
        if (info == null) {
            info = new GameRoleInfo();
        }
        info.roleId = roleId;
        info.roleName = roleName;
        info.areaId = areaId;
        info.areaName = areaName;
        info.level = String.valueOf(level);
        SdkState.getInstance().setGameRoleInfo(info);
        GameEntry.enterGame(activity, enterGameCallBack, false);
    }

    /*游戏层上报升级*/
    public static void updateLevel(String areaName, int level, final UpdateRoleCallBack callBack) {
        // Only area name and level change here; roleId and roleName stay as an earlier enterGame
        // left them, or null if it never ran.
        GameRoleInfo info = SdkState.getInstance().getGameRoleInfo();
        if (info == null) {
            info = new GameRoleInfo();
        }
        info.areaName = areaName;
        info.level = String.valueOf(level);
        SdkState.getInstance().setGameRoleInfo(info);
        GameEntry.updateRole(callBack);
    }

    /*处理插件返回的支付结果*/
    public static void handleCHPayStatus(Activity activity, Intent intent, int status, int length) {
        SdkState.ensureInitialized(activity);
        // The payment result is read from the intent extras, and nothing happens when the intent
        // or its extras are null.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                PayResultHandler.handle(activity, bundle);
            }
        }
    }

    public static void orientationChanged(Activity activity) {
        SdkState.ensureInitialized(activity);
        //更新浮标的位置信息
        if (FloatManager.isShowing()) {
            FloatManager.onScreenSizeChanged(activity);
        }
    }

    public static int getAppId() {
        return SdkState.getInstance().getAppId();
    }

    public static String getAppKey() {
        return SdkState.getInstance().getAppKey();
    }

    public static void applicationCreate(Context context) {
        Log.d("WHSdk", "applicationCreate");
        // When the process-name lookup fails it returns null, the equals test is false, and setup
        // is skipped just as it is in a secondary process such as one named "pkg:remote".
        String process = getCurrentProcessName(context);
        if (!context.getPackageName().equals(process)) {
            Log.e("WHSdk", "multi process:" + process);
            return;
        }
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The three manifest meta-data values go through String.valueOf, and the app id must then
        // parse as an integer.
        String appName = String.valueOf(ai.metaData.get("TouTiao_AppName"));
        int appId = Integer.valueOf(String.valueOf(ai.metaData.get("TouTiao_AppID")));
        String appChannel = String.valueOf(ai.metaData.get("TouTiao_AppChannel"));
        TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName(appName)
                .setChannel(appChannel)
                .setAid(appId)
                .createTeaConfig());
    }


    /**
     * Scans the running processes for this pid and returns its name. It returns null when nothing
     * matches or when the lookup throws.
     */
    private static String getCurrentProcessName(Context context) {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> lpi = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo ai : lpi) {
                if (ai.pid == pid) {
                    processName = ai.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }


    /**
     * Forwards lifecycle events to TeaAgent and should be paired with onPause in the activity.
     */
    public static void onResume(Activity activity) {
        TeaAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        TeaAgent.onPause(activity);
    }
}
