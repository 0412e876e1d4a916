/*
 * Callback interface with a single notification that an account switch finished.
 */
package com.rentario.api;

/*游戏切换帐号后的回调*/
public interface SwitchAccountCallBack {

    void finish();
}
