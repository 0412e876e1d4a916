/*
 * Ends the login inside the shared SdkState. It hides the float window, stops heartbeats when a
 * context is stored, and nulls the user name, id, token, user info and role info. Requests built
 * afterwards through RequestParams.addToken then carry no ui or tk, because put drops null values.
 */
package com.rentario.moduel.exit;

import android.content.Context;

import com.rentario.core.SdkState;
import com.rentario.moduel.floating.FloatManager;
import com.rentario.moduel.session.HeartbeatScheduler;

/**
 * 结束登录状态: 隐藏悬浮窗并停止摇一摇, 停止心跳, 清除登录信息
 */
public class SdkStateCleaner {

    public static void clear() {
        FloatManager.hide(true);
        SdkState state = SdkState.getInstance();
        Context context = state.getContext();
        // Without a stored context the heartbeat stop is skipped, but the login fields below are
        // still cleared.
        if (context != null) {
            HeartbeatScheduler.stop(context);
        }
        state.setUserName(null);
        state.setUserId(null);
        state.setToken(null);
        state.setUserInfo(null);
        state.setGameRoleInfo(null);
    }
}
