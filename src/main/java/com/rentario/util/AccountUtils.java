/*
 * Collects device and account helpers: a random device number, the operator code, ANDROID_ID, four
 * Wi-Fi MAC lookups, random quick-register credentials and keyboard hiding. Every MAC lookup ends
 * in validMac. An empty value or the NO_MAC value comes back as null, so a caller can try the next
 * source.
 */
package com.rentario.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Random;
import java.util.UUID;

public class AccountUtils {

    private static final String NO_MAC = "02:00:00:00:00:00";
    /**
     * Holds 32 characters: the lowercase letters without l and o, and the digits 2 to 9.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final Random random = new Random();

    /*新的设备号*/
    public static String createDeviceNo(Context context) {
        // Gives the 32 hex digits of a random UUID with the hyphens removed; the context is not
        // used.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /*运营商编号, 没有时为空串*/
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*Wi-Fi 的 MAC 地址*/
    public static String getMac(Activity activity) {
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : validMac(info.getMacAddress());
    }

    /*外部存储中保存的 MAC 地址*/
    public static String getMacFromStorage() {
        File file = new File(Environment.getExternalStorageDirectory(), ".com.whsdk.db" + File.separator + "mac.dat");
        return validMac(DeviceNoStore.readFile(file.getAbsolutePath()));
    }

    /*系统文件中的 MAC 地址*/
    public static String getMacFromFile() {
        String mac = DeviceNoStore.readFile("/sys/class/net/wlan0/address");
        // Trimmed so that surrounding whitespace, such as a trailing newline, is not kept in the
        // address.
        return mac == null ? null : validMac(mac.trim());
    }

    /*网络接口的硬件地址*/
    public static String getMacFromSystem() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] address = ni == null ? null : ni.getHardwareAddress();
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) sb.append(':');
                // b & 0xff widens the byte to the range 0..255, so a byte of -1 prints as ff; six
                // bytes give the form aa:bb:cc:dd:ee:ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return validMac(sb.toString());
        } catch (Exception e) {
            return null;
        }
    }

    private static String validMac(String mac) {
        return TextUtils.isEmpty(mac) || NO_MAC.equals(mac) ? null : mac;
    }

    /*wh 加 6 位数字, 符合快速注册的账号规则*/
    public static String generateRandomAccount() {
        // nextInt(900000) gives 0..899999, so the number is always 100000..999999, six digits: 0
        // yields wh100000 and 899999 yields wh999999.
        return "wh" + (100000 + random.nextInt(900000));
    }

    /*8 位字母数字密码*/
    public static String generateRandomPassword() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Each of the 8 characters is drawn uniformly from CHARS using the shared Random.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
