/*
 * Collects one request: its path, a timeout of 10000 ms by default, the retry and log flags, and
 * an ordered list of key/value pairs. The helper methods read SdkState, so missing state just
 * leaves keys out, because null values are skipped. addSignature has to come after every other
 * put, since it signs only the pairs already present. encode then turns the list, with sg last,
 * into the form body that HttpClient sends.
 */
package com.rentario.net;

import android.content.Context;
import android.os.Build;

import com.rentario.core.SdkState;
import com.rentario.moduel.init.SourceInfo;
import com.rentario.moduel.session.GameRoleInfo;
import com.rentario.util.AccountUtils;
import com.rentario.util.PasswordUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数: 路径、超时和按加入顺序保存的键值对(同一个键可以出现多次)
 */
public class RequestParams {

    private String path;
    private int timeout = 10000;
    private boolean retry;
    private boolean logAnswer;
    /**
     * A list rather than a map keeps insertion order, which the signature depends on, and allows
     * repeated keys: calling addGameInfo twice sends ai twice.
     */
    private final List<String[]> params = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /*retry: 网络错误时重试一次; logAnswer: 在日志中输出应答*/
    public void setFlags(boolean retry, boolean logAnswer) {
        this.retry = retry;
        this.logAnswer = logAnswer;
    }

    public boolean isRetry() {
        return retry;
    }

    public boolean isLogAnswer() {
        return logAnswer;
    }

    /*空值不发送*/
    public void put(String key, Object value) {
        if (value != null) {
            // Values are stored as String.valueOf text, so 5 becomes "5" and true becomes "true";
            // an empty string is still sent.
            params.add(new String[]{key, String.valueOf(value)});
        }
    }

    /*应用、SDK版本、设备号以及登录用户*/
    public void addCommonParams() {
        // The pairs come out in the order ai, sv, st, then cn, then ui and tk, and the signature
        // follows that order.
        addGameInfo();
        addChannelInfo();
        addToken();
    }

    public void addGameInfo() {
        SdkState sdk = SdkState.getInstance();
        put("ai", sdk.getAppId());
        put("sv", sdk.getSdkVersion());
        put("st", sdk.getSdkType());
    }

    public void addChannelInfo() {
        put("cn", SdkState.getInstance().getDeviceNo());
    }

    public void addToken() {
        SdkState sdk = SdkState.getInstance();
        put("ui", sdk.getUserId());
        put("tk", sdk.getToken());
    }

    /**
     * Like addCommonParams, but with the SourceInfo pair in place of ui and tk.
     */
    public void addSessionParams() {
        addGameInfo();
        addChannelInfo();
        addExtraParams();
    }

    /*SourceInfo.xml 中的推广信息*/
    public void addExtraParams() {
        SourceInfo info = SdkState.getInstance().getSourceInfo();
        if (info != null) {
            put("su", info.userId);
            put("so", info.sourceId);
        }
    }

    public void addDeviceParams() {
        Context context = SdkState.getInstance().getContext();
        put("dm", Build.MODEL);
        put("di", AccountUtils.getDeviceId(context));
    }

    public void addDeviceInfo() {
        addDeviceParams();
        // sysv is the platform API level number, for example 30 on Android 11.
        put("sysv", Build.VERSION.SDK_INT);
    }

    /**
     * Adds nothing when no role info is stored, for example after SdkStateCleaner.clear;
     * addRoleInfo behaves the same way.
     */
    public void addServerInfo() {
        GameRoleInfo info = SdkState.getInstance().getGameRoleInfo();
        if (info != null) {
            put("si", info.areaId);
            put("sn", info.areaName);
        }
    }

    public void addRoleInfo() {
        GameRoleInfo info = SdkState.getInstance().getGameRoleInfo();
        if (info != null) {
            put("ri", info.roleId);
            put("rn", info.roleName);
            put("rl", info.level);
        }
    }

    /*签名: 已加入的参数与 AppKey 的摘要*/
    public void addSignature() {
        // The string is raw rather than URL-encoded and ends with &: pairs a=1 and b=x y give
        // "a=1&b=x y&", with the AppKey appended, and that is what PasswordUtils.encrypt receives.
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            sb.append(p[0]).append('=').append(p[1]).append('&');
        }
        // sg follows every pair it covers in the encoded body; any put after this call is sent but
        // not covered by the signature.
        put("sg", PasswordUtils.encrypt(sb + SdkState.getInstance().getAppKey()));
    }

    /*表单编码*/
    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                // The & goes only between pairs, so there is none at the start or end. Keys and
                // values are URL-encoded as UTF-8, so a space becomes + and & becomes %26.
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform is required to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
