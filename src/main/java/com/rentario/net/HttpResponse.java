/*
 * Parsed server answer; HttpClient sets code to -1 for network or parse errors, and data may be
 * null.
 */
package com.rentario.net;

import org.json.JSONObject;

/*服务器应答: code 为 0 表示成功*/
public class HttpResponse {

    public int code;
    public String message;
    public JSONObject data;

    public HttpResponse(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
