/*
 * Reads account names out of server JSON replies and gives null when the key is absent.
 */
package com.rentario.util;

import org.json.JSONObject;

public class JsonUtils {

    /*sdk/init 推荐的注册账号名*/
    public static String getSuggestedAccount(JSONObject data) {
        return data.optString("suggest_name", null);
    }

    /*register/fastReg 返回的账号名*/
    public static String getUserName(JSONObject data) {
        return data.optString("username", null);
    }
}
