/*
 * Builds and sends two blocking HTTP requests used during start-up and reduces each response to a
 * boolean. activateSdk reports whether a saved user list exists and stores any suggested account
 * from the reply in SdkState. activateDevice registers a device number, and BaseInitTask saves
 * that number only after it returns true.
 */
package com.rentario.moduel.init;

import android.content.Context;
import android.os.Build;

import com.rentario.core.SdkState;
import com.rentario.net.HttpClient;
import com.rentario.net.HttpResponse;
import com.rentario.net.RequestParams;
import com.rentario.util.AccountUtils;
import com.rentario.util.JsonUtils;
import com.rentario.util.NetworkUtils;

import org.json.JSONObject;

public class InitRequests {


    /**
     * SDK 初始化请求
     */
    public static boolean activateSdk(boolean hasUserList) {
        Context context = SdkState.getInstance().getContext();
        RequestParams param = new RequestParams();
        param.setTimeout(6000);
        param.setPath("sdk/init");
        param.setFlags(true, true);
        param.addCommonParams();
        param.put("nw", NetworkUtils.getNetworkType(context));
        param.put("no", AccountUtils.getOperator(context));
        // "ra" is "0" when accounts are already stored on the device and "1" when none are.
        param.put("ra", hasUserList ? "0" : "1");
        HttpResponse result = HttpClient.execute(param);
        if (result.isSuccess()) {
            JSONObject res = result.data;
            // A successful reply without data still returns true; the suggested account is simply
            // left unset.
            if (res != null) {
                String suggestedAccount = JsonUtils.getSuggestedAccount(res);
                SdkState.getInstance().setSuggestedAccount(suggestedAccount);
            }
            return true;
        }
        return false;
    }

    /**
     * 设备激活请求
     */
    public static boolean activateDevice(String deviceNo) {
        Context ctx = SdkState.getInstance().getContext();
        RequestParams param = new RequestParams();
        param.setPath("stat/deviceActive");
        param.addCommonParams();
        // Unlike activateSdk, this request also carries the extra parameters and is built without
        // a timeout override.
        param.addExtraParams();
        param.setFlags(true, false);
        param.put("nw", NetworkUtils.getNetworkType(ctx));
        param.put("no", AccountUtils.getOperator(ctx));
        param.put("dn", deviceNo);
        param.put("mt", Build.MODEL);
        param.put("sysv", Build.VERSION.SDK_INT);
        // "mac" carries the MAC address, which saveMac set earlier.
        param.put("mac", SdkState.getInstance().getMac());
        HttpResponse result = HttpClient.execute(param);
        return result.isSuccess();
    }

}
