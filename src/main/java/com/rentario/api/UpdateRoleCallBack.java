/*
 * Callback interface reporting success or failure of a role update.
 */
package com.rentario.api;

/*updateRole接口回调通知*/
public interface UpdateRoleCallBack {

    void success();

    void failed(String msg);
}
