/*
 * Callback interface notified when the game is closing.
 */
package com.rentario.api;

/*游戏关闭时回调*/
public interface ExitCallBack {

    void exit();
}
