/*
 * Callback that receives the masked phone number after a bind or a change succeeds.
 */
package com.rentario.moduel.dialog;

public interface OnPhoneBoundListener {
    void onBound(String phoneNumber);
}
