/*
 * Order fields copied into the pay/order request by PayLauncher; null strings are left out of it.
 */
package com.rentario.moduel.pay;

/*支付订单信息*/
public class PayOrder {
    public String productId;
    public int price;
    public int amount;
    public String goodsName;
    public String goodsDesc;
}
