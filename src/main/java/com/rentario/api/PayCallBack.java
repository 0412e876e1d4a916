/*
 * Callback interface for payment outcomes: success with order number, or failure.
 */
package com.rentario.api;

/*支付结果回调*/
public interface PayCallBack {

    void success(String orderNo);

    void failed(String msg);
}
