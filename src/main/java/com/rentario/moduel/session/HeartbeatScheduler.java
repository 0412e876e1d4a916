/*
 * Runs a session heartbeat with a singleton broadcast receiver and a one-shot AlarmManager alarm
 * that the receiver re-arms on every tick. start removes any earlier receiver, registers a fresh
 * one for the action and fires the first alarm at once. The first four ticks are one minute apart
 * and later ticks five minutes apart. Only the fifth and later ticks refresh the token.
 */
package com.rentario.moduel.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.rentario.util.Logger;

public class HeartbeatScheduler {
    private static final String TAG = HeartbeatScheduler.class.getSimpleName();

    /**
     * 启动心跳定时器（立即触发第一次）。
     */
    public static void start(Context context) {
        // Calling stop first clears the singleton, so getInstance(true) builds a new receiver with
        // tickCount back at 0.
        stop(context);
        HeartbeatReceiver receiver = HeartbeatReceiver.getInstance(true);
        context.registerReceiver(receiver, new IntentFilter("ch_game_heart"));
        scheduleAlarm(context, 0);
    }

    /**
     * 停止心跳定时器。
     */
    public static void stop(Context context) {
        HeartbeatReceiver receiver = HeartbeatReceiver.getInstance(false);
        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that is only logged, and the instance is cleared either way.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.info(TAG, "unregisterReceiver_err_" + e.getMessage());
            }
            HeartbeatReceiver.clearInstance();
        }
    }

    /**
     * 设置定时广播，minutes 分钟后触发。
     */
    private static void scheduleAlarm(Context context, int minutes) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("ch_game_heart");
        // The fixed request code 22 with FLAG_CANCEL_CURRENT replaces any earlier pending
        // heartbeat intent, so only the newest alarm can deliver.
        PendingIntent pi = PendingIntent.getBroadcast(context, 22, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // A value of 0 minutes fires now, and 5 gives 5*60*1000 = 300000 ms ahead; the long
        // literal keeps the multiplication in long arithmetic.
        alarm.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + minutes * 60 * 1000L, pi);
    }

    /**
     * 心跳定时器的广播接收器（单例）。
     */
    static class HeartbeatReceiver extends BroadcastReceiver {
        private static HeartbeatReceiver instance = null;
        private int tickCount = 0;

        /**
         * With create false this only looks up the instance, so stop never builds a receiver just
         * to unregister it.
         */
        public static synchronized HeartbeatReceiver getInstance(boolean create) {
            if (instance == null && create) {
                instance = new HeartbeatReceiver();
            }
            return instance;
        }

        public static synchronized void clearInstance() {
            if (instance != null) {
                instance = null;
            }
        }

        private HeartbeatReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            Logger.debug(TAG, "onReceive_" + tickCount);

            // tickCount stops at 4, so from the fifth tick on every tick takes this branch.
            if (tickCount == 4) {
                refreshSession(true);
                scheduleAlarm(context, 5); // 之后每5分钟
            } else {
                refreshSession(false);
                scheduleAlarm(context, 1); // 前几次每1分钟
                tickCount++;
            }
        }

        /**
         * With false this does nothing, and the token refresh is still subject to TokenRefresher's
         * 10 s throttle.
         */
        private void refreshSession(boolean refreshToken) {
            if (refreshToken) {
                TokenRefresher.refreshToken(null);
            }
        }
    }
}
