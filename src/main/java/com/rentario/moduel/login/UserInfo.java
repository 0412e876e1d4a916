/*
 * Plain holder for the profile and service fields taken from the login answer; gender is the only
 * derived value.
 */
package com.rentario.moduel.login;

import android.text.TextUtils;

/*登录应答中的用户资料和客服信息*/
public class UserInfo {
    public String phone;
    public String genderText;
    public String nick;
    public String qq;
    public String qqClub;
    public String qqGroupKey;
    public String wx;
    public String wapUrl;
    public String giftUrl;

    /*性别: 1 男, 2 女, 未知为 0*/
    public int getGender() {
        try {
            return TextUtils.isEmpty(genderText) ? 0 : Integer.parseInt(genderText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
