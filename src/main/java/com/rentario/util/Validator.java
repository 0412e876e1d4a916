/*
 * Checks input formats: a phone number pattern, and length ranges for user names and passwords.
 */
package com.rentario.util;

import android.text.TextUtils;

public class Validator {

    /**
     * 以1开头，第二位可能是3/4/5/7/8，后面是0-9数字，共9位
     *
     * @param mobiles 手机号
     * @return true or false
     */
    public static boolean isMobileNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        // matches requires the whole string to fit the pattern: a 1, one of 3/4/5/7/8, then
        // exactly nine digits, 11 characters in all. For example, "13812345678" passes.
        String regExp = "[1][34578]\\d{9}";
        return mobiles.matches(regExp);
    }

    /**
     * 5 - 12 位
     */
    public static boolean isValidUsername(String username) {
        if (TextUtils.isEmpty(username))
            return false;
        // Both bounds are inclusive and count UTF-16 characters: "abcd" fails and "abcde" passes.
        return username.length() >= 5
                && username.length() <= 12;
    }

    /**
     * 6 - 16 位
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) return false;
        return password.length() >= 6
                && password.length() <= 16;
    }
}
