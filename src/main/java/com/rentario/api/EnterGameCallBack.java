/*
 * Callback interface for the two outcomes of entering the game.
 */
package com.rentario.api;

/*enterGame结果回调*/
public interface EnterGameCallBack {

    void success();

    void exit();
}
