/*
 * Callback interface for login results: exit, success with credentials, or failure.
 */
package com.rentario.api;

/*登录后的返回回调*/
public interface LoginCallBack {

    void exit();

    void success(String userName, String userId, String token);

    void failed(String msg);

}
