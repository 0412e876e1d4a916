/*
 * Static time of the last SMS code send, in epoch milliseconds; init resets it to 0, meaning none
 * has been recorded since then.
 */
package com.rentario.moduel.sms;

/**
 * 记录验证码最近一次发送的时间, 供倒计时使用
 */
public class SmsCodeManager {

    private static long lastSendTime;

    public static void init() {
        lastSendTime = 0;
    }

    public static void startCountdown() {
        lastSendTime = System.currentTimeMillis();
    }

    public static long getLastSendTime() {
        return lastSendTime;
    }
}
